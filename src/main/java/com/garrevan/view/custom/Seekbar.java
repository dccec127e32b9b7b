/*
 * A horizontal seek bar view that draws a rounded track, optional step marks, an optional filled
 * progress section, a thumb bitmap and a floating tag above the thumb. onMeasure derives default
 * thumb and tag sizes and the track's vertical band from the measured size. onDraw maps the
 * integer progress to the thumb centre progressX, then calls the draw helpers in order, so each
 * later layer paints over the earlier ones. Touch input moves progressX, and calcProgress turns it
 * back into a step-rounded progress held within max and moveMin..moveMax, notifying the listener
 * on down, move and up. The wider of thumb and tag sets the inset at both track ends, for drawing
 * and for touch mapping alike.
 */
package com.garrevan.view.custom;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Paint.Align;
import android.graphics.RectF;
import android.graphics.Shader.TileMode;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

public class Seekbar extends View {

	private Paint bottomPaint;
	private LinearGradient bottomGradient;
	private RectF bottomRecf;

	private Paint tagPaint;
	private RectF tagRecf;

	private Paint progressPaint;
	private LinearGradient progressGradient;
	private RectF progressRecf;

	private Bitmap thumbImg;
	private RectF thumbRecf;

	private Bitmap tagImg;

	/**
	 * Measured view size in pixels, refreshed on every onMeasure.
	 */
	private float mWidth, mHeight;

	private float mMarkWidth;
	private float mMarkHeight;

	private float mThumbWidth;
	private float mThumbHeight;

	private int bottomColor[] = new int[] { Color.parseColor("#d8d8d8"),
			Color.parseColor("#d8d8d8") };
	private int progressColor[] = new int[] { Color.parseColor("#33b5e5"),
			Color.parseColor("#33b5e5") };
	private int tagTextSize = 22;

	/**
	 * mTopY and mBottomY bound the track vertically; mProgressHeight is the track thickness and
	 * also the corner radius base, default 25 px.
	 */
	private float mTopY, mBottomY, mProgressHeight = 25;

	private float tagWidth, tagHeight;

	private int progress;
	/**
	 * progressF keeps the unrounded value from the last touch; progressX is the thumb centre in
	 * pixels.
	 */
	private float progressF;
	private float progressX;
	private float max = 100;
	private float min = 0;
	/**
	 * Used as a divisor in drawMark and calcProgress, so a step of 0 throws ArithmeticException
	 * there.
	 */
	private int step = 1;

	private Bitmap backMark;
	private Bitmap frontMark;

	private String tag;

	private boolean isShowProgress = true;
	private boolean isShowTag = false;
	/**
	 * The tag is drawn only when both isShowTag and isTempShowTag are true; touch-down raises the
	 * temporary flag and touch-up lowers it only in MODE1.
	 */
	private boolean isTempShowTag = false;

	/**
	 * MODE1 hides the tag when the finger lifts, MODE2 keeps it visible.
	 */
	private final int MODE1 = 0x000;
	private final int MODE2 = 0x001;
	private int tagMode = 0;

	private boolean touchable = true;

	public Seekbar(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initObj();
	}

	public Seekbar(Context context, AttributeSet attrs) {
		super(context, attrs);
		initObj();
	}

	public Seekbar(Context context) {
		super(context);
		initObj();
	}

	private void initObj() {
		bottomPaint = new Paint();
		bottomPaint.setAntiAlias(true);
		progressPaint = new Paint();
		progressPaint.setAntiAlias(true);
		tagPaint = new Paint();
		tagPaint.setAntiAlias(true);
		tagPaint.setTextAlign(Align.CENTER);
		tagPaint.setColor(Color.WHITE);

		bottomRecf = new RectF();
		progressRecf = new RectF();
		thumbRecf = new RectF();
		tagRecf = new RectF();
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right,
			int bottom) {
		super.onLayout(changed, left, top, right, bottom);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		// Sizes come from the measured size, so wrap_content and match_parent resolve to pixels.
		mWidth = getMeasuredWidth();
		mHeight = getMeasuredHeight();
		// Unset sizes default from the track: with the default thickness 25 the thumb becomes
		// 50x50, and the tag then matches the thumb.
		if (mThumbWidth == 0)
			mThumbWidth = mProgressHeight * 2;
		if (mThumbHeight == 0)
			mThumbHeight = mProgressHeight * 2;
		if (tagWidth == 0)
			tagWidth = mThumbWidth;
		if (tagHeight == 0)
			tagHeight = mThumbHeight;
		if (progressX == 0) {
			if (mThumbWidth > tagWidth)
				progressX = mThumbWidth / 2;
			else
				progressX = tagWidth / 2;
		}
		// Puts the track's centre line half a thumb height above the view bottom, so the thumb
		// touches the bottom edge; height 100, thumb 50, track 25 gives centre 75, bottom 87.5,
		// top 62.5.
		mBottomY = mHeight - mThumbHeight / 2 + mProgressHeight / 2;
		mTopY = mBottomY - mProgressHeight;
	}

	/**
	 * 设置是否有效
	 */
	@Override
	public void setEnabled(boolean enabled) {
		super.setEnabled(enabled);
		if (enabled) {
			setTouchable(true);
		} else {
			setTouchable(false);
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// Linear map from value to pixel inside the inset: width 500, thumb 50, range 0..100 and
		// progress 40 give 0.4*450+25 = 205.
		if (mThumbWidth > tagWidth)
			progressX = (progress - min) / (max - min)
					* (mWidth - mThumbWidth) + mThumbWidth / 2;
		else
			progressX = (progress - min) / (max - min) * (mWidth - tagWidth)
					+ tagWidth / 2;
		drawBottom(canvas);
		drawProgress(canvas);
		drawThumb(canvas);
		drawTag(canvas);
	}

	/**
	 * 背景进度条
	 * 
	 * @param canvas
	 */
	private void drawBottom(Canvas canvas) {
		// Track spans the same inset as the thumb travel, so the thumb centre reaches exactly each
		// end.
		if (mThumbWidth > tagWidth) {
			bottomGradient = new LinearGradient(mThumbWidth / 2, mTopY, mWidth
					- mThumbWidth / 2, mBottomY, bottomColor, null,
					TileMode.MIRROR);
			bottomPaint.setShader(bottomGradient);
			bottomRecf.set(mThumbWidth / 2, mTopY, mWidth - mThumbWidth / 2,
					mBottomY);
			canvas.drawRoundRect(bottomRecf, mProgressHeight / 2,
					mProgressHeight / 2, bottomPaint);
			drawMark(canvas, mThumbWidth);
		} else {
			bottomGradient = new LinearGradient(tagWidth / 2, mTopY, mWidth
					- tagWidth / 2, mBottomY, bottomColor, null, TileMode.MIRROR);
			bottomPaint.setShader(bottomGradient);
			bottomRecf.set(tagWidth / 2, mTopY, mWidth - tagWidth / 2, mBottomY);
			canvas.drawRoundRect(bottomRecf, mProgressHeight / 2,
					mProgressHeight / 2, bottomPaint);
			drawMark(canvas, tagWidth);
		}
	}

	/**
	 * 标记
	 * 
	 * @param canvas
	 */
	private void drawMark(Canvas canvas, float width) {
		// One mark per step including both ends: range 0..100 with step 25 gives 5 marks, for
		// values 0, 25, 50, 75 and 100.
		int count = (int) (max - min) / step + 1;

		RectF recf = new RectF();
		for (int i = 0; i < count; i++) {
			// Each mark is centred on the x the thumb would have at value min+step*i, using the
			// same mapping as onDraw.
			float x = (step * i) / (max - min) * (mWidth - width) + width / 2
					- mMarkWidth / 2;
			float y = mTopY + mProgressHeight / 2 - mMarkHeight / 2;
			recf.set(x, y, x + mMarkWidth, y + mMarkHeight);
			if (backMark != null)
				canvas.drawBitmap(backMark, null, recf, null);
			// The front mark is laid over the back mark for every mark value at or below the
			// current progress.
			if (frontMark != null && step * i + min <= progress) {
				canvas.drawBitmap(frontMark, null, recf, null);
			}
		}

	}

	/***
	 * 前景进度条
	 * 
	 * @param canvas
	 */
	private void drawProgress(Canvas canvas) {
		if (!isShowProgress)
			return;
		if (mThumbWidth > tagWidth) {
			// No fill is drawn while the thumb is within half a track thickness of the start, so
			// the rounded fill never gets narrower than its corner radius.
			if (progressX < mThumbWidth / 2 + mProgressHeight / 2)
				return;
			progressGradient = new LinearGradient(mThumbWidth / 2, mTopY,
					progressX, mBottomY, progressColor, null, TileMode.MIRROR);
			progressPaint.setShader(progressGradient);
			progressRecf.set(mThumbWidth / 2, mTopY, progressX, mBottomY);
			canvas.drawRoundRect(progressRecf, mProgressHeight / 2,
					mProgressHeight / 2, progressPaint);
		} else {
			if (progressX < tagWidth / 2 + mProgressHeight / 2)
				return;
			progressGradient = new LinearGradient(tagWidth / 2, mTopY,
					progressX, mBottomY, progressColor, null, TileMode.MIRROR);
			progressPaint.setShader(progressGradient);
			progressRecf.set(tagWidth / 2, mTopY, progressX, mBottomY);
			canvas.drawRoundRect(progressRecf, mProgressHeight / 2,
					mProgressHeight / 2, progressPaint);
		}

	}

	/**
	 * 滑块
	 * 
	 * @param canvas
	 */
	private void drawThumb(Canvas canvas) {
		if (thumbImg != null) {
			// Thumb bitmap is scaled into a box centred on progressX and on the track's centre
			// line.
			thumbRecf.set(progressX - mThumbWidth / 2, mTopY
					+ mProgressHeight / 2 - mThumbHeight / 2, progressX
					+ mThumbWidth / 2, mTopY + mProgressHeight / 2
					+ mThumbHeight / 2);
			canvas.drawBitmap(thumbImg, null, thumbRecf, null);
		}
	}

	/**
	 * 提示标签
	 * 
	 * @param canvas
	 */
	private void drawTag(Canvas canvas) {
		if (!isShowTag)
			return;

		if (!isTempShowTag)
			return;

		tagPaint.setTextSize(tagTextSize);

		if (tagImg != null) {
			// Tag box sits directly over the thumb with a 5 px gap, horizontally centred on
			// progressX.
			tagRecf.set(progressX - tagWidth / 2, mTopY + mProgressHeight / 2
					- mThumbHeight / 2 - tagHeight - 5, progressX + tagWidth
					/ 2, mTopY + mProgressHeight / 2 - mThumbHeight / 2 - 5);
			canvas.drawBitmap(tagImg, null, tagRecf, null);
		}
		Paint.FontMetrics fm = tagPaint.getFontMetrics();
		// Line height plus 2; a quarter of it is added to the baseline so the centred text sits
		// roughly mid-tag.
		int text_pad = (int) (Math.ceil(fm.descent - fm.ascent) + 2);
		// 上方文字
		if (!TextUtils.isEmpty(tag)) {
			canvas.drawText(tag, progressX, mTopY + mProgressHeight / 2
					- mThumbHeight / 2 - tagHeight / 2 - 5 + text_pad / 4,
					tagPaint);
			return;
		}
		canvas.drawText("" + progress, progressX, mTopY + mProgressHeight / 2
				- mThumbHeight / 2 - tagHeight / 2 - 5 + text_pad / 4,
				tagPaint);
	}

	@SuppressLint("ClickableViewAccessibility")
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Returning false when untouchable lets the event go to other views.
		if (!touchable)
			return false;
		super.onTouchEvent(event);
		float mX = event.getX();
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			// Stops parent containers from intercepting the drag while the finger is down.
			getParent().requestDisallowInterceptTouchEvent(true);
			if (listener != null)
				listener.onStartTrackingTouch(this, progress);
			isTempShowTag = true;
			break;
		case MotionEvent.ACTION_MOVE:
			getParent().requestDisallowInterceptTouchEvent(true);
			// Only moves and the final up change progress; a tap without movement is applied at
			// the up position.
			calcProgress(mX);
			if (listener != null)
				listener.onProgressChanged(this, progress);
			invalidate();
			break;
		case MotionEvent.ACTION_UP:
			getParent().requestDisallowInterceptTouchEvent(false);
			calcProgress(mX);
			if (listener != null)
				listener.onStopTrackingTouch(this, progress);
			if (tagMode == MODE1) {
				isTempShowTag = false;
			} else if (tagMode == MODE2) {
				isTempShowTag = true;
			}
			invalidate();
			break;
		}
		return true;
	}

	/**
	 * 根据触摸位置计算进度，并按步长取整
	 * 
	 * @param mX
	 */
	private void calcProgress(float mX) {
		// Clamps the touch x to the track ends, then inverts the onDraw mapping: width 500, thumb
		// 50, x 205 gives 180*100/450 = 40.
		if (mThumbWidth > tagWidth) {
			if (mX < mThumbWidth / 2)
				progressX = mThumbWidth / 2;
			else if (mX > mWidth - mThumbWidth / 2)
				progressX = mWidth - mThumbWidth / 2;
			else
				progressX = mX;
			progress = (int) ((progressX - mThumbWidth / 2) * (max - min)
					/ (mWidth - mThumbWidth) + min);
			progressF = (progressX - mThumbWidth / 2) * (max - min)
					/ (mWidth - mThumbWidth) + min;
		} else {
			if (mX < tagWidth / 2)
				progressX = tagWidth / 2;
			else if (mX > mWidth - tagWidth / 2)
				progressX = mWidth - tagWidth / 2;
			else
				progressX = mX;
			progress = (int) ((progressX - tagWidth / 2) * (max - min)
					/ (mWidth - tagWidth) + min);
			progressF = (progressX - tagWidth / 2) * (max - min)
					/ (mWidth - tagWidth) + min;
		}
		// Rounds the raw value to the nearest multiple of step, with exactly half a step rounding
		// down. With step 5, a raw 12 stays 10 and a raw 13 becomes 15. progressF holds the
		// unrounded value in both branches for the 0.9999 check. step must be non-zero or the
		// modulo throws.
		if (progress % step <= step / 2
				&& !(Math.abs(progressF - progress) > 0.9999))
			progress = (progress / step) * step;
		else
			progress = (progress / step + 1) * step;
		// Only the upper bound is enforced against max here; the lower bound comes from moveMin
		// below.
		if (progress > max)
			progress = (int) max;
		// Progress is first capped at max. Clamping to moveMin/moveMax comes after rounding, so a
		// drag can be held inside a narrower range than min..max. A rounded result above moveMax
		// is pulled back even when moveMax is not a step multiple.
		if (progress > moveMax)
			progress = moveMax;
		if (progress < moveMin)
			progress = moveMin;
	}

	/**
	 * Drag limits in value units, defaulting to the default range 0..100.
	 */
	private int moveMax = 100;

	private int moveMin = 0;

	/******************************* 对外方法 ***************************************/

	public void setProgress(float progress) {
		if (progress < min)
			return;
		if (progress > max)
			return;
		this.progress = (int) progress;
		invalidate();
	}

	public int getProgress() {
		return progress;
	}

	public OnLinearProgressChangeListener listener;

	public void setOnLinearProgressChangeListener(
			OnLinearProgressChangeListener onProgressChangeListener) {
		this.listener = onProgressChangeListener;
	}

	public void refreshView() {
		this.invalidate();
	}

	public void setBottomColor(int[] bottomColor) {
		this.bottomColor = bottomColor;
	}

	public void setProgressColor(int[] progressColor) {
		this.progressColor = progressColor;
	}

	public void setMaxData(float max) {
		// Non-positive maxima are ignored.
		if (max <= 0)
			return;
		// A drag limit that did not narrow the old range follows the new one.
		if (moveMax >= this.max)
			moveMax = (int) max;
		this.max = max;
	}

	public void setMinData(float min) {
		// A moveMin that was not above the old min follows the new min.
		if (moveMin <= this.min)
			moveMin = (int) min;
		this.min = min;
	}

	public void setStep(int step) {
		this.step = step;
	}

	public void setThumbImg(Drawable thumb) {
		if (thumb == null)
			return;
		// Only a BitmapDrawable works here; any other Drawable type fails the cast.
		this.thumbImg = ((BitmapDrawable) thumb).getBitmap();
	}

	public void setShowProgress(boolean isShowProgress) {
		this.isShowProgress = isShowProgress;
	}

	/**
	 * Setting a tag image also turns the tag on.
	 */
	public void setTagImg(Drawable tagImg) {
		this.tagImg = ((BitmapDrawable) tagImg).getBitmap();
		isShowTag = true;
	}

	public void setShowTag(boolean isShowTag) {
		this.isShowTag = isShowTag;
	}

	/**
	 * onMeasure fills thumb and tag sizes only while they are 0, so the thickness affects those
	 * defaults only if they are still unset at measure time.
	 */
	public void setmProgressHeight(float mProgressHeight) {
		this.mProgressHeight = mProgressHeight;
	}

	public void setTagWidth(float tagWidth) {
		this.tagWidth = tagWidth;
	}

	public void setTagHeight(float tagHeight) {
		this.tagHeight = tagHeight;
	}

	/**
	 * Both modes switch the tag on; MODE2 also shows it at once, before any touch.
	 */
	public void setMode(int mode) {
		if (mode != MODE1 && mode != MODE2)
			return;
		if (mode == MODE1) {
			isTempShowTag = false;
		} else if (mode == MODE2) {
			isTempShowTag = true;
		}
		isShowTag = true;
		this.tagMode = mode;
	}

	public void setTagTextSize(int tagTextSize) {
		this.tagTextSize = tagTextSize;
	}

	public void setmThumbWidth(float mThumbWidth) {
		this.mThumbWidth = mThumbWidth;
	}

	public void setmThumbHeight(float mThumbHeight) {
		this.mThumbHeight = mThumbHeight;
	}

	public void setTouchable(boolean touchable) {
		this.touchable = touchable;
	}

	/**
	 * A null argument leaves the previous bitmap for that layer in place.
	 */
	public void setMark(Drawable backMarkDrawable, Drawable frontMarkDrawable) {
		if (backMarkDrawable != null)
			this.backMark = ((BitmapDrawable) backMarkDrawable).getBitmap();
		if (frontMarkDrawable != null)
			this.frontMark = ((BitmapDrawable) frontMarkDrawable).getBitmap();
	}

	public void setMarkWidth(int mMarkWidth) {
		// Zero derives the width from mThumbWidth as it is at call time, which is still 0 before
		// the first measure unless it was set explicitly.
		if (mMarkWidth == 0) {
			this.mMarkWidth = mThumbWidth - 5;
		} else {
			this.mMarkWidth = mMarkWidth;
		}
	}

	public void setMarkHeight(int mMarkHeight) {
		// Zero derives the height from mThumbHeight at call time, with the same ordering
		// dependence as the width.
		if (mMarkHeight == 0) {
			this.mMarkHeight = mThumbHeight - 5;
		} else {
			this.mMarkHeight = mMarkHeight;
		}
	}

	/**
	 * Every callback receives the view and its current integer progress; onProgressChanged fires
	 * on each move event, even when the value is unchanged.
	 */
	public interface OnLinearProgressChangeListener {

		/** 进度改变时调用 */
		public void onProgressChanged(Seekbar verticalSeekBar, int progress);

		/** 触碰时调用 */
		public void onStartTrackingTouch(Seekbar verticalSeekBar, int progress);

		/** 不触碰时调用 */
		public void onStopTrackingTouch(Seekbar verticalSeekBar, int progress);
	}

	public void setTag(String tag) {
		this.tag = tag;
	}

	/**
	 * The int drag limit is widened to float on return.
	 */
	public float getMoveMax() {
		return moveMax;
	}

	public void setMoveMax(int moveMax) {
		this.moveMax = moveMax;
	}

	public float getMoveMin() {
		return moveMin;
	}

	public void setMoveMin(int moveMin) {
		this.moveMin = moveMin;
	}

}
