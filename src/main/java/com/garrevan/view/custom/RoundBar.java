/*
 * Draws a ring-shaped progress bar that the user can drag around its arc. Each draw pass derives
 * the progress sweep from mProgress and paints the background wedge, then the progress wedge, then
 * a filled inner circle that hollows both into a ring, and then the thumb bitmap at the ring's
 * mid-radius. Touch moves become an angle around the view center, which is mapped back to a
 * progress value, reported to the listener and redrawn. The geometry depends on call order: init
 * sets the size and outer radius, and setRadiusMargin and setmThumbSize then derive the other
 * radii from it.
 */
package com.garrevan.view.custom;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.SweepGradient;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

public class RoundBar extends View {
    /**
     * 视图宽度
     */
    private float mWidth;
    /**
     * 视图高度
     */
    private float mHeight;
    /**
     * 内半径
     */
    private float mInRadius = 200f;
    /**
     * 外半径
     */
    private float mOutRadius = 250f;
    /**
     * 滑块的宽度
     */
    private float mThumbWidth = 50f;
    /**
     * 滑块的高度
     */
    private float mThumbHeight = 50f;
    /**
     * 内圆画笔
     */
    private Paint mInPaint;
    /**
     * 外圆画笔
     */
    private Paint mOutPaint;
    /**
     * 内圆范围
     */
    private RectF mInRectF;
    /**
     * 外圆范围
     */
    private RectF mOutRectF;
    /**
     * 内圆背景色
     */
    private String mBgColor = "#ffffff";

    /**
     * 后半圆渐变颜色
     */
    private int[] mBottomColor = {Color.parseColor("#dddddd"),Color.parseColor("#dddddd")};
    /**
     * 前半圆渐变颜色
     */
    private int[] mProgressColor = {Color.parseColor("#e86551"),Color.parseColor("#e86551")};

    /**
     * 总起始角
     */
    private float mStartAngle = -90;
    /**
     * 总扫过的角度
     */
    private float mSweepAngle = 360;
    /**
     * 前半圆扫过的角度
     */
    private float mCurrSweepAngle = 180;
    /**
     * 划片最大值
     */
    private float mMax = 100;
    /**
     * 划片最小值
     */
    private float mMin = 0;
    /**
     * 前进度
     */
    private float mProgress = 0;
    /**
     * 滑块
     */
    private Bitmap thumbImg;
    /**
     * 滑块坐标
     */
    private RectF thumbRecf;
    /**
     * 滑块坐标
     */
    private float progressX,progressY;
    /**
     * 用于绑定监听
     */
    private OnRoundBarChangeListener roundBarListener;
    /**
     * 是否可滑动
     */
    private boolean isTouchable = true;

    /**
     * The other two constructors chain into this one, so initObj runs on every path and the paints
     * and rects exist before onDraw.
     */
    public RoundBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context,attrs,defStyleAttr);
        initObj();
    }

    public RoundBar(Context context){
        this(context,null);
    }

    public RoundBar(Context context,AttributeSet attrs){
        this(context,attrs,0);
    }

    /**
     * Creates the paints and reusable rects once, so each draw pass only updates them.
     */
    private void initObj() {
        mInPaint = new Paint();//初始化画笔
        mInPaint.setAntiAlias(true);
        mOutPaint = new Paint();//初始化画笔
        mOutPaint.setAntiAlias(true);
        mProgressPaint = new Paint();//初始化画笔
        mProgressPaint.setAntiAlias(true);
        mInRectF =  new RectF();
        mOutRectF =  new RectF();
        thumbRecf =  new RectF();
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
        // Must run before the arcs and the thumb, which both read mCurrSweepAngle; it also
        // overwrites any value set through setmCurrSweepAngle.
        calData();//处理数据
        //绘制背景
        drawOutCircle(canvas);
        // Wedges are drawn with useCenter true, so the inner circle drawn after them turns the
        // pies into a ring, and the thumb comes last so it sits on top.
        drawProgress(canvas);
        //绘制内圆
        drawInCircle(canvas);
        drawThumb(canvas);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Returning false leaves the event unconsumed, so no callbacks fire and the progress stays
        // as it is.
        if(!isTouchable) return false;
        float x = event.getX();
        float y = event.getY();
        // The hit zone runs from a third of the inner radius to 10 pixels past the outer radius;
        // with radii 200 and 250, any touch 66.7 to 260 pixels from the center counts.
        boolean isOnCircle = isTouchOnCircle(mWidth/2,mHeight/2,x,y,mInRadius/3,mOutRadius + 10);//判断是否点在环上
        switch(event.getAction()){
            case MotionEvent.ACTION_DOWN:
                // The reported angle is |(progress-min)/(max-min)|*sweep, the same formula calData uses;
                // progress 25 with the defaults gives 90°.
                if(roundBarListener!=null) roundBarListener.onStartTrackingTouch(this,mProgress,Math.abs((mProgress - mMin)/(mMax-mMin))*mSweepAngle);
                break;
            case MotionEvent.ACTION_MOVE:
                if(!isOnCircle){
                    return true;
                }else{
                    float angle = getAngleByXY(mWidth/2,mHeight/2,x,y);//判断坐标所对应的角度
                    // tmp normalizes the start angle into 0..360, so -90 becomes 270; a move whose
                    // clockwise offset from the start exceeds the sweep returns false before the
                    // progress changes, and with a 360 sweep no angle is rejected.
                    float tmp = (mStartAngle % 360);
                    if(tmp < 0){
                        tmp += 360;
                        if((angle - tmp + 360) % 360 > mSweepAngle) return false;
                    }else{
                        if((angle - tmp + 360) % 360 > mSweepAngle) return false;
                    }
                    // Maps the clockwise offset from the start to a fraction of the sweep scaled
                    // into min..max; with start -90, sweep 360 and range 0..100, a touch right of
                    // center (angle 0) gives (0+360-270)%360 = 90, so progress 25.
                    if(mStartAngle < 0){
                        tmp = (mStartAngle%360) + 360;
                        if(tmp%360 > angle - 360) {
                            mProgress = mMin + Math.abs(((angle + 360 - tmp) % 360)/mSweepAngle*(mMax - mMin));
                        }else{
                            mProgress = mMin + Math.abs(((angle - tmp) % 360)/mSweepAngle*(mMax - mMin));
                        }
                    }else{
                        // Angles below a non-negative start wrap by 360; with start 135 and sweep
                        // 270, angle 45 gives offset 270 (the maximum) and angle 180 gives 45,
                        // about 16.7 on 0..100.
                        if(mStartAngle%360 > angle) {
                            mProgress = mMin + Math.abs(((angle + 360 - mStartAngle) % 360)/mSweepAngle*(mMax - mMin));
                        }else{
                            mProgress = mMin + Math.abs(((angle - mStartAngle) % 360)/mSweepAngle*(mMax - mMin));
                        }
                    }
                }
                // mMax must differ from mMin, or this line and calData divide by zero.
                if(roundBarListener!=null) roundBarListener.onProgressChanged(this,mProgress,Math.abs((mProgress - mMin)/(mMax-mMin))*mSweepAngle);
                invalidate();//重绘
                break;
            case MotionEvent.ACTION_UP:
                // Reports the last progress without recomputing it; the Down branch likewise
                // reports the current value even when the touch is outside the ring.
                if(roundBarListener!=null) roundBarListener.onStopTrackingTouch(this,mProgress,Math.abs((mProgress - mMin)/(mMax-mMin))*mSweepAngle);
                break;
        }
        return true;
    }

    /**
     * 初始化视图尺寸并计算外半径
     * @param mWidth 视图宽度
     * @param mHeight 视图高度
     */
    public void init(float mWidth, float mHeight){
        this.mWidth = mWidth;
        this.mHeight = mHeight;
        // The outer radius becomes half the smaller side, so a 600x400 view gets 200; until this
        // is called mWidth and mHeight are 0, which puts the center at the top-left corner.
        if(this.mWidth>this.mHeight){
            mOutRadius = this.mHeight/2;
        }else{
            mOutRadius = this.mWidth/2;
        }
    }

    /*处理数据*/
    private void calData(){
        // Progress below min clamps to a sweep of 0; progress 50 on 0..100 with a 360 sweep gives
        // 180.
        mCurrSweepAngle = Math.abs(Math.max(mProgress - mMin, 0) / (mMax - mMin)) * mSweepAngle;
    }

    /*绘制外背景*/
    private void drawOutCircle(Canvas canvas){
        mOutRectF.set(mWidth/2 - mOutRadius, mHeight/2 - mOutRadius, mWidth/2 +mOutRadius, mHeight/2 + mOutRadius);
        // With null positions the colors spread evenly around the full circle from 3 o'clock, not
        // just over the drawn arc; the two equal defaults give a solid fill.
        SweepGradient mSweepGradient = new SweepGradient(mWidth/2, mHeight/2, mBottomColor, null);
        mOutPaint.setShader(mSweepGradient);
        canvas.drawArc(mOutRectF,mStartAngle, mSweepAngle,true,mOutPaint);
    }
    /**
     * Paint for the progress wedge, created in initObj along with the other paints.
     */
    private Paint mProgressPaint;
    /**
     * 前半圆绘制
     * @param canvas
     */
    private void drawProgress(Canvas canvas){
        mOutRectF.set(mWidth/2 - mOutRadius, mHeight/2 - mOutRadius, mWidth/2 +mOutRadius, mHeight/2 + mOutRadius);
        SweepGradient mProgressPaintGradient = new SweepGradient(mWidth/2, mHeight/2, mProgressColor, null);
        mProgressPaint.setShader(mProgressPaintGradient);
        // Shares the rect and the start angle with the background, so the progress wedge covers
        // its leading portion.
        canvas.drawArc(mOutRectF, mStartAngle, mCurrSweepAngle, true, mProgressPaint);
    }

    /*绘制内圈背景*/
    private void drawInCircle(Canvas canvas){
        mInRectF.set(mWidth/2 - mInRadius, mHeight/2 - mInRadius, mWidth/2 +mInRadius, mHeight/2 + mInRadius);
        // Color.parseColor throws IllegalArgumentException on an unparsable string, so a bad value
        // from setmBgColor fails at draw time.
        mInPaint.setColor(Color.parseColor(mBgColor));
        canvas.drawCircle(mWidth / 2, mHeight / 2, mInRadius, mInPaint);
    }

    /*绘制滑块*/
    private void drawThumb(Canvas canvas) {
        if (null != thumbImg) {//以bitmap的中心作为滑块位置的中心，然后计算bitmap的绘制范围
            // Centers the thumb on the ring's mid-radius at the end of the progress sweep; with
            // radii 200 and 250 and progress 25 from -90, it lands 225 pixels right of center, and
            // the bitmap is scaled into the thumb size.
            progressX = getXOnCircle(mWidth/2, mHeight/2, mInRadius + (mOutRadius - mInRadius)/2, (mStartAngle + mCurrSweepAngle) % 360);
            progressY = getYOnCircle(mWidth/2, mHeight/2, mInRadius + (mOutRadius - mInRadius)/2, (mStartAngle + mCurrSweepAngle) % 360);
            thumbRecf.set(progressX - mThumbWidth/2, progressY - mThumbHeight/2, progressX + mThumbWidth/2, progressY + mThumbHeight/2);
            canvas.drawBitmap(thumbImg,null, thumbRecf, null);
        }
    }

    /**
     * The setters other than setProgress don't invalidate, so call this after them.
     */
    public void refreshView(){
        invalidate();
    }

    public float getProgress(){
        return mProgress;
    }

    public void setOnRoundBarChangeListener(OnRoundBarChangeListener listener){
        roundBarListener = listener;
    }

    /**
     * 判断点击坐标是否在环内
     * @param mcX 中心坐标x
     * @param mcY 中心坐标y
     * @param x 点坐标x
     * @param y 点坐标y
     * @param mInRadius 内半径
     * @param mOutRadius 外半径
     */
    private boolean isTouchOnCircle(float mcX,float mcY,float x,float y, float mInRadius, float mOutRadius) {
        double radius = Math.sqrt(Math.pow((x - mcX), 2) + Math.pow((y - mcY), 2));
        if ((radius >= mInRadius) && (radius <= mOutRadius)) {
            return true;
        }
        return false;
    }

    /**
     * 根据角度计算在圆上点的X坐标
     * @param mcX 中心坐标x
     * @param mcY 中心坐标y
     * @param radius 半径
     * @param cirAngle 角度
     */
    private float getXOnCircle(float mcX,float mcY, float radius, float cirAngle) {
        // Angles are in degrees, clockwise from 3 o'clock because screen y grows downward, which
        // matches Canvas.drawArc and getAngleByXY.
        return (float) (mcX + radius * Math.cos(cirAngle * Math.PI / 180));
    }

    /**
     * 根据角度计算在圆上点的Y坐标
     * @param mcX 中心坐标x
     * @param mcY 中心坐标y
     * @param radius 半径
     * @param cirAngle 角度
     */
    private float getYOnCircle(float mcX,float mcY, float radius, float cirAngle) {
        return (float) (mcY + radius * Math.sin(cirAngle * Math.PI / 180));
    }

    /**
     * 根据坐标判断在圆上的角度
     * @param mcX 中心坐标x
     * @param mcY 中心坐标y
     * @param x 点坐标x
     * @param y 点坐标y
     */

    private float getAngleByXY(float mcX,float mcY, float x, float y){
        // The signs of the offsets pick the quadrant, and the result lies in 0..360; a point
        // straight below the center gives atan(+infinity) = 90, straight above gives 270, and
        // straight left gives 180.
        float tmpAngle = 0f;
        if(x - mcX >= 0 && y - mcY >= 0) tmpAngle = (float) ((Math.atan((y - mcY)/(x - mcX))*180)/Math.PI);
        if(x - mcX < 0 && y - mcY >= 0) tmpAngle = (float) (180 - (Math.atan((y - mcY)/(mcX - x))*180)/Math.PI);
        if(x - mcX < 0 && y - mcY < 0) tmpAngle = (float) (180 + (Math.atan((y - mcY)/(x - mcX))*180)/Math.PI);
        if(x - mcX >= 0 && y - mcY < 0) tmpAngle = (float) (360 - (Math.atan((mcY - y)/(x - mcX))*180)/Math.PI);
        return tmpAngle;
    }

    /**
     * 设置半径差值
     * @param radiusMargin
     */
    public void setRadiusMargin(float radiusMargin){
        // Reads the current mOutRadius, so call it after init; a margin of 50 on an outer radius
        // of 200 gives an inner radius of 150.
        mInRadius = mOutRadius - radiusMargin;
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

    public void setProgress(float mProgress){
        // Values outside min..max are dropped with no redraw and no callback.
        if(mProgress >= mMin && mProgress <= mMax) {
            this.mProgress = mProgress;
            invalidate();//重绘
        }
    }

    public void setmThumbSize(float mThumbWidth, float mThumbHeight) {
        this.mThumbWidth = mThumbWidth;
        this.mThumbHeight = mThumbHeight;
        // Both radii shrink by half the larger thumb side, so a 60x40 thumb takes 30 off each;
        // each call subtracts again.
        if(mThumbWidth > mThumbHeight){
            mOutRadius = mOutRadius - mThumbWidth/2;
            mInRadius = mInRadius - mThumbWidth/2;
        }else{
            mOutRadius = mOutRadius - mThumbHeight/2;
            mInRadius = mInRadius - mThumbHeight/2;
        }
    }

    public void setThumbImg(Drawable image) {
        if(null != image){
            // Only a BitmapDrawable works here, and other types throw ClassCastException; null
            // keeps the previous image, and with no image no thumb is drawn.
            thumbImg = ((BitmapDrawable)image).getBitmap();
        }
    }

    public void setTouchable(boolean isTouchable){
        this.isTouchable = isTouchable;
    }
    /**
     * 拖动的回调接口
     */
    public interface OnRoundBarChangeListener {

        /**
         * 当拖动条的滑块位置发生改变时触发该方法,在快速滑动按钮时,该方法也会被频繁调用
         * @param view 圆弧拖动条
         * @param progress
         *            当前进度
         * @param sweepAngle
         *            扫过的角度
         */
        void onProgressChanged(RoundBar view, float progress, float sweepAngle);

        /**
         * 会在拖动条的滑块刚开始拖动时,被调用
         * @param view  圆弧拖动条
         * @param progress
         *            当前进度
         * @param sweepAngle
         *            扫过的角度
         */
        void onStartTrackingTouch(RoundBar view, float progress, float sweepAngle);

        /**
         * 会在拖动条的滑块停止拖动时,被调用
         * @param view  圆弧拖动条
         * @param progress
         *            当前进度
         * @param sweepAngle
         *            扫过的角度
         */
        void onStopTrackingTouch(RoundBar view, float progress, float sweepAngle);
    }
}
