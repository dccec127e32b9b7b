package com.garrevan.view.custom;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * A ring that fills clockwise from its start angle by progress out of 100; startAngleReduce moves
 * the start on, so an emptying ring runs round. Progress may be set from any thread.
 */
public class RoundProgressBar extends View {
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private volatile int progress;
	private volatile float startAngle = 90f;
	private final int max = 100;

	public RoundProgressBar(Context context) {
		super(context);
	}

	public RoundProgressBar(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setProgress(int progress) {
		this.progress = Math.max(0, Math.min(max, progress));
		postInvalidate();
	}

	public void setStartAngle(float startAngle) {
		this.startAngle = startAngle;
		postInvalidate();
	}

	/** Shrinks the ring from its start: the start moves on by one step (5 of 100) while its end stays. */
	public void startAngleReduce() {
		startAngle = (startAngle + 360f * 5 / max) % 360f;
		postInvalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float stroke = Math.max(2, Math.min(getWidth(), getHeight()) / 12f);
		RectF r = new RectF(stroke, stroke, getWidth() - stroke, getHeight() - stroke);
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeWidth(stroke);
		paint.setColor(Color.LTGRAY);
		canvas.drawArc(r, 0, 360, false, paint);
		paint.setColor(Color.rgb(0x1e, 0x88, 0xe5));
		canvas.drawArc(r, startAngle, 360f * progress / max, false, paint);
	}
}
