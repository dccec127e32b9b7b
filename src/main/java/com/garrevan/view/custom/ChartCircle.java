/*
 * Draws a ring gauge with four layers: an outer disc, a filled wedge from twelve o'clock whose
 * angle is currData as a share of maxData, an inner disc that hides the wedge's centre so only a
 * band remains, and the value as text in the middle. onMeasure derives the centre and radius from
 * the measured size, and onDraw parses the colour strings on every pass. Callers set the maximum,
 * then the current value, then call refreshChart to redraw.
 */
package com.garrevan.view.custom;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.garrevan.base.util.Log;

public class ChartCircle extends View {

    /* 外层圆的颜色*/
    private String mOutCircleColor = "#B0C4DE";
    private Paint mArcPaint;
    private Paint mOutCirclePaint;
    /* 弧长的圆的颜色*/
    private String mArcColor = "#CD5C5C";
    private Paint mInCirclePaint;
    /* 内层圆的颜色*/
    private String mInCircleColor = "#D3D3D3";
    private Paint textPaint;
    /* 数值的颜色*/
    private String mTextColor = "#CD5C5C";

    //  View的尺寸大小
    private float mWidth;
    private float mHeight;

    private float xCircle;              //  圆心横坐标
    private float yCircle;              //  圆心纵坐标

    private float mLengthCircle = 40;    //  内层圆与外层圆之间的距离
    private float mInCircleRadius = 300; //  内层圆半径
    private float mSweepAngle = 150;     //  扇形角度

    private RectF arcRecf;              //  扇形对应矩形

    private float maxData = 100;         //  最大数值

    private float currData;              //  当前数值

    public ChartCircle(Context context) {
        this(context, null);
    }

    public ChartCircle(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ChartCircle(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initPaints();
    }

    // 初始化画笔
    private void initPaints() {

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
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        Log.i("ccj", "onLayout");
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        Log.i("ccj", "onMeasure");

        // Size comes from the measured dimensions set by super.onMeasure.
        mWidth = getMeasuredWidth();
        mHeight = getMeasuredHeight();
        xCircle = mWidth / 2;
        yCircle = mHeight / 2;
        // The inner radius is a third of the shorter side: 600x900 gives 200 and an outer radius
        // of 240, which leaves room inside the view.
        if (mWidth > mHeight) {
            mInCircleRadius = mHeight / 3;
        } else {
            mInCircleRadius = mWidth / 3;
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        Log.i("ccj", "onDraw");

        mOutCirclePaint.setColor(Color.parseColor(mOutCircleColor));
        mArcPaint.setColor(Color.parseColor(mArcColor));
        mInCirclePaint.setColor(Color.parseColor(mInCircleColor));
        textPaint.setColor(Color.parseColor(mTextColor));

        canvas.drawCircle(xCircle, yCircle, mInCircleRadius + mLengthCircle, mOutCirclePaint);

        arcRecf.set(xCircle - mInCircleRadius - mLengthCircle, yCircle - mInCircleRadius - mLengthCircle,
                xCircle + mInCircleRadius + mLengthCircle, yCircle + mInCircleRadius + mLengthCircle);
        // Starts at -90 degrees, the top, and sweeps clockwise; useCenter true makes it a pie
        // wedge whose middle the inner circle drawn next covers.
        canvas.drawArc(arcRecf, -90, mSweepAngle, true, mArcPaint);

        canvas.drawCircle(xCircle, yCircle, mInCircleRadius, mInCirclePaint);
        // yCircle is the text baseline, so the digits sit just above the centre.
        canvas.drawText(currData + "", xCircle, yCircle, textPaint);
    }

    public void setMaxData(float data) {
        // Non-positive maximums are ignored, which keeps the divisor in setCurrData positive.
        if (data <= 0) {
            return;
        }
        maxData = data;
    }

    public void setCurrData(float data) {
        currData = data;
        // The angle is computed now from the current maxData, so setMaxData must come first: 50 of
        // 200 gives 90 degrees. Values above the maximum give more than a full turn.
        mSweepAngle = 360 * data / maxData;
    }

    public void refreshChart() {
        // Only schedules a redraw; the new angle from setCurrData takes effect on the next onDraw.
        invalidate();
    }
}
