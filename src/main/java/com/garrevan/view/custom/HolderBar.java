/*
 * Draws a vertical level bar. A colored rectangle is filled from the bottom in proportion to
 * currData between min and max. A holder bitmap and, when enabled, a bubble bitmap are then drawn
 * on top, each stretched over the whole view. Setters only store values, so callers use
 * refreshView to redraw.
 */
package com.garrevan.view.custom;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

public class HolderBar extends View {
	private Paint paint;
	private RectF holderRecf;

	/**
	 * max must differ from min, since drawProgress divides by their difference; setMax and setMin
	 * do not recheck currData against a new range.
	 */
	private float max = 100;
	private float min = 0;
	private float currData = 0;
	private float mHeight;
	private float mWidth;
	private Bitmap holderBitmap, bubbleBitmap;
	private boolean showBubble;
	
	/**
	 * Parsed with Color.parseColor on every draw, which throws IllegalArgumentException for an
	 * unrecognised color string.
	 */
	private String color = "#82d971";

	public HolderBar(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		initView();
	}

	public HolderBar(Context context) {
		this(context, null);
	}

	public HolderBar(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	private void initView() {
		paint = new Paint();
		paint.setAntiAlias(true);
		holderRecf = new RectF();
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		return super.onTouchEvent(event);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

		super.onMeasure(widthMeasureSpec, heightMeasureSpec);

		// Takes the sizes straight from the parent's specs and fits holderRecf to them, so both
		// bitmaps cover the full area.
		mWidth = MeasureSpec.getSize(widthMeasureSpec);
		mHeight = MeasureSpec.getSize(heightMeasureSpec);

		holderRecf.set(0, 0, mWidth, mHeight);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// The call order sets stacking: the holder is drawn over the fill and the bubble over
		// both.
		drawProgress(canvas);
		drawHolder(canvas);
		drawBubble(canvas);
	}

	/**
	 * The filled height is proportional to (currData - min) over (max - min). For example, with height
	 * 200, min 0, max 100 and currData 25, the bar starts at y = 150 and runs to the bottom.
	 */
	private void drawProgress(Canvas canvas) {
		paint.setColor(Color.parseColor(color));
		canvas.drawRect(0, mHeight - (currData - min) * mHeight / (max - min), mWidth,
						mHeight, paint);
	}

	private void drawHolder(Canvas canvas) {
		if (holderBitmap != null) {
			canvas.drawBitmap(holderBitmap, null, holderRecf, null);
		}
	}

	private void drawBubble(Canvas canvas) {
		if (bubbleBitmap != null && showBubble) {
			canvas.drawBitmap(bubbleBitmap, null, holderRecf, null);
		}
	}

	public void setDrawable(Drawable Drawable) {
		// Accepts only a BitmapDrawable; any other Drawable type fails the cast with
		// ClassCastException.
		holderBitmap = ((BitmapDrawable) Drawable).getBitmap();
	}

	public void setBitmap(Bitmap bitmap) {
		holderBitmap = bitmap;
	}

	public void setBubbleDrawable(Drawable drawable) {
		bubbleBitmap = ((BitmapDrawable) drawable).getBitmap();
	}

	/**
	 * Out-of-range values are ignored rather than clamped: with min 0 and max 100, passing 120
	 * leaves the previous value in place.
	 */
	public void setCurrData(float currData) {
		if (currData > max) {
			return;
		}
		if (currData < min) {
			return;
		}
		this.currData = currData;
	}

	public void refreshView() {
		invalidate();
	}

	public void setMax(float max) {
		this.max = max;
	}

	public void setMin(float min) {
		this.min = min;
	}
	
	public void setColor(String color) {
		this.color = color;
	}
	public void setShowBubble(boolean b){
		this.showBubble = b;
	}
}
