package com.garrevan.view.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;

/**
 * A block filled with a gradient of its colors (comma separated "#rrggbb"); a change action sets
 * new colors, its value, or resets it to the colors of the design.
 */
public class GradientView extends BaseView {
	private String colors;
	private String designColors;

	public GradientView(Context context) {
		super(context);
		view = new android.view.View(context);
		view.setId(viewIdCounter);
	}

	@Override
	public void show() {
		super.show();
		if (designColors == null) designColors = colors;
		paint();
	}

	public void setColors(String colors, boolean refresh) {
		this.colors = colors;
		if (refresh) paint();
	}

	public void setReset(String reset) {
		if ("true".equals(reset)) setColors(designColors, true);
	}

	private void paint() {
		if (colors == null) return;
		String[] parts = colors.split(",");
		int[] c = new int[Math.max(parts.length, 2)];
		for (int i = 0; i < c.length; i++) c[i] = Color.parseColor(parts[Math.min(i, parts.length - 1)].trim());
		view.setBackground(new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, c));
	}
}
