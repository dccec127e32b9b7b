/*
 * Stand-in for achartengine (org.achartengine), which no registry serves: only the members that
 * com.garrevan.view.widget.ChartView calls.
 */
package org.achartengine.renderer;

import android.graphics.Color;

/** The colour of one series and whether its values are written beside it. */
public class SimpleSeriesRenderer {
	private int color = Color.BLUE;
	private boolean displayChartValues;

	public int getColor() {
		return color;
	}

	public void setColor(int color) {
		this.color = color;
	}

	public boolean isDisplayChartValues() {
		return displayChartValues;
	}

	public void setDisplayChartValues(boolean display) {
		this.displayChartValues = display;
	}
}
