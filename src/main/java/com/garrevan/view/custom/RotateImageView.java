package com.garrevan.view.custom;

import android.content.Context;
import android.graphics.Canvas;
import android.view.ViewGroup;
import android.widget.ImageView;

/**
 * An image that turns about its centre, speed degrees per frame (about 60 frames a second).
 */
public class RotateImageView extends ImageView {
	private int speed = 10;
	private float angle;

	public RotateImageView(Context context) {
		super(context);
	}

	public void setSize(int w, int h) {
		ViewGroup.LayoutParams params = getLayoutParams();
		if (params != null) {
			params.width = w;
			params.height = h;
			setLayoutParams(params);
		}
	}

	public void setRotateSpeed(int speed) {
		this.speed = speed;
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		canvas.save();
		canvas.rotate(angle, getWidth() / 2f, getHeight() / 2f);
		super.onDraw(canvas);
		canvas.restore();
		if (speed != 0) {
			angle = (angle + speed) % 360;
			postInvalidateDelayed(16);
		}
	}
}
