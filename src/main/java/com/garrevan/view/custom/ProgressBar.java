package com.garrevan.view.custom;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.view.MotionEvent;
import android.view.View;

import com.garrevan.base.domain.Device;

/**
 * An arc progress bar from startAngle to endAngle (degrees, clockwise from 3 o'clock) between min
 * and max. When operable, a touch on the arc sets the progress and tells the listener; circleNum
 * counts whole turns for values beyond max.
 */
public class ProgressBar extends View {

	public interface OnProgressChangeListener {
		void onProgressChanged(ProgressBar bar, int progress, boolean fromUser);

		void onStartTrackingTouch(ProgressBar bar);

		void onStopTrackingTouch(ProgressBar bar);
	}

	protected final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	protected int min = 0, max = 100, progress = 0, circleNum = 0;
	protected int startAngle = 135, endAngle = 405;
	protected int barWidth, barHeight, stroke = 10;
	protected String pointer;
	protected boolean opera, showPointer = true;
	protected int bkColor = Color.LTGRAY, progressColor = Color.rgb(0xe8, 0x65, 0x51);
	protected Device device;
	private OnProgressChangeListener listener;

	public ProgressBar(Context context) {
		super(context);
	}

	public void init(int w, int h, int stroke, String pointer, String showPointer) {
		init(w, h, stroke, pointer);
		this.showPointer = !"false".equals(showPointer);
	}

	protected void init(int w, int h, int stroke, String pointer) {
		this.barWidth = w;
		this.barHeight = h;
		if (stroke > 0) this.stroke = stroke;
		this.pointer = pointer;
		invalidate();
	}

	public void setDevice(Device device) {
		this.device = device;
	}

	public void setOpera(boolean opera) {
		this.opera = opera;
	}

	public void setOnProgressChangeListener(OnProgressChangeListener listener) {
		this.listener = listener;
	}

	/** The colour of the track, "#rrggbb". */
	public void setBkImg(String color) {
		bkColor = Color.parseColor(color);
		invalidate();
	}

	public void setShowPointer(boolean show) {
		showPointer = show;
		invalidate();
	}

	public void setStartAngle(int angle) {
		startAngle = angle;
		invalidate();
	}

	public void setEndAngle(int angle) {
		endAngle = angle;
		invalidate();
	}

	public void setMin(int min) {
		this.min = min;
		invalidate();
	}

	public void setMax(int max) {
		this.max = max;
		invalidate();
	}

	public int getMax() {
		return max;
	}

	public void setProgress(int progress) {
		this.progress = Math.max(min, Math.min(max, progress));
		invalidate();
	}

	public int getProgress() {
		return progress;
	}

	public void setCircleNum(int circleNum) {
		this.circleNum = circleNum;
	}

	public int getCircleNum() {
		return circleNum;
	}

	private RectF arcBounds() {
		float half = stroke / 2f;
		float size = Math.min(getWidth(), getHeight());
		float left = (getWidth() - size) / 2f, top = (getHeight() - size) / 2f;
		return new RectF(left + half, top + half, left + size - half, top + size - half);
	}

	private float sweepOf(int value) {
		return max == min ? 0 : (endAngle - startAngle) * (value - min) / (float) (max - min);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		RectF r = arcBounds();
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeWidth(stroke);
		paint.setStrokeCap(Paint.Cap.ROUND);
		paint.setColor(bkColor);
		canvas.drawArc(r, startAngle, endAngle - startAngle, false, paint);
		paint.setColor(progressColor);
		float sweep = sweepOf(progress);
		canvas.drawArc(r, startAngle, sweep, false, paint);
		if (showPointer) {
			double a = Math.toRadians(startAngle + sweep);
			paint.setStyle(Paint.Style.FILL);
			canvas.drawCircle(r.centerX() + (float) (Math.cos(a) * r.width() / 2), r.centerY() + (float) (Math.sin(a) * r.height() / 2), stroke, paint);
		}
	}

	/** The progress at the touched point, or -1 outside the arc's angles. */
	protected int progressAt(float x, float y) {
		RectF r = arcBounds();
		double angle = Math.toDegrees(Math.atan2(y - r.centerY(), x - r.centerX()));
		while (angle < startAngle) angle += 360;
		if (angle > endAngle) return -1;
		return min + (int) Math.round((angle - startAngle) * (max - min) / (endAngle - startAngle));
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (!opera || !isEnabled()) return false;
		int p = progressAt(event.getX(), event.getY());
		switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				if (listener != null) listener.onStartTrackingTouch(this);
				break;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				if (p >= 0) setProgress(p);
				if (listener != null) listener.onStopTrackingTouch(this);
				return true;
			default:
				break;
		}
		if (p >= 0 && p != progress) {
			setProgress(p);
			if (listener != null) listener.onProgressChanged(this, progress, true);
		}
		return true;
	}
}
