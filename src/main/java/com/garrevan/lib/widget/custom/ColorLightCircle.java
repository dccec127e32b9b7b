/*
 * Draws a colour ring filled with a sweep gradient around the view's centre and lets the user drag
 * a white thumb around it to pick a colour. A touch is handled only inside a band from a third of
 * the radius out to the ring's outer edge. A move turns the touch into an angle, places the thumb
 * on the ring at that angle, picks one of the gradient's stop colours and reports it to the
 * listener. A lift reports the last pick as done. Every touch event is consumed.
 */
package com.garrevan.lib.widget.custom;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.SweepGradient;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

public class ColorLightCircle extends View {

    private Paint mPaint;
    private float mWidth;
    private float mHeight;
    /**
     * These are the gradient stops; the picker returns one of these entries, not the blended
     * colour shown between them.
     */
    private int[] mCircleColors;
    private int[] mThumbColors;
    private float mRadius = 210;
    private int mCircleWidth = 30;
    private Paint mThumbPaint;
    private RectF mRectF;
    private float mXLocation;
    /**
     * Thumb centre in view coordinates, on the ring at the angle of the last move.
     */
    private float mYlocation;
    private float mThumbRadius = 15;
    private int mThumbWidth = 10;
    private boolean isThumbOn = false;
    /**
     * The last picked colour; it stays 0 until the first move, so an early lift reports 0.
     */
    private int mColor;

    private OnColorChangedListener mListener;

    public ColorLightCircle(Context context) {
        this(context, null);
    }

    public ColorLightCircle(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ColorLightCircle(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initPaints();
    }

    /**
     * 初始化外环颜色
     */
    private void initPaints() {
        // The first and last entries match, so the sweep has no seam where it wraps at 0 degrees.
        mCircleColors = new int[]{0xffff0000, 0xffff00ff, 0xff0000ff, 0xff00ffff, 0xff00ff00, 0xffffff00,0xffff0000};//颜色数组
        // Centred at the origin because onDraw translates the canvas to the view centre before
        // drawing the ring.
        Shader mShader = new SweepGradient(0, 0, mCircleColors, null);
        mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mPaint.setShader(mShader);
        mPaint.setStyle(Paint.Style.STROKE);
        // Ring bounds around the origin; setmRadius keeps these in step with the radius.
        mRectF = new RectF(-mRadius, -mRadius, mRadius, mRadius);
        mThumbColors = new int[]{Color.WHITE, Color.WHITE, Color.WHITE, Color.WHITE, Color.WHITE, Color.WHITE, Color.WHITE};
        Shader mThumbShader = new SweepGradient(0, 0, mThumbColors, null);
        mThumbPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mThumbPaint.setShader(mThumbShader);
        mThumbPaint.setStyle(Paint.Style.STROKE);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Size comes from the measured dimensions, so any layout size gives the real view size.
        mWidth = getMeasuredWidth();
        mHeight = getMeasuredHeight();
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        //设置外环宽度
        mPaint.setStrokeWidth(mCircleWidth);
        // Moves the origin to the centre for the ring, then moves it back so the thumb is drawn in
        // view coordinates.
        canvas.translate(mWidth / 2,mHeight / 2);
        canvas.drawOval(mRectF, mPaint);
        canvas.translate(-mWidth / 2,-mHeight / 2);
        mThumbPaint.setStrokeWidth(mThumbWidth);
        // The thumb stays hidden until the first move inside the band.
        if (isThumbOn) {
            canvas.drawCircle(mXLocation, mYlocation, mThumbRadius, mThumbPaint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float x = event.getX();
        float y = event.getY();

        //坐圖的定位圓心
        float center_x = mWidth / 2;
        float center_y = mHeight / 2;

        //滑動的範圍
        float radiusMin = mRadius / 3;
        float radiusMax = mRadius + mCircleWidth/2;

        // Touches outside the band are swallowed, so a lift outside it never calls colorDone. With
        // radius 210 and ring width 30 the band runs from 70 to 225 px from the centre.
        if (!isTouchOnCircle(center_x, center_y, x, y, radiusMin, radiusMax)) {
            return true;
        }
        // ACTION_DOWN has no case, so the thumb first appears on a move.
        switch (event.getAction()) {
            case MotionEvent.ACTION_MOVE: {
                float angle = getAngleByXY(mWidth / 2, mHeight / 2, x, y);
                mXLocation = getXOnCircle(mWidth / 2, mHeight / 2, mRadius, angle);
                mYlocation = getYOnCircle(mWidth / 2, mHeight / 2, mRadius, angle);
                isThumbOn = true;
                // The angle runs clockwise on screen from the right, like the sweep. With 7 stops,
                // an angle of 100 gives (int)(700/360) = 1; angles stay below 360, so the index
                // stays in 0..6.
                int index = (int) (mCircleColors.length * angle / 360);
                mColor = mCircleColors[index];
                if (mListener != null) {
                    mListener.colorChanged(mColor);
                }
                invalidate();
                break;
            }
            case MotionEvent.ACTION_UP: {
                if (mListener != null) {
                    mListener.colorDone(mColor);
                }
                break;
            }
        }
        return true;
    }


    public void refreshView() {
        invalidate();
    }




    /**
     * 手指位于坐标x,y的点
     * 校验是否在圆心坐标为x1,y1、半径介于minR与maxR之间的圆环内
     */
    private boolean isTouchOnCircle(float x1, float y1, float x, float y, float minR, float maxR) {
        //判断 点(x,y) 到 (x1,y1)的距离是否在minR与maxR之间
        double sqrt = Math.sqrt(Math.pow((x - x1), 2) + Math.pow((y - y1), 2));
        if(sqrt >= minR && sqrt <= maxR){
            return true;
        }else {
            return false;
        }
    }

    /**
     * 根据圆点与任意点算出夹角
     */
    private float getAngleByXY(float x1, float y1, float x, float y) {
        // Returns degrees in [0, 360) from the positive x axis, with one branch per quadrant;
        // because screen y points down, the angle grows clockwise. Straight below the centre, x -
        // x1 is 0 and the float division gives +Infinity, so atan yields 90. At the centre itself
        // the result is NaN, but that point lies outside the touch band.
        float result = 0f;

        if (x - x1 >= 0 && y - y1 >= 0) {
            result = (float) (Math.atan((y - y1) / (x - x1)) * 180 / Math.PI);
        } else if (x - x1 < 0 && y - y1 >= 0) {
            result = (float) (180 - Math.atan((y - y1) / (x1 - x)) * 180 / Math.PI);
        } else if (x - x1 < 0 && y - y1 < 0) {
            result = (float) (Math.atan((y - y1) / (x - x1)) * 180 / Math.PI + 180);
        } else if (x - x1 >= 0 && y - y1 < 0) {
            result = (float) (360 - Math.atan((y1 - y) / (x - x1)) * 180 / Math.PI);
        }

        return result;
    }

    /**
     * 根据角度算出圆上一点的X轴坐标值
     */
    private float getXOnCircle(float x1, float y1, float r, float angle) {
        float result = 0f;
        // Converts polar to screen coordinates with the angle in degrees; the sine term in
        // getYOnCircle adds downward, matching the angle's direction.
        result = (float) (x1 + r * Math.cos(Math.PI * angle / 180));
        return result;
    }

    /**
     * 根据角度算出圆上一点的Y轴坐标值
     */
    private float getYOnCircle(float x1, float y1, float r, float angle) {
        float result = 0f;
        result = (float) (y1 + r * Math.sin(Math.PI * angle / 180));
        return result;
    }

    /**
     * A new radius updates the oval rect as well as the touch range and thumb position.
     */
    public void setmRadius(float mRadius) {
        this.mRadius = mRadius;
        // Nothing is redrawn here; refreshView or the next move shows the new size.
        mRectF.set(-mRadius, -mRadius, mRadius, mRadius);
    }

    public void setmCircleWidth(int mCircleWidth) {
        // onDraw reads this for the stroke width and onTouchEvent for the band's outer edge; the
        // halving is integer, so 31 gives 15.
        this.mCircleWidth = mCircleWidth;
    }

    public void setmThumbRadius(float mThumbRadius) {
        this.mThumbRadius = mThumbRadius;
    }

    public interface OnColorChangedListener {
        void colorChanged(int color);
        void colorDone(int color);
    }

    public void setmListener(OnColorChangedListener mListener) {
        // A null listener turns both callbacks off.
        this.mListener = mListener;
    }
}
