/*
 * Draws a dial in an Android view: an optional background, an outer arc, a ring of off-colour tick
 * marks across the whole sweep and, over them, on-colour ticks. The on-colour ticks cover the
 * share of the sweep that mData takes of the range mMin to mMax. onMeasure fixes the centre and
 * radius from the measured size. Each onDraw rebuilds the tick colours with initPaintColor, fading
 * from the first to the second colour in mOnColor. Setters store values without redrawing, and
 * refreshView asks for a redraw.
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
import android.view.View;

import java.util.ArrayList;
import java.util.List;

public class CircleBar extends View {
	private float mWidth, mHeight;  //控件长、宽

	private float mMargin = 20;    //进度条与外圈的边距
	private float mProgressWidth = 20;  //进度条的宽度
	private float mOutArcWidth = 5;    //外层圆弧的宽度
	
	private String mOnColor = "#fbfbf9";  //进度条颜色，用逗号分隔起止颜色时为渐变色，如"#fbfbf9,#dab741"
	
	private String mOffColor = "#dab741";
	
	private int mBackColor = Color.parseColor("#cda917");  //背景颜色
	private String mOutArcColor = "#bcc85e";
	/**
	 * With the default start of 135 and sweep of 270, the ring runs clockwise from lower left over
	 * the top to lower right, leaving the gap at the bottom.
	 */
	private int mStartAngle = 135;   //起始角度
	private int mSweepAngle = 270;  //到达多少角度停止
	/**
	 * Both tick loops advance by this many degrees, so it must stay above zero for them to end.
	 */
	private int mPerAngle = 3;		//每个刻度间隔的角度
	private float mPerWidth = 3;	//每个刻度的宽度
	private float mMax = 100;   //进度条的最大值
	private float mMin = 0;    //进度条的最小值
	private float mData = 0;//进度条中的数据

	private boolean showProgress = true;
	private boolean showBackground = false;
	
	private Paint mOnPaint, mOffPaint, mBackPaint;
	private RectF mBackRecF;
	private float mXCircle, mYCircle;
	private float mOutRadius;
	
	/**
	 * Each list holds one colour component per on-tick; initPaintColor fills them and drawProgress
	 * reads them by index.
	 */
	private List<Integer> redArray;  //渐变色各刻度的颜色分量
	private List<Integer> greenArray;
	private List<Integer> blueArray;
	
	private Bitmap mBackBitmap;     //画背景图
	/**
	 * Overwritten from mOnColor on every initPaintColor call, so these defaults are never what
	 * gets drawn.
	 */
	private String startColor = "#00ff00";    //在自定义画笔颜色步骤使用
	private String endColor = "#ff0000";
	
	
	public CircleBar(Context context) {
		this(context, null);
	}
	public CircleBar(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}
	public CircleBar(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initPaints(); 
	}
	/**
	 * 初始化各画笔
	 */
	private void initPaints() {
		mBackPaint = new Paint();
		mBackPaint.setAntiAlias(true);// 画笔为抗锯齿
		
		mOnPaint = new Paint();
		mOnPaint.setAntiAlias(true);
		
		mOffPaint = new Paint();
		mOffPaint.setAntiAlias(true);

		mBackRecF = new RectF();
		
		redArray = new ArrayList<Integer>();
		greenArray = new ArrayList<Integer>();
		blueArray = new ArrayList<Integer>();
	}
	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		
	}
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		mWidth = getMeasuredWidth();
		mHeight = getMeasuredHeight();
		
		// The centre and radius also come from the measured size. The radius is half of the shorter
		// side, so the dial fits a non-square view.
		mXCircle = mWidth / 2;
		mYCircle = mHeight / 2;
		if (mWidth > mHeight) {
			mOutRadius = mHeight/2;
		} else {
			mOutRadius = mWidth/2;
		}
	}
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// The background is drawn first so the arc and ticks are painted over it.
		if(showBackground){
			drawBackground(canvas);
		}
		drawArc(canvas);
		drawProgress(canvas);
	}

	/**
	 * 画最外层背景图片<br>
	 */
	private void drawBackground(Canvas canvas) {
		mBackPaint.setStyle(Paint.Style.FILL);
		mBackRecF.set(0, 0, mWidth, mHeight);
		if (null != mBackBitmap) {
			// A null source rectangle draws the whole bitmap, scaled to fill the view.
			canvas.drawBitmap(mBackBitmap, null, mBackRecF, mBackPaint);
		}else {
			mBackPaint.setColor(mBackColor);
			canvas.drawRect(0, 0, mWidth, mHeight, mBackPaint);
		}
	}
	
	/**
	 * 最外围圆弧<br>
	 */
	private void drawArc(Canvas canvas) {
		// The arc follows the whole view rectangle inset by its stroke width, so in a non-square
		// view it is an oval, while the ticks follow the circle of radius mOutRadius.
		mBackRecF.set(mOutArcWidth, mOutArcWidth, mWidth - mOutArcWidth, mHeight-mOutArcWidth);
		mBackPaint.setColor(Color.parseColor(mOutArcColor));
		mBackPaint.setStyle(Paint.Style.STROKE);
		mBackPaint.setStrokeWidth(mOutArcWidth);
		
		canvas.drawArc(mBackRecF, mStartAngle, mSweepAngle, false, mBackPaint);
	}
	
	/**
	 * 画进度刻度<br>
	 */
	private void drawProgress(Canvas canvas) {
		// mData is used as an offset from mMin, so the filled arc is proportional to the range.
		// Example: mData 50, mMin 0, sweep 270, range 100 gives 135 degrees. A value below mMin
		// (not yet set) draws no fill.
		float onPercent = Math.max(mData - mMin, 0);
		// Ticks start 2 degrees past the start angle.
		int angle = 2;
		// Truncated to whole degrees; this is the part of the sweep that the on-ticks cover.
		int mPercentAngle = (int) Math.abs(onPercent * mSweepAngle / (mMax - mMin));
		float startX,startY,endX,endY;

		// Each tick is a radial line from radius mOutRadius - mMargin inward by mProgressWidth.
		// With a sweep of 270 and spacing 3, the ticks sit at 2, 5, …, 269 degrees past the start,
		// 90 in all.
		while (angle < mSweepAngle) {
			startX = getXOnCircle(mXCircle, mYCircle, mOutRadius-mMargin, (mStartAngle + angle));
			startY = getYOnCircle(mXCircle, mYCircle, mOutRadius-mMargin, (mStartAngle + angle));
			
			endX = getXOnCircle(mXCircle, mYCircle, mOutRadius-mMargin-mProgressWidth, (mStartAngle + angle));
			endY = getYOnCircle(mXCircle, mYCircle, mOutRadius-mMargin-mProgressWidth, (mStartAngle + angle));

			mOffPaint.setStrokeWidth(mPerWidth);
			mOffPaint.setColor(Color.parseColor(mOffColor));
			canvas.drawLine(startX, startY, endX, endY, mOffPaint);
			angle += mPerAngle;
		}
		if(!showProgress){
			return;
		}
		int i = 0;
		angle = 2;
		// Colours are built only when some on-tick will be drawn. rgbArraySize returns exactly the
		// number of passes the loop below makes, so i stays within the lists: for a 135-degree
		// fill with spacing 3, that is 45 colours for ticks at 2 to 134.
		if(mPercentAngle > 2)
			initPaintColor(rgbArraySize(angle, mPercentAngle, mPerAngle));
		while (angle < mPercentAngle) {
			startX = getXOnCircle(mXCircle, mYCircle, mOutRadius-mMargin, (mStartAngle + angle));
			startY = getYOnCircle(mXCircle, mYCircle, mOutRadius-mMargin, (mStartAngle + angle));
			
			endX = getXOnCircle(mXCircle, mYCircle, mOutRadius-mMargin-mProgressWidth, (mStartAngle + angle));
			endY = getYOnCircle(mXCircle, mYCircle, mOutRadius-mMargin-mProgressWidth, (mStartAngle + angle));
			// Full opacity; the colour comes from position i of the gradient.
			mOnPaint.setARGB(255, redArray.get(i), greenArray.get(i), blueArray.get(i));
			
			mOnPaint.setStrokeWidth(mPerWidth);
			canvas.drawLine(startX, startY, endX, endY, mOnPaint);
			i++;
			angle += mPerAngle;
		}
	}
	
	public void refreshView(){
		invalidate();
	}
	
	/**
	 * 获取在圆上点的x坐标<br>
	 * @param x     x圆心坐标
	 * @param y     y圆心坐标
	 * @param r     半径
	 * @param angle 角度
	 */
	private float getXOnCircle(float x, float y, float r, float angle) {
		// Converts degrees to radians; angle 0 points right and 90 points down, because screen y
		// grows downward.
		return (float) (x + r * Math.cos(angle * Math.PI / 180));
	}

	/**
	 * 获取在圆上点的y坐标<br>
	 * @param x     x圆心坐标
	 * @param y     y圆心坐标
	 * @param r     半径
	 * @param angle 角度
	 */
	private float getYOnCircle(float x, float y, float r, float angle) {
		return (float) (y + r * Math.sin(angle * Math.PI / 180));
	}

	/**
	 * 根据起始色彩和终止色彩生成渐变色数组<br>
	 * @param Num    定制颜色的数量,要画多少个颜色条块
	 */
	public void initPaintColor(int Num) throws NullPointerException, IndexOutOfBoundsException{
		// A value without a comma gives one colour to every tick; otherwise the first two
		// comma-separated parts are the start and end colours.
		if (mOnColor.split(",").length <= 1){
			startColor = mOnColor;
			endColor = mOnColor;
		}else{
			String[] strColor = mOnColor.split(",");
			startColor = strColor[0]; //分割起始色彩和终止色彩
			endColor = strColor[1];
		}
		redArray.clear();//清空上次生成的颜色
		greenArray.clear();
		blueArray.clear();
		// Colours must be in #RRGGBB form: two hex digits each for red, green and blue are read
		// from positions 1 to 6.
		int red1 = Integer.parseInt(startColor.substring(1, 3), 16); 
		int green1 = Integer.parseInt(startColor.substring(3, 5), 16);
		int blue1 = Integer.parseInt(startColor.substring(5, 7), 16);
		
		int red2 = Integer.parseInt(endColor.substring(1, 3), 16);
		int green2 = Integer.parseInt(endColor.substring(3, 5), 16);
		int blue2 = Integer.parseInt(endColor.substring(5, 7), 16);

		// Integer division rounds each step toward zero, so the last tick can stop short of the
		// end colour: red going from 0 to 255 over 10 ticks steps by 25 and ends at 225. Num must
		// be above zero.
		int everRed = (red2 - red1) / Num;      //每次变化的单位
		int everGreen = (green2 - green1) / Num;
		int everBlue = (blue2 - blue1) / Num;

		for (int i = 0; i < Num; i++) {
			int mixRed = everRed * i + red1;
			int mixGreen = everGreen * i + green1;
			int mixBlue = everBlue * i + blue1;
			
			//防止颜色越界
			if (mixRed > 255) {	mixRed = 255;}
			if (mixGreen > 255) {mixGreen = 255;}
			if (mixBlue > 255) {mixBlue = 255;}
			if (mixRed < 0) {mixRed = 0;}
			if (mixGreen < 0) {mixGreen = 0;}
			if (mixBlue < 0) {mixBlue = 0;}
			redArray.add(mixRed);
			greenArray.add(mixGreen);
			blueArray.add(mixBlue);
		}
	}
	
	/**
	 * 计算从起点到终点按间隔需要的颜色个数<br>
	 * @param startPoint    从第几个点<br>
	 * @param EndPoint      到第几个点<br>
	 * @param gap           每隔多少个点，如果间隔为1，相当于每个点都画<br>
	 * @return              返回有多少个颜色<br>
	 */
	public int rgbArraySize(int startPoint, int EndPoint, int gap){
		int len;
		// Rounds up: from 2 to 135 with gap 3, the span 133 gives 44 with remainder 1, so 45. A
		// gap of 0 returns 0.
		if (gap != 0){
			len = (EndPoint - startPoint) / gap;
			if((EndPoint - startPoint) % gap != 0)len++;
		} else {
			len = 0;
		}
		return len;
	}
	
	/**
	 * 设置进度条边距
	 * @param margin
	 */
	
	public void setmMargin(float margin) {
		mMargin = margin;
		if (mWidth > mHeight) {
			mOutRadius = mHeight/2;
		} else {
			mOutRadius = mWidth/2;
		}
		mOutRadius = mOutRadius - mMargin;
	}
	
	/**
	 * 设置进度条的宽度<br>
	 */
	public void setmProgressWidth(float progressWidth) {
		mProgressWidth = progressWidth;
	}
	
	/**
	 * 设置砖块的色彩，如果是渐变色使用逗号<br>
	 */
	public void setmOnColor(String onColor) {
		mOnColor = onColor;
	}

	public void setmOffColor(String offColor) {
		mOffColor = offColor;
	}

	public void setmPerAngle(int perAngle) {
		mPerAngle = perAngle;
	}


	public void setmMax(float max) {
		mMax = max;
	}
	public void setmMin(float min) {
		mMin = min;
	}
	public void setCurrData(float data){
		// Values outside mMin to mMax are ignored and the previous value is kept, so the range
		// should be set first.
		if (data < mMin ||  data > mMax){
			return;
		}else{
			mData = data;
		}

	}

	
	public void setmStartAngle(int mStartAngle) {
		// Start angles outside -360 to 360 are ignored.
		if (mStartAngle > 360 || mStartAngle < -360){
			return;
		}else{
			this.mStartAngle = mStartAngle;
		}
	}
	public void setmSweepAngle(int mSweepAngle) {
		// Sweeps outside 0 to 360 are ignored.
		if (mSweepAngle > 360 || mSweepAngle < 0){
			return;
		}else{
			this.mSweepAngle = mSweepAngle;
		}
	}

	public void setmPerWidth(float mPerWidth) {
		this.mPerWidth = mPerWidth;
	}
	
	public void setDrawable(Drawable backDrawable){
		// Only a BitmapDrawable is accepted, and the bitmap is drawn only while showBackground is
		// true.
		mBackBitmap = ((BitmapDrawable)backDrawable).getBitmap();
	}
	public void setmOutArcColor(String arcColor){
		mOutArcColor = arcColor;
	}
	public void setmOutArcWidth(float arcWidth){
		this.mOutArcWidth = arcWidth;
	}
	
	public void setmBackColor(String backColor){
		mBackColor = Color.parseColor(backColor);
	}
	public void setBkRGBColor(int red,int green,int blue){
		// Color.rgb gives a colour with full opacity.
		mBackColor = Color.rgb(red, green, blue);
	}
	public void setShowProgress(boolean bool) {
		showProgress = bool;
	}
	public boolean isShowBackground() {
		return showBackground;
	}
	public void setShowBackground(boolean showBackground) {
		this.showBackground = showBackground;
	}
}
