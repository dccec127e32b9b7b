/*
 * Shows a drawable that can be pinch-zoomed and dragged, keeping it pinned to the view's edges or
 * centred, and finishes an attached activity on a one-finger tap. Every transform builds up in one
 * shared Matrix, mScaleMatrix. The first global layout fits and centres the image and fixes
 * initScale. Pinches from the ScaleGestureDetector scale about the focal point, and drags
 * translate the image; each change is followed by a bounds correction and setImageMatrix. onTouch
 * passes each event to the detector before it handles drags.
 */
package com.garrevan.view.custom;

import android.app.Activity;
import android.content.Context;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ImageView;

import com.garrevan.base.util.Log;

public class ZoomImage extends ImageView implements ScaleGestureDetector.OnScaleGestureListener, View.OnTouchListener, ViewTreeObserver.OnGlobalLayoutListener {
	
	private static final String TAG = ZoomImage.class.getSimpleName();
	
	/**
	 * Scale set by the first layout; pinching out cannot go below it, and pinching in stops at
	 * SCALE_MAX.
	 */
	private float initScale = 1.0F;
	/**
	 * Down position (sx, sy) and up position (ex, ey) of the last gesture, compared by the tap
	 * test in onTouch.
	 */
	private float sx = 0;
	private float ex = 0;
	private float sy = 0;
	private float ey = 0;
	/**
	 * Cleared only after a layout pass finds a drawable, so the fit runs once, at the first layout
	 * with an image.
	 */
	private boolean once = true;
	/**
	 * Reused by getScale so that reading the scale allocates nothing.
	 */
	private final float[] matrixValues = new float[9];
	private ScaleGestureDetector mScaleGestureDetector = null;
	private final Matrix mScaleMatrix = new Matrix();

	/**
	 * Average pointer position from the previous event; each move's drag delta is measured from
	 * it.
	 */
	private float mLastX;
	private float mLastY;

	/**
	 * Minimum distance a move must cover before dragging starts; compared in isCanDrag.
	 */
	private int mTouchSlop;
	private boolean isCanDrag;
	/**
	 * Pointer count of the previous event; a change means the average point jumped.
	 */
	private int lastPointerCount;

	/**
	 * Set once any event carries more than one pointer and reset on ACTION_DOWN, so a pinch never
	 * counts as a tap.
	 */
	private boolean multiTouch;

	/**
	 * Per-axis flags for checkMatrixBounds; onTouch clears one when the image is smaller than the
	 * view on that axis.
	 */
	private boolean isCheckTopAndBottom = true;
	private boolean isCheckLeftAndRight = true;

	private boolean isAutoScale;
	private Activity activity;

	public ZoomImage(final Context context, final AttributeSet attrs) {
		super(context, attrs);
		// Without MATRIX the ImageView would ignore setImageMatrix and apply its own scaling.
		super.setScaleType(ScaleType.MATRIX);
		mScaleGestureDetector = new ScaleGestureDetector(context, this);
		this.setOnTouchListener(this);
	}

	public ZoomImage(final Context context) {
		this(context, null);
	}

	/**
	 * 缩放
	 */
	@Override
	public boolean onScale(final ScaleGestureDetector detector) {
		float scale = getScale();
		float scaleFactor = detector.getScaleFactor();

		if (getDrawable() == null) {
			return true;
		}
		// Scales only while zooming in below SCALE_MAX or zooming out above initScale. The factor
		// is clamped so the result stays in range: at scale 8 a factor of 1.5 would give 12, so it
		// becomes 10 / 8 = 1.25.
		if ((scale < SCALE_MAX && scaleFactor > 1.0f) || scale > initScale && scaleFactor < 1.0f) {
			if (scaleFactor * scale < initScale) {
				scaleFactor = initScale / scale;
			}

			if (scaleFactor * scale > SCALE_MAX) {
				scaleFactor = SCALE_MAX / scale;
			}

			mScaleMatrix.postScale(scaleFactor, scaleFactor, detector.getFocusX(), detector.getFocusY());
			// Scaling about the focus point can uncover a border or push the image off centre, so
			// the translation is corrected before the matrix is applied.
			checkBorderAndCenterWhenScale();
			setImageMatrix(mScaleMatrix);
		}
		return true;
	}

	@Override
	public boolean onScaleBegin(final ScaleGestureDetector detector) {
		return true;
	}

	@Override
	public void onScaleEnd(final ScaleGestureDetector detector) {
	}

	/**
	 * 检查宽、高，单方向是否顶满。顶满则矫正平移
	 */
	private void checkBorderAndCenterWhenScale() {
		// Uses the image rectangle after scaling. On an axis where the image fills the view, it
		// moves any gap at an edge back to that edge. On an axis where it is smaller, it centres
		// the image: with width 1000 and left 100, right 700, deltaX = 500 − 700 + 300 = 100.
		final RectF rect = getMatrixRectF();

		final int width = this.getWidth();
		final int height = this.getHeight();
		float deltaX = 0;
		float deltaY = 0;

		if (rect.width() >= width) {
			if (rect.left > 0) {
				deltaX = -rect.left;
			}
			if (rect.right < width) {
				deltaX = width - rect.right;
			}
		}

		if (rect.height() >= height) {
			if (rect.top > 0) {
				deltaY = -rect.top;
			}
			if (rect.bottom < height) {
				deltaY = height - rect.bottom;
			}
		}

		if (rect.width() < width) {
			deltaX = width * 0.5f - rect.right + 0.5f * rect.width();
		}
		if (rect.height() < height) {
			deltaY = height * 0.5f - rect.bottom + 0.5f * rect.height();
		}
		Log.e(TAG, "deltaX = " + deltaX + " , deltaY = " + deltaY);
		mScaleMatrix.postTranslate(deltaX, deltaY);
	}

	/**
	 * Maps the drawable's intrinsic bounds through the current matrix to get its on-screen
	 * rectangle; without a drawable the rectangle stays all zeros.
	 */
	private RectF getMatrixRectF() {
		final Matrix tempMatrix = mScaleMatrix;
		final RectF temp = new RectF();
		final Drawable drawable = getDrawable();
		if (drawable != null) {
			temp.set(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
			tempMatrix.mapRect(temp);
		}
		return temp;
	}
	
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// The scale detector must see every event, including moves, or pinches are not recognised.
		mScaleGestureDetector.onTouchEvent(event);
		float x = 0;
		float y = 0;
		final int pointerCount = event.getPointerCount();

		// The average of all pointers is used as one drag point, so two-finger moves pan smoothly.
		for (int i = 0; i < pointerCount; i++) {
			x += event.getX(i);
			y += event.getY(i);
		}
		x = x / pointerCount;
		y = y / pointerCount;

		// When a finger is added or lifted the average point jumps; resetting the last position
		// stops that jump from being read as a drag.
		if (pointerCount != lastPointerCount) {
			isCanDrag = false;
			mLastX = x;
			mLastY = y;
		}
		lastPointerCount = pointerCount;
		if (pointerCount > 1) {
			multiTouch = true;
		}
		final RectF rectF = getMatrixRectF();
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			multiTouch = false;
			this.sx = event.getX();
			this.sy = event.getY();
			// While the image overflows the view, the parent is asked not to intercept, so the
			// drag stays here instead of scrolling a parent.
			if (rectF.width() > getWidth() || rectF.height() > getHeight()) {
				getParent().requestDisallowInterceptTouchEvent(true);
			}
			break;
		case MotionEvent.ACTION_MOVE:
			if (rectF.width() > getWidth() || rectF.height() > getHeight()) {
				getParent().requestDisallowInterceptTouchEvent(true);
			}
			Log.e(TAG, "ACTION_MOVE");
			float dx = x - mLastX;
			float dy = y - mLastY;

			// Once the slop is passed, dragging stays enabled until the pointer count changes.
			if (!isCanDrag) {
				isCanDrag = isCanDrag(dx, dy);
			}

			if (isCanDrag) {
				if (getDrawable() != null) {
					isCheckTopAndBottom = true;
					isCheckLeftAndRight = true;
					// Movement is cancelled on an axis where the image is smaller than the view,
					// so the image stays centred there.
					if (rectF.width() < getWidth()) {
						isCheckLeftAndRight = false;
						dx = 0;
					}
					if (rectF.height() < getHeight()) {
						isCheckTopAndBottom = false;
						dy = 0;
					}
					mScaleMatrix.postTranslate(dx, dy);
					checkMatrixBounds();
					setImageMatrix(mScaleMatrix);
				}
			}
			mLastX = x;
			mLastY = y;
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			Log.e(TAG, "ACTION_UP");
			this.ex = event.getX();
			this.ey = event.getY();
			// Resetting the count makes the next gesture re-seed mLastX and mLastY.
			lastPointerCount = 0;
			break;
		}

		// A tap (movement under 3 px between the last down and up) closes the attached activity.
		// The check runs only on the up event of a one-finger gesture and compares against that
		// up position.
		if (event.getAction() == MotionEvent.ACTION_UP && !multiTouch && Math.abs(this.sx - this.ex) < 3 && Math.abs(this.sy - this.ey) < 3) {
			if (activity != null) {
				activity.finish();
			}
		}
		 
		// Always consumes the event so the whole gesture stream keeps arriving here.
		return true;
	}

	/**
	 * Scaling is always uniform, so the x scale of the matrix is the image's current zoom.
	 */
	public final float getScale() {
		mScaleMatrix.getValues(this.matrixValues);
		return this.matrixValues[Matrix.MSCALE_X];
	}

	/**
	 * 用户移动
	 */
	private void checkMatrixBounds() {
		final RectF rect = getMatrixRectF();

		float deltaX = 0, deltaY = 0;
		final int width = getWidth();
		final int height = getHeight();
		// Clamps the image after a drag so no gap appears inside the view, but only on the axes
		// whose flags are set.
		if (rect.top > 0 && isCheckTopAndBottom) {
			deltaY = -rect.top;
		}
		if (rect.bottom < height && isCheckTopAndBottom) {
			deltaY = height - rect.bottom;
		}
		if (rect.left > 0 && isCheckLeftAndRight) {
			deltaX = -rect.left;
		}
		if (rect.right < width && isCheckLeftAndRight) {
			deltaX = width - rect.right;
		}
		mScaleMatrix.postTranslate(deltaX, deltaY);
	}

	private boolean isCanDrag(final float dx, final float dy) {
		// Euclidean length of the move: dx 3, dy 4 gives 5, compared with mTouchSlop.
		return Math.sqrt(dx * dx + dy * dy) >= mTouchSlop;
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		// Registered on attach and removed on detach, so layout callbacks reach only an attached
		// view.
		this.getViewTreeObserver().addOnGlobalLayoutListener(this);
	}

	@SuppressWarnings("deprecation")
	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		this.getViewTreeObserver().removeGlobalOnLayoutListener(this);
	}

	/**
	 * 自动缩放的任务
	 */
	private class AutoScaleRunnable implements Runnable {
		/**
		 * Animates toward a target scale by multiplying by 1.07 or 0.93 about (x, y) and reposting
		 * itself every 16 ms, then snaps exactly to the target.
		 */
		static final float BIGGER = 1.07f;
		static final float SMALLER = 0.93f;
		private float mTargetScale;
		private float tmpScale;

		private float x;

		private float y;

		public AutoScaleRunnable(final float targetScale, final float x, final float y) {
			this.mTargetScale = targetScale;
			this.x = x;
			this.y = y;

			// Direction is fixed once, from the scale at construction.
			if (getScale() < mTargetScale) {
				tmpScale = BIGGER;
			} else {
				tmpScale = SMALLER;
			}

		}

		@Override
		public void run() {
			mScaleMatrix.postScale(tmpScale, tmpScale, x, y);
			checkBorderAndCenterWhenScale();
			setImageMatrix(mScaleMatrix);

			final float currentScale = getScale();
			// Keeps stepping until the target is passed: from 1 to 2, 1.07^10 ≈ 1.97 and 1.07^11 ≈
			// 2.10, so eleven steps.
			if (tmpScale > 1f && currentScale < mTargetScale || tmpScale < 1f && mTargetScale < currentScale) {
				ZoomImage.this.postDelayed(this, 16);
			} else {
				// The overshoot is undone by the exact ratio, for example 2 / 2.10, then
				// isAutoScale is cleared.
				final float deltaScale = mTargetScale / currentScale;
				mScaleMatrix.postScale(deltaScale, deltaScale, x, y);
				checkBorderAndCenterWhenScale();
				setImageMatrix(mScaleMatrix);
				isAutoScale = false;
			}

		}

	}

	@Override
	public void onGlobalLayout() {
		if (once) {
			final Drawable d = getDrawable();
			if (d == null) {
				return;
			}
			Log.e(TAG,d.getIntrinsicWidth()+" , "+d.getIntrinsicHeight());
			int width = this.getWidth();
			int height = this.getHeight();

			int dw = d.getIntrinsicWidth();
			int dh = d.getIntrinsicHeight();

			// Images that fit stay at scale 1 and are never enlarged; images that are too large
			// shrink by the tighter axis. A 2160×1000 image in a 1080×1920 view gets 0.5.
			float scale = 1.0F;

			if ((dw > width) && (dh <= height)) {
				scale = width * 1.0F / dw;
			}

			if ((dh > height) && (dw <= width)) {
				scale = height * 1.0F / dh;
			}

			if ((dw > width) && (dh > height)) {
				scale = Math.min(width * 1.0F / dw, height * 1.0F / dh);
			}

			this.initScale = scale;
			Log.e(TAG, "initScale = " + initScale);
			// Centres the image at its intrinsic size with integer halves, then scales about the
			// view centre, so it stays centred after shrinking.
			mScaleMatrix.postTranslate((width - dw) / 2, (height - dh) / 2);
			mScaleMatrix.postScale(scale, scale, this.getWidth() / 2, this.getHeight() / 2);
			setImageMatrix(mScaleMatrix);

			once = false;
		}
	}

	/**
	 * Upper limit on the zoom factor for pinching in.
	 */
	public static final float SCALE_MAX = 10.0F;

	/**
	 * Activity to finish when a one-finger tap ends on this view; taps do nothing while it is
	 * null.
	 */
	public void setActivity(Activity activity) {
		this.activity = activity;
	}
}
