/*
 * Draws a ring filled with a sweep gradient centred in the view and lets the user drag a thumb
 * around it to pick a color. onMeasure records the view size. onDraw moves the canvas origin to
 * the centre to stroke the ring, then moves it back to draw the thumb in view coordinates.
 * onTouchEvent turns each move inside a touch band into an angle, a thumb position on the ring and
 * a color. The picked color goes to the listener on every such move and again when the finger
 * lifts on the ring.
 */
package com.garrevan.view.custom;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.SweepGradient;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

public class ColorLightCircle extends View {

    /**
     * Measured size; drawing and touch handling both use half of these values as the centre.
     */
    private float mWidth, mHeight;
    private Paint mPaint, mThumbPaint;
    /**
     * Ring radius in pixels, measured from the view centre to the middle of the stroke.
     */
    private float mRadius = 210f;

    /**
     * Stops of the ring's gradient, spread evenly around the circle; touch handling also indexes
     * this array directly to pick the reported color.
     */
    private int[] mCircleColors;
    private int mCircleWidth = 30;

    private RectF mRectF;

    private float mXLocation;//圆点坐标轴
    private float mYlocation;
    private float mThumbRadius = 15f;// 圆点半径

    /**
     * Last picked color; it stays 0 until a move inside the band sets it, and colorDone reports
     * that 0 if the finger lifts without such a move.
     */
    private int mColor;

    private int[] mThumbColors;//圆点颜色
    private int mThumbWidth = 10;// 圆点宽度

    private boolean isThumbOn = false;// 圆点是否亮起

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

    private void initPaints() {
        mCircleColors = new int[]{0xFFFF0000, 0xFFFF00FF, 0xFF0000FF, 0xFF00FFFF, 0xFF00FF00, 0xFFFFFF00, 0xFFFF0000};
        // The gradient is centred at the origin, so it lines up with the ring only because onDraw
        // first moves the canvas origin to the view centre.
        SweepGradient mSweepGradient = new SweepGradient(0f, 0f, mCircleColors, null);
        mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mPaint.setShader(mSweepGradient);
        mPaint.setStyle(Paint.Style.STROKE);
        // Built from the radius at construction time; setmRadius updates it afterwards.
        mRectF = new RectF(-mRadius, -mRadius, mRadius, mRadius);

        // Every stop of the thumb gradient is the same value, so the thumb is drawn in one flat
        // color.
        mThumbColors = new int[]{0xFFFFFFFF, 0xFFFFFFFF, 0xFFFFFFFF, 0xFFFFFFFF, 0xFFFFFFFF, 0xFFFFFFFF, 0xFFFFFFFF};
        SweepGradient mThumbSweepGradient = new SweepGradient(0f, 0f, mThumbColors, null);
        mThumbPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mThumbPaint.setShader(mThumbSweepGradient);
        mThumbPaint.setStyle(Paint.Style.STROKE);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Uses the measured size, so the centre is right whether width and height are fixed
        // values, match_parent or wrap_content.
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

        // Paint Circle Color
        mPaint.setStrokeWidth(mCircleWidth);
        // With the origin at the centre, mRectF, which is symmetric around zero, and the gradient
        // both centre on the view.
        canvas.translate(mWidth / 2, mHeight / 2);
        canvas.drawOval(mRectF, mPaint);

        // Paint Thumb Color
        canvas.translate(-mWidth / 2, -mHeight / 2);
        // The translation just above is undone because the thumb coordinates from onTouchEvent are
        // view coordinates, not centre-relative.
        mThumbPaint.setStrokeWidth(mThumbWidth);
        if (isThumbOn) {
            canvas.drawCircle(mXLocation, mYlocation, mThumbRadius, mThumbPaint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float mGoalX = event.getX();
        float mGoalY = event.getY();
        // The touch band runs from a third of the radius out to the outer edge of the stroke; with
        // the defaults that is 70 to 225 pixels (210 + 30 / 2) from the centre.
        boolean isOnCicle = isTouchOnCircle(mWidth / 2, mHeight / 2, mGoalX, mGoalY,
                mRadius / 3, mRadius + mCircleWidth / 2);
        switch (event.getAction()) {

            // A press alone does nothing; only moves update the thumb and color.
            case MotionEvent.ACTION_DOWN:
                break;

            case MotionEvent.ACTION_MOVE: {
                if (isOnCicle) {
                    float mRadian = getAngleByXY(mWidth / 2, mHeight / 2, mGoalX, mGoalY);
                    // Whatever the finger's distance from the centre, the thumb is snapped onto
                    // the ring at the finger's angle.
                    mXLocation = getXOnCircle(mWidth / 2, mHeight / 2, mRadius, mRadian);
                    mYlocation = getYOnCircle(mWidth / 2, mHeight / 2, mRadius, mRadian);
                    // The color picked below is a discrete array entry, not the blended gradient
                    // color: at 90 degrees, 90 * 7 / 360 = 1.75, which truncates to index 1.
                    isThumbOn = true;
                    // 获取颜色
                    mColor = mCircleColors[(int) (mRadian * mCircleColors.length / 360)];
                    if (mListener != null) {
                        mListener.colorChanged(mColor);
                    }
                    invalidate();
                } else {
                    // Outside the band the event is still consumed so the gesture keeps arriving,
                    // but the thumb and color stay as they were.
                    return true;
                }
            }
            break;

            case MotionEvent.ACTION_UP:
                // colorDone fires only if the lift point is inside the band, and it reports the
                // color from the last move that was inside it.
                if (isOnCicle) {
                    if (mListener != null)
                        mListener.colorDone(mColor);
                }
                break;

        }
        return true;
    }

    public void refreshView() {
        invalidate();
    }

    // 触摸点是否在内外两圆之间
    private boolean isTouchOnCircle(float oX, float oY, float pX, float pY, float innerRadius, float mOutRadius) {
        // Euclidean distance of the touch point from the centre.
        double mDistance = Math.sqrt(Math.pow((pX - oX), 2) + Math.pow((pY - oY), 2));
        return mDistance >= innerRadius && mDistance <= mOutRadius;
    }

    // 触摸角度
    private float getAngleByXY(float oX, float oY, float pX, float pY) {
        // Returns degrees from 0 up to 360, going clockwise on screen from the positive x axis
        // because y grows downward; each quadrant has its own branch to map atan's -90 to 90 range
        // onto the right half-turn. A point straight below the centre takes the first branch with
        // atan(+infinity) = 90, and a point with dx = 1, dy = -1 takes the last branch, giving 360
        // - 45 = 315.
        float mAngle = 0f;
        if (pX >= oX && pY - oY >= 0) {
            mAngle = (float) (Math.atan((pY - oY) / (pX - oX)) * 180 / Math.PI);
        } else if (pX < oX && pY - oY >= 0) {
            mAngle = (float) (180 - Math.atan((pY - oY) / (oX - pX)) * 180 / Math.PI);
        } else if (pX < oX && pY - oY < 0) {
            mAngle = (float) (Math.atan((pY - oY) / (pX - oX)) * 180 / Math.PI + 180);
        } else if (pX >= oX && pY - oY < 0) {
            mAngle = (float) (360 - Math.atan((oY - pY) / (pX - oX)) * 180 / Math.PI);
        }
        return mAngle;
    }

    // 圆上点X坐标
    private float getXOnCircle(float oX, float oY, float r, float angle) {
        float mX;
        // Inverse of getAngleByXY: it converts degrees to radians and offsets from the centre, so
        // angle 90 with r 210 gives a point 210 pixels below the centre.
        mX = (float) (oX + r * Math.cos((Math.PI * angle) / 180));
        return mX;
    }

    // 圆上点Y坐标
    private float getYOnCircle(float oX, float oY, float r, float angle) {
        float mY;
        mY = (float) (oY + r * Math.sin((Math.PI * angle) / 180));
        return mY;
    }

    /**
     * colorChanged fires on each move inside the band; colorDone fires when the finger lifts
     * inside it.
     */
    public interface OnColorChangedListener {

        void colorChanged(int color);

        void colorDone(int color);
    }

    /**
     * Also resizes mRectF so the drawn ring matches the new radius, and the touch band follows
     * through mRadius; call refreshView to redraw.
     */
    public void setmRadius(float mRadius) {
        this.mRadius = mRadius;
        mRectF.set(-mRadius, -mRadius, mRadius, mRadius);
    }

    /**
     * Changes both the stroke width and the outer edge of the touch band; the change shows on the
     * next draw.
     */
    public void setmCircleWidth(int mCircleWidth) {
        this.mCircleWidth = mCircleWidth;
    }

    public void setmThumbRadius(float mThumbRadius) {
        this.mThumbRadius = mThumbRadius;
    }

    public void setmListener(OnColorChangedListener mListener) {
        this.mListener = mListener;
    }

}
