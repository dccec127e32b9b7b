package com.garrevan.lib.widget.custom;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * This is Custom Circle ProgressBar View.
 */

public class CircleBar extends View {
	/**
	 * the arc view width
	 */
	private float mWidth;
	/**
	 * the arc view height
	 */
	private float mHeight;
	/**
	 * the drawing circle center X axis
	 */
	private float mXCircle;
	/**
	 * the drawing circle center Y axis
	 */
	private float mYCircle;
	/**
	 * the out circle radius
	 */
	private float mOutRadius;
	/**
	 * the progress side margin to out circle
	 */
	private float mMargin = 20f;
	/**
	 * the progress width
	 */
	private float mProgressWidth = 20f;
	/**
	 * the out arc width
	 */
	private float mOutArcWidth = 5f;
	/**
	 * the progress On Color
	 * <p>
	 * "#FEFEFE" --solid color<br>
	 * or "#FEFEFE,#FDFCEC" --gradient color
	 */
	private String mOnColor = "#fbfbf9";
	/**
	 * the progress Off Color
	 */
	private String mOffColor = "#dab741";
	/**
	 * the Background Color
	 */
	private int mBackColor = Color.parseColor("#cda917");
	/**
	 * the out arc Color
	 */
	private String mOutArcColor = "#bcc85e";
	/**
	 * the start angle of circle
	 */
	private int mStartAngle = 135;
	/**
	 * the sweep angle of circle
	 */
	private int mSweepAngle = 270;
	/**
	 * the refresh angle of circle .</br> c1-----c2</br> per:c2-c1 = 3
	 */
	private int mPerAngle = 3;
	/**
	 * the line width of left and right each other
	 */
	private float mPerWidth = 3f;
	/**
	 * the progress maximum
	 */
	private float mMax = 100f;
	/**
	 * the progress minimum
	 */
	private float mMin = 0;
	/**
	 * the progress current data
	 */
	private float mData = 0;
	/**
	 * the show progress
	 */
	private boolean showProgress = true;
	/**
	 * the show background
	 */
	private boolean showBackground = false;
	/**
	 * the start gradient color
	 */
	private String startColor = "#00ff00";
	/**
	 * the end gradient color
	 */
	private String endColor = "#ff0000";
	/**
	 * the background bitmap
	 */
	private Bitmap mBackBitmap;
	/**
	 * draw the out circle bg and out Arc canvas paint
	 */
	private Paint mBackPaint;
	/**
	 * draw the On Progress canvas paint
	 */
	private Paint mOnPaint;
	/**
	 * draw the Off Progress canvas paint
	 */
	private Paint mOffPaint;
	/**
	 * <p>the out circle Rectangle parameter
	 */
	private RectF mBackRecF;
	private List<Integer> redArray;
	private List<Integer> greenArray;
	private List<Integer> blueArray;

	public CircleBar(Context context) {
		this(context, null);
	}

	public CircleBar(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public CircleBar(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		initPaints();
	}

	private void initPaints() {
		mBackPaint = new Paint();
		mBackPaint.setAntiAlias(true);
		mOnPaint = new Paint();
		mOnPaint.setAntiAlias(true);
		mOffPaint = new Paint();
		mOffPaint.setAntiAlias(true);
		mBackRecF = new RectF();
		redArray = new ArrayList<Integer>();
		greenArray = new ArrayList<Integer>();
		blueArray = new ArrayList<Integer>();
	}

	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		// Size comes from the measured dimensions set by super.onMeasure.
		mWidth = getMeasuredWidth();
		mHeight = getMeasuredHeight();
		mXCircle = mWidth / 2;
		mYCircle = mHeight / 2;
		// The radius fits the shorter side so the ticks stay inside a non-square view.
		if (mWidth > mHeight) {
			mOutRadius = mHeight / 2;
		} else {
			mOutRadius = mWidth / 2;
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (showBackground) {
			drawBackground(canvas);//绘制背景
		}
		drawArc(canvas);//绘制圆弧
		drawProgress(canvas);
	}

	private void drawBackground(Canvas canvas) {
		mBackPaint.setStyle(Paint.Style.FILL);
		mBackRecF.set(0, 0, mWidth, mHeight);
		if (mBackBitmap != null) {
			canvas.drawBitmap(mBackBitmap, null,
					mBackRecF,
					mBackPaint);
		} else {
			mBackPaint.setColor(mBackColor);
			canvas.drawRect(0, 0, mWidth, mHeight, mBackPaint);
		}
	}

	private void drawArc(Canvas canvas) {
		// Inset by the stroke width so the outer arc stroke is not clipped at the view edges.
		mBackRecF.set(mOutArcWidth, mOutArcWidth, mWidth - mOutArcWidth, mHeight - mOutArcWidth);
		mBackPaint.setColor(Color.parseColor(mOutArcColor));
		mBackPaint.setStyle(Paint.Style.STROKE);
		mBackPaint.setStrokeWidth(mOutArcWidth);
		canvas.drawArc(mBackRecF,
				mStartAngle,
				mSweepAngle,
				false,
				mBackPaint);
	}

	private void drawProgress(Canvas canvas) {
		//当前进度比列
		int tempAngle = (int) Math.abs((mData - mMin) * mSweepAngle / (mMax - mMin));
		//画背景颜色
		int i;
		float x1, y1, x2, y2;
		//0-2范围内不画线以避免误差重叠(2为起始)
		//当前起点角度从mStartAngle+2开始,所以应该tempAngle-2,i = 2起始
		for (i = 2; i < mSweepAngle; i += mPerAngle) {
			// Tick runs radially from the outer edge, at mOutRadius minus mMargin, inward by
			// mProgressWidth.
			x1 = getXOnCircle(mXCircle, mYCircle, mOutRadius - mMargin, mStartAngle + i);
			y1 = getYOnCircle(mXCircle, mYCircle, mOutRadius - mMargin, mStartAngle + i);
			x2 = getXOnCircle(mXCircle, mYCircle, mOutRadius - mMargin - mProgressWidth, mStartAngle + i);
			y2 = getYOnCircle(mXCircle, mYCircle, mOutRadius - mMargin - mProgressWidth, mStartAngle + i);

			mOffPaint.setStrokeWidth(mPerWidth);
			mOffPaint.setColor(Color.parseColor(mOffColor));
			canvas.drawLine(x1, y1, x2, y2, mOffPaint);
		}
		//绘制当前进度
		if (showProgress){
			// At 2 degrees or less no on tick is drawn, so the color lists are left as they were.
			if (tempAngle > 2) { // 起始位置2度不画
				int arraySize = rgbArraySize(2, tempAngle, mPerAngle);

				initPaintColor(arraySize);
			}
			// Index m counts steps from the same start 2 and stride mPerAngle as rgbArraySize(2,
			// tempAngle, mPerAngle), so the color lists hold exactly one entry per tick drawn
			// here.
			for (int m = 0, i2 = 2; i2 < tempAngle; m++, i2 += mPerAngle) {
				x1 = getXOnCircle(mXCircle, mYCircle, mOutRadius - mMargin, mStartAngle + i2);
				y1 = getYOnCircle(mXCircle, mYCircle, mOutRadius - mMargin, mStartAngle + i2);
				x2 = getXOnCircle(mXCircle, mYCircle, mOutRadius - mMargin - mProgressWidth, mStartAngle + i2);
				y2 = getYOnCircle(mXCircle, mYCircle, mOutRadius - mMargin - mProgressWidth, mStartAngle + i2);
				mOnPaint.setARGB(255, redArray.get(m), greenArray.get(m), blueArray.get(m));
				mOnPaint.setStrokeWidth(mPerWidth);
				canvas.drawLine(x1, y1, x2, y2, mOnPaint);
			}
		}
	}
	/**
	 * 更新统一调用方法
	 */
	public void refreshView(){
		// Only schedules a redraw; setters do not call this themselves.
		invalidate();
	}
	/**
	 * 角度(a)--->弧度(a*pi/180)
	 */
	private float getXOnCircle(float x0, float y0, float radius, float angle) {
		// The angle is in degrees, with 0 pointing right and angles increasing clockwise on screen
		// because y grows downward.
		return (float) (x0 + radius * Math.cos(angle * Math.PI / 180));
	}

	private float getYOnCircle(float x0, float y0, float radius, float angle) {
		return (float) (y0 + radius * Math.sin(angle * Math.PI / 180));
	}

	public void initPaintColor(int size)
			throws NullPointerException, IndexOutOfBoundsException {
		// mOnColor is either one color, giving a solid fill, or "start,end", giving a gradient;
		// any entries after the second are ignored.
		String[] colorArray = mOnColor.split(",");

		// 只设置了一个渐变颜色
		if (colorArray.length <= 1) {
			startColor = mOnColor;
			endColor = mOnColor;
		} else {
			String[] mcolor = mOnColor.split(",");
			startColor = mcolor[0];
			endColor = mcolor[1];
		}
		redArray.clear();
		greenArray.clear();
		blueArray.clear();
		// Each color must be "#RRGGBB": chars 1-2, 3-4 and 5-6 are read as hex red, green and
		// blue. A shorter string or an alpha prefix throws or picks the wrong channels.
		int startRedValue = Integer.parseInt(startColor.substring(1, 3), 16);
		int startGreenValue = Integer.parseInt(startColor.substring(3, 5), 16);
		int startBlueValue = Integer.parseInt(startColor.substring(5, 7), 16);
		int endRedValue = Integer.parseInt(endColor.substring(1, 3), 16);
		int endGreenValue = Integer.parseInt(endColor.substring(3, 5), 16);
		int endBlueValue = Integer.parseInt(endColor.substring(5, 7), 16);
		int redSub = endRedValue - startRedValue;
		int greenSub = endGreenValue - startGreenValue;
		int blueSub = endBlueValue - startBlueValue;
		// Integer division, so each channel steps by a whole amount and the last tick may stop
		// short of endColor. Example: a red span of 255 over 44 ticks steps by 5, reaching 215 at
		// the last tick.
		int avg_red = redSub / size;
		int avg_green = greenSub / size;
		int avg_blue = blueSub / size;

		for (int i = 0; i < size; i++) {
			int red = startRedValue + avg_red * i;
			int green = startGreenValue + avg_green * i;
			int blue = startBlueValue + avg_blue * i;
			red = red > 255 ? 255 : red;
			green = green > 255 ? 255 : green;
			blue = blue > 255 ? 255 : blue;
			red = red < 0 ? 0 : red;
			green = green < 0 ? 0 : green;
			blue = blue < 0 ? 0 : blue;
			redArray.add(red);
			greenArray.add(green);
			blueArray.add(blue);
		}

	}

	/**
	 * 求 a1 an公差为d的等差数列 个数
	 */
	public int rgbArraySize(int a1, int an, int d) {
		int n = 0;
		if (d != 0) {
			n = (an - a1) / d;
			if (((an - a1) % d) != 0) {
				n += 1;
			}
		}
		return n;
	}
	/**
	 * 设置进度到外圆边缘的距离
	 * @param mMargin mMargin
	 */
	public void setmMargin(float mMargin) {
		this.mMargin = mMargin;
		if (mWidth > mHeight) {
			mOutRadius = mHeight / 2;
		} else {
			mOutRadius = mWidth / 2;
		}
		mOutRadius = mOutRadius - mMargin;
	}
	/**
	 * 进度宽带
	 * @param mProgressWidth mProgressWidth
	 */
	public void setmProgressWidth(float mProgressWidth) {
		this.mProgressWidth = mProgressWidth;
	}
	/**
	 * 设置开启状态下的颜色
	 */
	public void setmOnColor(String mOnColor) {
		this.mOnColor = mOnColor;
	}
	/**
	 * 设置关闭状态下的颜色
	 * @param mOffColor
	 */
	public void setmOffColor(String mOffColor) {
		this.mOffColor = mOffColor;
	}
	/**
	 * 设置进度刷新角度
	 */
	public void setmPerAngle(int mPerAngle) {
		this.mPerAngle = mPerAngle;
	}

	public void setmMax(float mMax) {
		this.mMax = mMax;
	}

	public void setmMin(float mMin) {
		this.mMin = mMin;
	}
	/**
	 * 设置进度条的当前数值
	 */
	public void setCurrData(float mData) {
		//范围限定
		if (mData < mMin || mData > mMax) {

		} else {
			this.mData = mData;
		}
	}
	/**
	 * 设置进度条的起始角度
	 */
	public void setmStartAngle(int mStartAngle) {
		// Limited to -360..360 degrees; other values are ignored.
		if (mStartAngle <= 360 && mStartAngle >= -360) {
			this.mStartAngle = mStartAngle;
		}
	}
	/**
	 * 设置进度条的旋转角度
	 */
	public void setmSweepAngle(int mSweepAngle) {
		// Limited to 0..360 degrees; other values are ignored.
		if (mSweepAngle <= 360 && mSweepAngle >= 0) {
			this.mSweepAngle = mSweepAngle;
		}
	}
	/**
	 * 设置每次更新增加的进度条的宽度
	 * @param mPerWidth
	 */
	public void setmPerWidth(float mPerWidth) {
		this.mPerWidth = mPerWidth;
	}

	public void setDrawable(Drawable drawable) {

		// Only a BitmapDrawable is accepted; any other Drawable type throws ClassCastException.
		mBackBitmap = ((BitmapDrawable) drawable).getBitmap();
	}
	/**
	 * 设置外圆圆弧的颜色
	 * @param mOutArcColor
	 */
	public void setmOutArcColor(String mOutArcColor) {
		this.mOutArcColor = mOutArcColor;
	}

	public void setmOutArcWidth(float mOutArcWidth) {
		this.mOutArcWidth = mOutArcWidth;
	}
	/**
	 * 设置view的背景色
	 * @param bkColor 格式：#ffffff
	 */
	public void setmBackColor(String bkColor) {
		this.mBackColor = Color.parseColor(bkColor);
	}
	/**
	 * 设置view的背景色
	 * @param mGreen Valid values are in the range 0 to 255.
	 * @param mBlue Valid values are in the range 0 to 255.
	 * @param mRed Valid values are in the range 0 to 255.
	 */
	public void setBkRGBColor(int mRed,int mGreen,int mBlue) {
		this.mBackColor = Color.rgb(mRed,mGreen,mBlue);
	}
	/**
	 * 是否展示当前进度
	 * @param showProgress
	 */
	public void setShowProgress(boolean showProgress) {
		this.showProgress = showProgress;
	}

	public boolean isShowBackground() {
		return showBackground;
	}

	public void setShowBackground(boolean showBackground) {
		this.showBackground = showBackground;
	}


}
