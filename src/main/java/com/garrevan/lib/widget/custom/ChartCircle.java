/*
 * Draws a single-value ring chart: an outer disc, then a wedge starting at the top and sweeping
 * clockwise in proportion to currData over maxData. An inner disc is drawn over the wedge's middle
 * so only a ring segment shows, and the current value is written at the center. onMeasure derives
 * the center and inner radius from the measured size, and onDraw reads them. Callers set the
 * maximum, then the current value, then call refreshChart.
 */
package com.garrevan.lib.widget.custom;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.garrevan.lib.util.Log;

/**
 * 圆形百分比图表
 *
 */
public class ChartCircle extends View {
    private String mOutCircleColor = "#B0C4DE";// 画布底层的外圈的浅色背景
    /**
     * Ring thickness added outside the inner radius for both the outer disc and the wedge bounds.
     */
    private float mLengthCircle = 40;// 外部边框宽度

    private String mArcColor = "#CD5C5C";// 百分比图表周围的扇形区域颜色
    /**
     * Stays at 150 degrees until setCurrData recomputes it.
     */
    private float mSweepAngle = 150;// 百分比图表周围的扇形区域所占角度

    private String mInCircleColor = "#D3D3D3";// 画布底层的内圈的浅黑色背景
    /**
     * Replaced in onMeasure by a third of the smaller side.
     */
    private float mInCircleRadius = 300;// 内部圆圈半径

    private String mTextColor = "#CD5C5C";// 内部文字颜色

    private float maxData = 100;// 最大数据量
    private float currData = 30;// 当前数据量

    private float mWidth;
    private float mHeight;

    private Paint mOutCirclePaint;
    private Paint mArcPaint;
    private Paint mInCirclePaint;

    private Paint textPaint;

    private float xCircle;//百分比圆圈绘制圆心坐标
    private float yCircle;

    private RectF arcRecf;//绘制圆弧的矩形区域
	
	public ChartCircle(Context context,AttributeSet attrs,
			int defStyle) {
		super(context,attrs,defStyle);
        initPaints();
	}

	public ChartCircle(Context context) {
		this(context,null);
	}

	public ChartCircle(Context context,AttributeSet attrs) {
		this(context,attrs,0);
	}
 
    private void initPaints(){
    	Log.i("ccj", "initPaints");
        mOutCirclePaint = new Paint();
        mOutCirclePaint.setAntiAlias(true); 

        mArcPaint = new Paint();
        mArcPaint.setAntiAlias(true);

        arcRecf = new RectF();

        mInCirclePaint = new Paint();
        mInCirclePaint.setAntiAlias(true);

        textPaint = new Paint();
        textPaint.setAntiAlias(true);
        textPaint.setTextSize(50);
        textPaint.setTextAlign(Paint.Align.CENTER);
    }
    
    @Override
    protected void onLayout(boolean changed, int left, int top, int right,
    		int bottom) {
    	super.onLayout(changed, left, top, right, bottom);
    	Log.i("ccj", "onLayout");
    }


    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec){
    	super.onMeasure(widthMeasureSpec,heightMeasureSpec);
    	Log.i("ccj", "onMeasure");
    	// Size comes from the measured dimensions set by super.onMeasure.
    	mWidth = getMeasuredWidth();
    	mHeight = getMeasuredHeight();
        // Example: a 600 by 900 measurement gives center (300, 450) and inner radius 200, so with
        // the default thickness of 40 the outer disc has radius 240.
        xCircle = mWidth/2;
        yCircle = mHeight/2;
        if(mWidth>mHeight){
        	mInCircleRadius = mHeight/3;
        }else{
        	mInCircleRadius = mWidth/3;
        }
    }

    @Override
    protected void onDraw(Canvas canvas){
    	super.onDraw(canvas);
    	Log.i("ccj", "onDraw");
    	mOutCirclePaint.setColor(Color.parseColor(mOutCircleColor));
        mArcPaint.setColor(Color.parseColor(mArcColor));
    	mInCirclePaint.setColor(Color.parseColor(mInCircleColor));
    	textPaint.setColor(Color.parseColor(mTextColor));
    	//绘制外部圆圈背景
    	canvas.drawCircle(xCircle, yCircle, mInCircleRadius+mLengthCircle, mOutCirclePaint);

    	//绘制百分比圆弧扇形区域
        arcRecf.set(xCircle - mInCircleRadius-mLengthCircle, yCircle - mInCircleRadius-mLengthCircle, xCircle + mInCircleRadius+mLengthCircle, yCircle + mInCircleRadius+mLengthCircle);
    	// -90 puts the start at twelve o'clock; the wedge shares the outer disc's bounds and
    	// includes the center, which the inner disc drawn next covers.
    	canvas.drawArc(arcRecf, -90, mSweepAngle, true, mArcPaint);

    	//绘制内部圆圈
    	canvas.drawCircle(xCircle, yCircle, mInCircleRadius, mInCirclePaint);

    	//绘制文字
    	canvas.drawText(""+currData, xCircle, yCircle, textPaint);

    }

    public void setMaxData(float maxData) {
        // Zero or negative maxima are ignored, which keeps the division in setCurrData away from
        // zero.
        if (maxData <= 0) {
            return;
        }
        this.maxData = maxData;
    }

    public void setCurrData(float currData) {
        this.currData = currData;
        // The angle uses maxData at call time, so setMaxData must come first. Example: 30 of 100
        // gives 108 degrees; values above maxData are not limited here.
        mSweepAngle = currData*360 / maxData;
    }

    public void refreshChart(){
    	// Only schedules a redraw; the new angle takes effect in the next onDraw.
    	invalidate();
    }
}
