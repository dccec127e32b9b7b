/*
 * A circular drag bar view. It draws a background wedge over the sweep range, then a progress
 * wedge sized by where progress sits between min and max. A filled inner circle turns both wedges
 * into a ring, and an optional thumb bitmap marks the progress end. Each onDraw first rebuilds the
 * progress sweep from mProgress. Touch moves turn the finger's angle around the centre into a new
 * progress and report it to a listener. The centre and outer radius come from init, which resets
 * mOutRadius. setRadiusMargin and setmThumbSize then adjust the radii from their current values,
 * so call them after init.
 */
package com.garrevan.lib.widget.custom;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.SweepGradient;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

public class RoundBar extends View {

	private Paint mInPaint;
	private Paint mOutPaint;
	private Paint mProgressPaint;

	private Bitmap thumbImg;

	private RectF mInRectF;
	private float mInRadius = 200;// 内部圆半径
	private RectF mOutRectF;
	private float mOutRadius = 250;// 外部圆半径

	private RectF thumbRecf;
	private float mThumbWidth = 50;// 选择按钮
	private float mThumbHeight = 50;
	/**
	 * Centre of the thumb as placed by the most recent drawThumb call.
	 */
	private float progressX, progressY;

	private float mWidth;
	private float mHeight;

	private String mBgColor = "#ffffff";// 背景颜色
	private int[] mBottomColor = { Color.parseColor("#dddddd"), Color.parseColor("#dddddd") };// 背景颜色
	private int[] mProgressColor = { Color.parseColor("#e86551"), Color.parseColor("#e86551") };// 进度颜色
	private float mStartAngle = -90;// 开始的角度
	private float mSweepAngle = 360;// 扫过的角度
	private float mCurrSweepAngle = 180;// 当前角度
	private float mMax = 100;// 当前角度对应的最大值
	private float mMin = 0;// 当前角度对应的最小值
	private float mProgress = 0;// 当前进度值

	private boolean isTouchable = true;

	public RoundBar(Context context) {
		this(context, null);
	}

	public RoundBar(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public RoundBar(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		initObj();
	}

	private void initObj() {
		// 绘制中间的圆
		mInPaint = new Paint();
		mInPaint.setAntiAlias(true);

		// 绘制外部圆弧
		mOutPaint = new Paint();
		mOutPaint.setAntiAlias(true);

		// 绘制进度条
		mProgressPaint = new Paint();
		mProgressPaint.setAntiAlias(true);

		mInRectF = new RectF();
		mOutRectF = new RectF();

		thumbRecf = new RectF();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// The progress sweep must be rebuilt before the wedges are drawn, because setProgress and
		// touch moves only change mProgress.
		calData();// 计算所需要的数据

		// Drawing order matters: progress covers the background, the inner circle hides both wedge
		// centres, and the thumb is painted on top.
		drawOutCircle(canvas);// 画出背景圆弧

		drawProgress(canvas);// 画出进度条

		drawInCircle(canvas);// 画出内圈的圆

		drawThumb(canvas);// 画出按钮样式
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Returning false leaves the event unconsumed, so a parent can handle it.
		if (false == isTouchable) {
			return false;
		}

		float currX = event.getX();
		float currY = event.getY();

		// The touch counts only between a third of the inner radius and 10 pixels past the outer
		// radius, both bounds inclusive.
		boolean isDown = isTouchOnCircle(mWidth / 2, mHeight / 2, currX, currY, (mInRadius / 3), (mOutRadius + 10));

		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			if (roundBarListener != null) {
				// The angle reported is progress as a fraction of the range times the sweep; for
				// example, range 0..100, progress 25 and sweep 360 give 90.
				roundBarListener.onStartTrackingTouch(this, mProgress, (Math.abs((mProgress - mMin) / (mMax - mMin)) * mSweepAngle));
			}
			break;
		case MotionEvent.ACTION_MOVE:
			if (false == isDown) {
				return true;
			}
			// 当前touch点对应的角度
			float currAngle = getAngleByXY(mWidth / 2, mHeight / 2, currX, currY);

			// Java's % keeps the sign, so -90 % 360 is -90, and adding 360 gives 270, the same
			// 0..360 frame getAngleByXY uses. A touch outside the sweep returns false with
			// progress unchanged.
			float sAngle = mStartAngle % 360;
			if (sAngle < 0) {
				sAngle += 360;
				if (isOutsideSweep(currAngle, sAngle)) {
					return false;
				}
			} else {
				if (isOutsideSweep(currAngle, sAngle)) {
					return false;
				}
			}

			if (mStartAngle < 0) {
				// Worked case: start -90 becomes 270. A touch at the right, angle 0, gives (360 +
				// 0 - 270) % 360 = 90, and 90 / 360 * 100 = 25 progress on a 0..100 range.
				float startAngle = mStartAngle % 360 + 360;
				if ((startAngle % 360) > (currAngle - 360)) {
					mProgress = mMin + (Math.abs((360 + currAngle - startAngle) % 360 / mSweepAngle * (mMax - mMin)));
				} else {
					mProgress = mMin + (Math.abs((currAngle - startAngle) % 360 / mSweepAngle * (mMax - mMin)));
				}
			} else {
				// If the touch angle is below the start, adding 360 wraps it; for example, start
				// 30 and touch 10 give (360 + 10 - 30) % 360 = 340.
				if ((mStartAngle % 360) > currAngle) {
					mProgress = mMin + (Math.abs((360 + currAngle - mStartAngle) % 360 / mSweepAngle * (mMax - mMin)));
				} else {
					mProgress = mMin + (Math.abs((currAngle - mStartAngle) % 360 / mSweepAngle * (mMax - mMin)));
				}
			}
			// 移动中通知
			if (roundBarListener != null) {
				roundBarListener.onProgressChanged(this, mProgress, (Math.abs((mProgress - mMin) / (mMax - mMin)) * mSweepAngle));
			}
			invalidate();
			break;
		case MotionEvent.ACTION_UP:
			if (roundBarListener != null) {
				roundBarListener.onStopTrackingTouch(this, mProgress, (Math.abs((mProgress - mMin) / (mMax - mMin)) * mSweepAngle));
			}
			break;
		}

		return true;
	}

	/**
	 * 初始化宽高及坐标
	 *
	 * @param mWidth
	 * @param mHeight
	 */
	public void init(float mWidth, float mHeight) {
		this.mWidth = mWidth;
		this.mHeight = mHeight;

		if (this.mWidth > this.mHeight) {
			mOutRadius = mHeight / 2;
		} else {
			mOutRadius = mWidth / 2;
		}
	}

	/**
	 * 计算角度
	 */
	private void calData() {
		// Negative offsets clamp to 0. For example, progress 50 on a 0..100 range with sweep 270
		// gives a 135 degree progress arc.
		mCurrSweepAngle = (Math.abs(Math.max(mProgress - mMin, 0) / (mMax - mMin)) * mSweepAngle);
	}

	/**
	 * 画出背景圆弧
	 */
	private void drawOutCircle(Canvas canvas) {
		mOutRectF.set(mWidth / 2 - mOutRadius, mHeight / 2 - mOutRadius, mWidth / 2 + mOutRadius, mHeight / 2 + mOutRadius);

		// With null positions, SweepGradient spreads the colours evenly around the full circle
		// from the positive x axis; two equal colours give a solid fill.
		Shader localShader = new SweepGradient(mWidth / 2, mHeight / 2, mBottomColor, null);
		mOutPaint.setShader(localShader);

		// useCenter true draws a pie wedge from the centre; the inner circle drawn later covers
		// its middle.
		canvas.drawArc(mOutRectF, mStartAngle, mSweepAngle, true, mOutPaint);
	}

	/**
	 * 画出进度条
	 *
	 * @param canvas
	 */
	private void drawProgress(Canvas canvas) {
		mOutRectF.set(mWidth / 2 - mOutRadius, mHeight / 2 - mOutRadius, mWidth / 2 + mOutRadius, mHeight / 2 + mOutRadius);

		Shader localShader2 = new SweepGradient(mWidth / 2, mHeight / 2, mProgressColor, null);
		mProgressPaint.setShader(localShader2);

		canvas.drawArc(mOutRectF, mStartAngle, mCurrSweepAngle, true, mProgressPaint);
	}

	/**
	 * 画出内圈的圆
	 */
	private void drawInCircle(Canvas canvas) {
		mInRectF.set(mWidth / 2 - mInRadius, mHeight / 2 - mInRadius, mWidth / 2 + mInRadius, mHeight / 2 + mInRadius);
		// The colour string is parsed on every draw; parseColor throws IllegalArgumentException
		// for an unknown format.
		mInPaint.setColor(Color.parseColor(mBgColor));
		canvas.drawCircle(mWidth / 2, mHeight / 2, mInRadius, mInPaint);
	}

	/**
	 * 画出按钮拖动的样式
	 */
	private void drawThumb(Canvas canvas) {
		if (thumbImg == null) {
			return;
		}
		// The thumb sits on the ring's middle radius, at angle start plus the current sweep. With
		// start -90 and no progress, cos is 0 and sin is -1, which puts it straight above the
		// centre.
		progressX = getXOnCircle(mWidth / 2, mHeight / 2, mInRadius + (mOutRadius - mInRadius) / 2, (mStartAngle + mCurrSweepAngle) % 360);
		progressY = getYOnCircle(mWidth / 2, mHeight / 2, mInRadius + (mOutRadius - mInRadius) / 2, (mStartAngle + mCurrSweepAngle) % 360);

		thumbRecf.set(progressX - mThumbWidth / 2, progressY - mThumbHeight / 2, progressX + mThumbWidth / 2, progressY + mThumbHeight / 2);
		// A null source rectangle scales the whole bitmap into thumbRecf.
		canvas.drawBitmap(thumbImg, null, thumbRecf, null);

	}

	public void refreshView() {
		invalidate();
	}

	public float getProgress() {
		return mProgress;
	}

	/**
	 * 监听接口，可得到实时拖动的进度和角度。
	 *
	 */
	public interface OnRoundBarChangeListener {
		public void onProgressChanged(RoundBar roundBar, float Progress, float angle);

		public void onStartTrackingTouch(RoundBar roundBar, float Progress, float angle);

		public void onStopTrackingTouch(RoundBar roundBar, float Progress, float angle);
	}

	private OnRoundBarChangeListener roundBarListener;

	public void setOnRoundBarChangeListener(OnRoundBarChangeListener roundBarListener) {
		this.roundBarListener = roundBarListener;
	}

	// 判断角度是否落在扫过范围之外
	private boolean isOutsideSweep(float currAngle, float sAngle) {
		// If the end stays within 360 the valid range is one interval. Otherwise it wraps past 0,
		// and only the gap between end - 360 and start is outside. For start 270 and sweep 360,
		// the end is 630, so no angle is outside.
		float eAngle = sAngle + mSweepAngle;
		if (eAngle <= 360) {
			return currAngle < sAngle || currAngle > eAngle;
		}
		return currAngle < sAngle && currAngle > (eAngle - 360);
	}

	// 判断touch点是否在圆环上
	private boolean isTouchOnCircle(float x0, float y0, float x, float y, float inRadius, float outRadius) {
		// 计算该点与圆心的距离
		double distance = Math.sqrt((Math.pow(x - x0, 2) + Math.pow(y - y0, 2)));
		if (distance >= inRadius && distance <= outRadius) {
			return true; // 落在外部圆和内部圆的环中
		} else {
			return false; // 不在环中
		}
	}

	// 根据角度计算圆上点的实时坐标位置
	private float getXOnCircle(float x0, float y0, float r, float cSweep) {
		// Canvas y grows downward, so positive angles run clockwise, matching drawArc and
		// getAngleByXY.
		return (float) (x0 + r * Math.cos(cSweep * Math.PI / 180));
	}

	private float getYOnCircle(float x0, float y0, float r, float cSweep) {
		return (float) (y0 + r * Math.sin(cSweep * Math.PI / 180));
	}

	/**
	 * 计算角度算法
	 * 
	 * @param x0
	 * @param y0
	 * @param x
	 * @param y
	 */
	private float getAngleByXY(float x0, float y0, float x, float y) {
		// The result is measured clockwise from the positive x axis in screen coordinates. Each
		// quadrant takes atan of a positive ratio, then offsets it: 0-90, 180 minus, 180 plus, 360
		// minus. A point straight below the centre gets atan(+infinity), which is 90.
		float angle = 0;// 0-360之间
		if (x - x0 >= 0 && y - y0 >= 0) {
			angle = (float) (Math.atan((y - y0) / (x - x0)) * 180 / Math.PI);
		} else if (x - x0 < 0 && y - y0 >= 0) {
			angle = (float) (180 - Math.atan((y - y0) / (x0 - x)) * 180 / Math.PI);
		} else if (x - x0 < 0 && y - y0 < 0) {
			angle = (float) (180 + Math.atan((y - y0) / (x - x0)) * 180 / Math.PI);
		} else if (x - x0 >= 0 && y - y0 < 0) {
			angle = (float) (360 - Math.atan((y0 - y) / (x - x0)) * 180 / Math.PI);
		}
		return angle;
	}

	public void setRadiusMargin(float r) {
		// The margin is the ring thickness; for example, an outer radius of 250 and r of 50 give
		// an inner radius of 200.
		mInRadius = mOutRadius - r;
	}

	public void setmBgColor(String mBgColor) {
		this.mBgColor = mBgColor;
	}

	public void setmBottomColor(int[] mBottomColor) {
		this.mBottomColor = mBottomColor;
	}

	public void setmProgressColor(int[] mProgressColor) {
		this.mProgressColor = mProgressColor;
	}

	public void setmStartAngle(float mStartAngle) {
		this.mStartAngle = mStartAngle;
	}

	public void setmSweepAngle(float mSweepAngle) {
		this.mSweepAngle = mSweepAngle;
	}

	public void setmCurrSweepAngle(float mCurrSweepAngle) {
		this.mCurrSweepAngle = mCurrSweepAngle;
	}

	public void setmMax(float mMax) {
		this.mMax = mMax;
	}

	public void setmMin(float mMin) {
		this.mMin = mMin;
	}

	public void setProgress(float progress) {
		// Values outside min..max, bounds included, are ignored without a redraw or listener call.
		if (progress >= mMin && progress <= mMax) {
			mProgress = progress;
			invalidate();
		}
	}

	public void setmThumbSize(float w, float h) {
		mThumbWidth = w;
		mThumbHeight = h;
		// Both radii shrink by half the larger thumb side so the thumb stays inside the view; for
		// example, a 60x40 thumb takes 30 off each. Each call shrinks them again.
		if (mThumbWidth > mThumbHeight) {
			mOutRadius -= (mThumbWidth / 2);
			mInRadius -= (mThumbWidth / 2);
		} else {
			mOutRadius -= (mThumbHeight / 2);
			mInRadius -= (mThumbHeight / 2);
		}
	}

	public void setThumbImg(Drawable drawable) {
		// A null drawable keeps the previous bitmap; anything other than a BitmapDrawable throws
		// ClassCastException.
		if (drawable != null) thumbImg = ((BitmapDrawable) drawable).getBitmap();
	}

	public void setTouchable(boolean isTouchable) {
		this.isTouchable = isTouchable;
	}

}
