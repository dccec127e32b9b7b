/*
 * Draws a circle that grows from the view centre. refreshView starts a background thread that
 * steps the radius and color through mColorArray, posting after each step to a Handler that
 * invalidates the view. onMeasure fixes the centre and the largest radius, which is half the
 * view's diagonal, and drawCircle paints only while isShow is set.
 */
package com.garrevan.view.custom;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.View;

public class FlashView extends View {
    private float mWidth, mHeight;
    /**
     * Message code posted by the stepping thread, and also the minimum length accepted for the
     * color array.
     */
    private final static int COUNT = 1;
    private int mPerTime = 200;//同种颜色的延迟时间
    private float mMaxRadius;//从中心到四个角的最大距离
    private float mXCircle;//圆的中心
    private float mYCircle;
    private float mRadius;//圆半径
    private String[] mColorArray = {"#008000", "#00CED1", "#A52A2A"};//圆环颜色的数组
    private Paint mPaint;
    private boolean isShow = false;
    private int mAlph = 50;

    /**
     * Created when the view is built, so invalidate runs on that thread's looper.
     */
    Handler handler = new Handler() {
        public void dispatchMessage(Message msg) {
            super.dispatchMessage(msg);
            switch (msg.what) {
                case COUNT:
                    invalidate();
                    break;
            }
        }

        ;
    };

    public FlashView(Context context) {
        this(context, null);
    }

    public FlashView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public FlashView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initPaints();
    }

    private void initPaints() {
        mPaint = new Paint();
        mPaint.setAntiAlias(true);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Takes the sizes from the measure specs rather than from the measured size.
        mWidth = MeasureSpec.getSize(widthMeasureSpec);
        mHeight = MeasureSpec.getSize(heightMeasureSpec);
        mXCircle = mWidth / 2;
        mYCircle = mHeight / 2;
        // For example, 300 by 400 gives offsets of 150 and 200 from the centre, so the largest
        // radius is 250 and reaches the corners.
        mMaxRadius = (float) Math.sqrt(Math.pow(mWidth / 2, 2) + Math.pow(mHeight / 2, 2));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        drawCircle(canvas);
    }

    //按当前半径和颜色画圆，半径和颜色由refreshView中的线程逐个更新
    private void drawCircle(Canvas canvas) {
        if (!isShow)
            return;
        // Set on each draw after setColor, so it replaces each color's own alpha; the 0 to 100
        // limit in setmAlph keeps it in the lower part of Paint's 0 to 255 range.
        mPaint.setAlpha(mAlph);
        canvas.drawCircle(mXCircle, mYCircle, mRadius, mPaint);
    }

    /**
     * When isShow is false this only invalidates, so drawCircle returns early and nothing is
     * painted.
     */
    public void refreshView() {
        if (isShow) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    for (int i = 0; i < mColorArray.length; i++) {
                        // With three colors the radius goes to one third, two thirds and then the
                        // full maximum.
                        mRadius = ((i + 1)) * mMaxRadius / mColorArray.length;//画圆
                        mPaint.setColor(Color.parseColor(mColorArray[i]));//选择颜色
                        // Drawing happens on the handler's thread; this thread only sets the
                        // values and waits mPerTime ms between steps.
                        handler.sendEmptyMessage(COUNT);
                        try {
                            Thread.sleep(mPerTime);//等一下
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }).start();
        } else
            invalidate();
    }

    public void setmColorArray(String[] colorArray) {
        // Rejects null and empty arrays; each entry must be a string that Color.parseColor
        // accepts, or the stepping thread throws.
        if (colorArray == null || colorArray.length < COUNT)
            return;
        this.mColorArray = colorArray;
    }

    public void setmPerTime(int mPerTime) {
        this.mPerTime = mPerTime;
    }

    /**
     * Takes effect on the next refreshView or redraw.
     */
    public void setShow(boolean isShow) {
        this.isShow = isShow;
    }

    public void setmAlph(int mAlph) {
        if (mAlph < 0 || mAlph > 100)
            return;
        this.mAlph = mAlph;
    }
}
