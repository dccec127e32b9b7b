/*
 * Draws a circular gauge: radial tick marks spaced along an arc that starts at mStartAngle and
 * runs clockwise for mSweepAngle degrees. Ticks up to the current value are tinted with a gradient
 * built from a comma-separated color list, and a value label and an optional rotated thumb bitmap
 * mark the current position. onMeasure derives the centre, radius, start point A and label metrics
 * that onDraw and the touch math share. Touches are turned into a clockwise angle from A, then
 * into a value between mMin and mMax, and reported to the listener. Most setters only store
 * values, so refreshView is needed to redraw.
 */
package com.garrevan.view.custom;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.garrevan.base.util.Log;

import java.util.ArrayList;
import java.util.List;

public class CircleControlBarWithScale extends View {
    String TAG = CircleControlBarWithScale.class.getSimpleName();
    /**
     * Inset in pixels from the edge of the largest centred circle to the outer end of every tick.
     */
    private float mMargin = 80;
    private float mWidth;
    private float mHeight;
    /**
     * Radial length of each tick, measured inward from its outer end.
     */
    private float mProgressWidth = 50;
    private float mOutArcWidth = 75;
    private float mRenderArcWidth = 90;
    /**
     * Comma-separated "#RRGGBB" colors read by initPaintColor. One entry tints every tick the
     * same, and more entries give segments that fade from each color to the next.
     */
    private String mOnColor = "#ff0000,#6699ff,#00ff33";
    /**
     * Relative weights of the gradient segments, one per pair of adjacent colors. Any other count
     * makes all segments equal.
     */
    private float[] colorPercent = new float[]{1f};
    private String mOffColor = "#ffffff";
    private int mBackColor = Color.parseColor("#ffffff");
    private String mOutArcColor = "#ffffff";
    private String mRenderArcColor = "#86FFFFFF";
    /**
     * Degrees with 0 at three o'clock, growing clockwise on screen because y grows downward. 135
     * is lower-left, and a 270 sweep ends at 405, the lower-right.
     */
    private int mStartAngle = 135;
    private int mSweepAngle = 270;
    /**
     * Degrees between neighbouring ticks. mPerWidth below is each tick's stroke width.
     */
    private int mPerAngle = 3;
    private float mPerWidth = 8;
    private float mMax = 90;
    private float mMin = 20;
    private int mData = 60;
    private boolean showProgress = true;
    private boolean showBackground = false;
    private String startColor = "#ffffff";
    private String endColor = "#ff0000";
    private boolean touchable = true;
    private Paint mBackPaint;
    private Paint mOnPaint;
    private Paint mOffPaint;

    private float mOutRadius;
    private float mXCircle;
    private float mYCircle;

    private RectF mBackRecF;
    private Bitmap mBackBitmap;
    /**
     * Per-tick colors for the tinted ticks, index-aligned across the three lists and rebuilt by
     * initPaintColor on each draw.
     */
    private List<Integer> redArray;
    private List<Integer> greenArray;
    private List<Integer> blueArray;
    private Bitmap mThumbBitmap;
    private float thumbWidth = 70;
    private float thumbHeight = 70;
    private RectF mThumbRecF;
    private Paint mTextPaint;
    private Rect mRectText;
        private float mTextMargin = 40;
    private String textColor = "#000000";
    private float textSize = 40;
    /**
     * O is the view centre, and A is the point at mStartAngle on the tick circle of radius OA.
     * calcAngle measures touches clockwise from A.
     */
    float OA, Ox, Oy, Ax, Ay;
    String unit;
    int textWidth;
    float textHeight;
    /**
     * Radius of the circle on which the value label is anchored, mTextMargin outside the outer
     * ends of the ticks.
     */
    float textCircleRidus;
    boolean isUnderLine;

    Matrix mThumbMatrix;

    public OnCircleProgressChangeListener listener;

    public CircleControlBarWithScale(Context context) {
        this(context, null);
    }

    public CircleControlBarWithScale(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CircleControlBarWithScale(Context context, AttributeSet attrs, int defStyleAttr) {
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

        mThumbRecF = new RectF();

        mTextPaint = new Paint();
        mTextPaint.setColor(Color.parseColor(textColor));
        mTextPaint.setTextAlign(Paint.Align.LEFT);
        mTextPaint.setTextSize(textSize);
        // Provisional value only; onMeasure replaces it with the height of the measured label
        // bounds.
        textHeight = mTextPaint.measureText("0");

        mRectText = new Rect();

    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right,
                            int bottom) {
        super.onLayout(changed, left, top, right, bottom);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Geometry comes from the measured size, so explicit, MATCH_PARENT and WRAP_CONTENT
        // sizes all give a real circle.
        mWidth = getMeasuredWidth();
        mHeight = getMeasuredHeight();
        mXCircle = mWidth / 2;
        mYCircle = mHeight / 2;

        Ox = mWidth / 2;
        Oy = mHeight / 2;

        // Half the smaller side keeps the circle inside the view; a 600x400 view gives a radius of
        // 200.
        if (mWidth > mHeight) {
            mOutRadius = mHeight / 2;
        } else {
            mOutRadius = mWidth / 2;
        }

        // With the default margin of 80 on a 600x600 view, OA is 220 and A is about (144.4,
        // 455.6).
        Ax = getXOnCircle(mXCircle, mYCircle, mOutRadius - mMargin, mStartAngle);
        Ay = getYOnCircle(mXCircle, mYCircle, mOutRadius - mMargin, mStartAngle);

        OA = mOutRadius - mMargin;

        mRectText = new Rect();
        // Without this default, string concatenation would print "null" after the number.
        if (unit == null) {
            unit = "";
        }
        // The label is measured with the value current at this measure pass, so later value
        // changes keep the old width and height until the next measure.
        mTextPaint.getTextBounds(mData + unit, 0, (mData + unit).length(), mRectText);
        textWidth = mRectText.width();
        textHeight = mRectText.height();

        // Defaults on a 600x600 view give 220 + 40 = 260.
        textCircleRidus = mOutRadius - mMargin + mTextMargin;

    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The background is drawn first so the ticks lie on top of it.
        if (showBackground) {
            drawBackground(canvas);
        }
        drawProgress(canvas);
    }

    /**
     * A bitmap set through setDrawable is stretched over the whole view; otherwise the view is
     * filled with mBackColor.
     */
    private void drawBackground(Canvas canvas) {
        mBackPaint.setStyle(Paint.Style.FILL);
        mBackRecF.set(0, 0, mWidth, mHeight);
        if (mBackBitmap != null) {
            canvas.drawBitmap(mBackBitmap, null, mBackRecF, mBackPaint);
        } else {
            mBackPaint.setColor(mBackColor);
            canvas.drawRect(0, 0, mWidth, mHeight, mBackPaint);
        }

    }

    private void drawProgress(Canvas canvas) {
        mBackRecF.set(mOutArcWidth / 2 + mMargin, mOutArcWidth / 2 + mMargin,
                mWidth - mOutArcWidth / 2 - mMargin, mHeight - mOutArcWidth / 2 - mMargin);
        // Maps the value onto degrees of the sweep. With defaults, (60 - 20) * 270 / 70 = 154.28,
        // truncated to 154.
        int currAngle = (int) Math.abs((mData - mMin) * mSweepAngle / (mMax - mMin));

        //显示刻度线
        int start = 2;
        float xStar = 0;
        float yStar = 0;
        float xEnd = 0;
        float yEnd = 0;

        // Every untinted tick starts 2 degrees into the sweep. With a 270 sweep and a 3-degree
        // step, i runs 2, 5, ... 269, which is 90 ticks.
        for (int i = start; i < mSweepAngle; i += mPerAngle) {
            xStar = getXOnCircle(mXCircle, mYCircle, mOutRadius - mMargin, mStartAngle + i);
            yStar = getYOnCircle(mXCircle, mYCircle, mOutRadius - mMargin, mStartAngle + i);

            // The inner end lies mProgressWidth closer to the centre on the same ray.
            xEnd = getXOnCircle(mXCircle, mYCircle, mOutRadius - mMargin - mProgressWidth, mStartAngle + i);
            yEnd = getYOnCircle(mXCircle, mYCircle, mOutRadius - mMargin - mProgressWidth, mStartAngle + i);
            mOffPaint.setStrokeWidth(mPerWidth);
            mOffPaint.setColor(Color.parseColor(mOffColor));
            canvas.drawLine(xStar, yStar, xEnd, yEnd, mOffPaint);
        }
        //最小值时进度点在起始点
        if (mData == mMin) {
            xStar = getXOnCircle(mXCircle, mYCircle, mOutRadius - mMargin, mStartAngle);
            yStar = getYOnCircle(mXCircle, mYCircle, mOutRadius - mMargin, mStartAngle);
        }


        // With the progress hidden, the label and thumb are skipped as well.
        if (!showProgress) return;
        start = 2;

        if (currAngle > start) {
            // Colors are built for every tick of the full sweep (90 with defaults, matching
            // rgbArraySize(2, 270, 3)). A tick's color therefore depends on its position, not on
            // the current value.
            initPaintColor(rgbArraySize(2, mSweepAngle, mPerAngle));
        }
        int count = 0;
        // Only ticks below currAngle are tinted; 154 degrees gives i = 2 ... 152, which is 51
        // ticks. Afterwards xStar/yStar hold the outer end of the last tinted tick, which anchors
        // the thumb.
        for (int i = start; i < currAngle; i += mPerAngle) {
            xStar = getXOnCircle(mXCircle, mYCircle, mOutRadius - mMargin, mStartAngle + i);
            yStar = getYOnCircle(mXCircle, mYCircle, mOutRadius - mMargin, mStartAngle + i);

            xEnd = getXOnCircle(mXCircle, mYCircle, mOutRadius - mMargin - mProgressWidth, mStartAngle + i);
            yEnd = getYOnCircle(mXCircle, mYCircle, mOutRadius - mMargin - mProgressWidth, mStartAngle + i);
            // Tinted ticks beyond the colors built by initPaintColor reuse the last color.
            int c = Math.min(count, redArray.size() - 1);
            mOnPaint.setARGB(255, redArray.get(c), greenArray.get(c), blueArray.get(c));
            mOnPaint.setStrokeWidth(mPerWidth);
            canvas.drawLine(xStar, yStar, xEnd, yEnd, mOnPaint);
            count++;
        }

        // The label anchor sits on the text circle at the exact value angle, not at the nearest
        // tick.
        float textStar = getXOnCircle(mXCircle, mYCircle, textCircleRidus, mStartAngle + currAngle);
        float textY = getYOnCircle(mXCircle, mYCircle, textCircleRidus, mStartAngle + currAngle);

        // On the right half the left-aligned text starts at the anchor and runs outward. On the
        // left half it is shifted by textWidth so it ends at the anchor. Below the centre the
        // baseline moves down so the text clears the arc.
        if (xStar > Ox) {
            if (textY > Oy) {
                canvas.drawText(mData + unit, textStar, textY + textHeight / 2, mTextPaint);
            } else {
                canvas.drawText(mData + unit, textStar, textY - textHeight / 2, mTextPaint);
            }

            if (mThumbBitmap != null) {
                canvas.save();
                // The canvas origin is moved to the tick end, so the bitmap's top-left corner sits
                // there. The matrix rotates first and then scales to thumbWidth x thumbHeight;
                // defaults give 135 + 154 - 405 = -116 degrees.
                mThumbMatrix = new Matrix();
                canvas.translate(xStar, yStar);
                mThumbMatrix.preRotate(mStartAngle + currAngle - 360 - 45);
                float scaleX = thumbWidth / mThumbBitmap.getWidth();
                float scaleY = thumbHeight / mThumbBitmap.getHeight();
                mThumbMatrix.postScale(scaleX, scaleY);
                canvas.drawBitmap(mThumbBitmap, mThumbMatrix, mOffPaint);
                canvas.restore();
            }

        } else {
            if (textY > Oy) {
                canvas.drawText(mData + unit, textStar - textWidth, textY + textHeight, mTextPaint);

            } else {
                canvas.drawText(mData + unit, textStar - textWidth, textY, mTextPaint);
            }

            if (mThumbBitmap != null) {
                canvas.save();
                mThumbMatrix = new Matrix();
                canvas.translate(xStar, yStar);
                mThumbMatrix.preRotate(mStartAngle + currAngle - 360 - 45);
                float scaleX = thumbWidth / mThumbBitmap.getWidth();
                float scaleY = thumbHeight / mThumbBitmap.getHeight();
                mThumbMatrix.postScale(scaleX, scaleY);
                canvas.drawBitmap(mThumbBitmap, mThumbMatrix, mOffPaint);
                canvas.restore();
            }
        }
        // The text paint keeps the configured text color for the next draw.
        mTextPaint.setColor(Color.parseColor(textColor));
    }

    /**
     * Setters other than setCurrData store values without invalidating, so call this to show their
     * effect.
     */
    public void refreshView() {
        invalidate();
    }

    //得到圆上的x坐标
    private float getXOnCircle(float centreX, float centreY, float radius, float angle) {
        // Angles are in degrees and converted to radians. With y pointing down, growing angles
        // move clockwise on screen.
        return (float) (centreX + radius * Math.cos(angle * Math.PI / 180));
    }

    //得到圆上y坐标
    private float getYOnCircle(float centreX, float centreY, float radius, float angle) {
        return (float) (centreY + radius * Math.sin(angle * Math.PI / 180));
    }

    /**
     * The argument is the number of colors to produce, and all three lists end up with at most
     * that many entries. Colors must be "#RRGGBB": characters 1-6 are read as red, green and blue
     * hex pairs.
     */
    public void initPaintColor(int currAngle) throws NullPointerException, IndexOutOfBoundsException {
        String[] mSrc = mOnColor.split(",");
        redArray.clear();
        greenArray.clear();
        blueArray.clear();
        int r, g, b;
        // A single color makes start and end equal, so every step is 0 and each entry is that
        // color.
        if (mSrc.length <= 1) {
            startColor = mOnColor;
            endColor = mOnColor;
            r = Integer.parseInt(startColor.substring(1, 3), 16);
            g = Integer.parseInt(startColor.substring(3, 5), 16);
            b = Integer.parseInt(startColor.substring(5, 7), 16);
            int endR = Integer.parseInt(endColor.substring(1, 3), 16);
            int endG = Integer.parseInt(endColor.substring(3, 5), 16);
            int endB = Integer.parseInt(endColor.substring(5, 7), 16);

            // Integer division truncates the per-tick step; an argument of 0 would throw
            // ArithmeticException here.
            int rStep = (endR - r) / currAngle;
            int bStep = (endB - b) / currAngle;
            int gStep = (endG - g) / currAngle;

            for (int i = 0; i < currAngle; i++) {

                int colorR = r + rStep * i;
                int colorG = g + gStep * i;
                int colorB = b + bStep * i;

                // Clamps each channel to 0..255.
                if (colorR > 0xff) {
                    colorR = 0xff;
                }
                if (colorG > 0xff) {
                    colorG = 0xff;
                }
                if (colorB > 0xff) {
                    colorB = 0xff;
                }

                if (colorR < 0) {
                    colorR = 0;
                }
                if (colorG < 0) {
                    colorG = 0;
                }
                if (colorB < 0) {
                    colorB = 0;
                }

                redArray.add(colorR);
                greenArray.add(colorG);
                blueArray.add(colorB);
            }

        } else {
            //存在颜梯度
            String[] colorArray = mOnColor.split(",");
            startColor = colorArray[0];

            int prePer = 0;
            boolean badPer = false;
            float sum = 0;
            // Three colors need exactly two weights. With the default single weight, badPer is set
            // and the segments are split evenly.
            if (colorPercent.length + 1 != colorArray.length) {
                badPer = true;
            } else {
                for (int i = 0; i < colorPercent.length; i++) {
                    // sum is a float, so fractional weights are kept as they are added.
                    sum += colorPercent[i];
                }
            }

            for (int i = 1; i < colorArray.length; i++) {
                endColor = colorArray[i];
                if (badPer) {
                    // Equal split: three colors and 90 ticks give (int)(0.5 * 90) = 45 colors per
                    // segment.
                    prePer = (int) ((1f / (colorArray.length - 1)) * currAngle);
                } else {
                    // Weighted split: weights "1,3" with 90 ticks give 22 and 67 colors. The total
                    // of 89 leaves the last tick to reuse the last color through the Math.min in
                    // drawProgress.
                    prePer = (int) ((colorPercent[i - 1] / sum) * currAngle);
                }

                // Each segment fades from the previous segment's end color toward its own.
                r = Integer.parseInt(startColor.substring(1, 3), 16);
                g = Integer.parseInt(startColor.substring(3, 5), 16);
                b = Integer.parseInt(startColor.substring(5, 7), 16);
                int endR = Integer.parseInt(endColor.substring(1, 3), 16);
                int endG = Integer.parseInt(endColor.substring(3, 5), 16);
                int endB = Integer.parseInt(endColor.substring(5, 7), 16);

                // Math.max keeps a zero-length segment from dividing by zero; such a segment then
                // adds no entries. Fading #ff0000 toward #6699ff over 45 ticks gives a red step of
                // -153 / 45 = -3.
                int rStep = (endR - r) / Math.max(prePer, 1);
                int bStep = (endB - b) / Math.max(prePer, 1);
                int gStep = (endG - g) / Math.max(prePer, 1);

                for (int j = 0; j < prePer; j++) {
                    int colorR = r + rStep * j;
                    int colorG = g + gStep * j;
                    int colorB = b + bStep * j;

                    if (colorR > 0xff) {
                        colorR = 0xff;
                    }
                    if (colorG > 0xff) {
                        colorG = 0xff;
                    }
                    if (colorB > 0xff) {
                        colorB = 0xff;
                    }

                    if (colorR < 0) {
                        colorR = 0;
                    }
                    if (colorG < 0) {
                        colorG = 0;
                    }
                    if (colorB < 0) {
                        colorB = 0;
                    }

                    redArray.add(colorR);
                    greenArray.add(colorG);
                    blueArray.add(colorB);
                }
                // The next segment starts where this one ended, so afterwards startColor and
                // endColor both hold the last color.
                startColor = endColor;
            }
        }
    }

    /**
     * 得到颜色的数级
     *
     * @param A   开始
     * @param B   结束
     * @param per 步长
     */
    public int rgbArraySize(int A, int B, int per) {
        // Ceiling of (B - A) / per, or 0 when per is 0. For example, (2, 270, 3) gives 89 plus 1
        // for the remainder, which is 90.
        int num = 0;
        if (per != 0) {
            num = (B - A) / per;
            if ((B - A) % per != 0) {
                num++;
            }
        }
        return num;
    }


    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        // Disabling also stops touch handling, because touchable is what onTouchEvent checks.
        if (enabled) {
            setTouchable(true);
        } else {
            setTouchable(false);
        }
    }

    public void setTouchable(boolean touchable) {
        this.touchable = touchable;
    }

    /**
     * 触发移动事件
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        //通过状态判断控件是否可点击
        if (!touchable) {
            // Returning false leaves the gesture unconsumed, so the view gets no further events
            // from it.
            return false;
        }
        super.onTouchEvent(event);
        float x = event.getX();
        float y = event.getY();
        // ACTION_CANCEL and any other action do not change the value.
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                //通知父容器不拦截事件
                getParent().requestDisallowInterceptTouchEvent(true);
                if (listener != null) {
                    // DOWN only reports the current value; the value moves on MOVE and UP.
                    listener.onStartTrackingTouch(this, mData);
                }
                break;
            case MotionEvent.ACTION_MOVE:
                getParent().requestDisallowInterceptTouchEvent(true);
                calcProgress(x, y);
                if (listener != null) {
                    listener.onProgressChanged(this, mData);
                }
                invalidate();
                break;
            case MotionEvent.ACTION_UP:
                getParent().requestDisallowInterceptTouchEvent(false);
                // Lifting the finger commits the position under it before onStopTrackingTouch
                // reports the final value.
                calcProgress(x, y);
                if (listener != null) {
                    listener.onStopTrackingTouch(this, mData);
                }
                invalidate();
                break;
        }
        return true;//处理了触摸信息，消息不再传递
    }

    /**
     * 计算当前值
     *
     * @param x
     * @param y
     */
    private void calcProgress(float x, float y) {
        double angle = calcAngle(x, y);
        float temp;
        Log.i(TAG, "angle:" + angle);
        // Converts radians to degrees and scales the sweep onto the value range. With defaults, a
        // 90-degree touch gives 70 * 90 / 270 + 20 = 43.33.
        temp = (float) (((mMax - mMin) * angle * 180) / (mSweepAngle * Math.PI)) + mMin;
        Log.i(TAG, "temp：" + temp);
        // Accepts only values within 1% of the range beyond either end: 19.3 to 90.7 with
        // defaults. Touches in the gap past the sweep, such as 300 degrees giving 97.8, leave the
        // value unchanged, as does the NaN produced by a touch exactly at the centre.
        if (temp > (mMin - (mMax - mMin) * 0.01) && temp < (mMax + (mMax - mMin) * 0.01))
            mData = (int) temp;
        Log.i(TAG, "当前值：" + mData + "，当前角度：" + (angle * 180 / Math.PI));
    }

    public void setOnCircleProgressChangeListener(OnCircleProgressChangeListener paramOnCircleBarChangeListener) {
        this.listener = paramOnCircleBarChangeListener;
    }

    public interface OnCircleProgressChangeListener {
        void onProgressChanged(CircleControlBarWithScale paramCircleSeekBar, int paramInt);

        void onStartTrackingTouch(CircleControlBarWithScale paramCircleSeekBar, int paramInt);

        void onStopTrackingTouch(CircleControlBarWithScale paramCircleSeekBar, int paramInt);
    }

    private boolean isUnderLine(float TCx, float TCy) {

        // The sign of the 2D cross product of OP and OA tells which side of line OA the point P
        // lies on.
        boolean isUnder = (TCx - Ox) * (Ay - Oy) - (Ax - Ox) * (TCy - Oy) > 0;
        Log.i(TAG, "isUnderLine:" + isUnder);
        return isUnder;
    }

    /**
     * 计算点击的角度
     *
     * @param x
     * @param y
     * @return
     */
    private double calcAngle(float x, float y) {

        // Returns the clockwise angle from A to the touch, in radians from 0 to 2π. With A at
        // lower-left, a touch straight above the centre gives 135 degrees and one at lower-right
        // gives 270 degrees.
        isUnderLine = isUnderLine(x, y);
        //两向量数量积
        float numerator = (Ax - Ox) * (x - Ox) + (Ay - Oy) * (y - Oy);

        //两个向量的长度相乘

        double px = Math.pow(x - Ox, 2);
        double py = Math.pow(y - Oy, 2);

        double soqr = Math.sqrt(Math.pow(x - Ox, 2) + Math.pow(y - Oy, 2));
        double denominator = OA * Math.sqrt(px + py);
        // The dot product over both lengths is the cosine of the angle between OA and OP; OA
        // serves as A's length because A lies on that circle.
        double temp = numerator / denominator;
        Log.i(TAG, numerator + "," + OA + "," + px + "," + py + "," + soqr + "," + temp);
        // Rounding can push the ratio just past ±1, where Math.acos would return NaN.
        if (temp > 1) {
            temp = 1;
        }
        if (temp < -1) {
            temp = -1;
        }
        if (isUnderLine) {
            // acos(-c) + π equals 2π minus the inner angle, which counts the reflex side. A
            // 90-degree inner angle becomes 270 degrees.
            temp = Math.acos(-temp) + Math.PI;
        } else {
            temp = Math.acos(temp);
        }
        return temp;
    }

    public void setmThumbBitmap(Drawable mThumb) {
        // Any Drawable other than a BitmapDrawable throws ClassCastException here; setDrawable
        // behaves the same.
        this.mThumbBitmap = ((BitmapDrawable) mThumb).getBitmap();

    }

    public void setUnit(String unit) {
        this.unit = unit;
    }

    public void setmTextMargin(float mTextMargin) {
        this.mTextMargin = mTextMargin;
    }

    public void setTextColor(String textColor) {
        this.textColor = textColor;
        this.mTextPaint.setColor(Color.parseColor(textColor));
    }

    public void setTextSize(float textSize) {
        this.textSize = textSize;
        this.mTextPaint.setTextSize(textSize);
    }

    public void setThumbWidth(float thumbWidth) {
        this.thumbWidth = thumbWidth;
    }

    public void setThumbHeight(float thumbHeight) {
        this.thumbHeight = thumbHeight;
    }


    public void setmMargin(float mMargin) {
        // mOutRadius becomes half the smaller measured side minus the margin. onMeasure later sets
        // it to half the smaller side again and rederives OA, A and the label radius from it.
        this.mMargin = mMargin;
        if (mWidth > mHeight) {
            mOutRadius = mHeight / 2;
        } else {
            mOutRadius = mWidth / 2;
        }
        mOutRadius = mOutRadius - mMargin;
    }

    public void setmProgressWidth(float mProgressWidth) {
        this.mProgressWidth = mProgressWidth;
    }

    public void setmOnColor(String mOnColor) {
        this.mOnColor = mOnColor;
    }

    public void setColorPercent(String data) {
        // Parses each comma-separated entry as a float; a non-numeric entry throws
        // NumberFormatException and keeps the old weights.
        String[] sumArrray = data.split(",");
        float[] colorPercent = new float[sumArrray.length];
        for (int i = 0; i < sumArrray.length; i++) {
            colorPercent[i] = Float.parseFloat(sumArrray[i]);
        }
        this.colorPercent = colorPercent;
    }

    public void setmOffColor(String mOffColor) {
        this.mOffColor = mOffColor;
    }


    public void setmPerAngle(int mPerAngle) {
        this.mPerAngle = mPerAngle;
    }

    public void setmMax(float mMax) {
        this.mMax = mMax;
    }

    public void setmMin(float mMin) {
        this.mMin = mMin;
    }

    public void setCurrData(int mData) {
        // A value outside mMin..mMax is ignored silently, with no redraw.
        if (mData < mMin || mData > mMax) {
            return;
        }
        this.mData = mData;
        invalidate();
    }

    public int getCurrData() {
        return this.mData;
    }

    public void setmStartAngle(int mStartAngle) {
        // Start angles outside -360..360 and sweeps outside 0..360 are ignored.
        if (mStartAngle > 360 || mStartAngle < -360) return;
        this.mStartAngle = mStartAngle;
    }

    public void setmSweepAngle(int mSweepAngle) {
        if (mSweepAngle > 360 || mSweepAngle < 0) return;
        this.mSweepAngle = mSweepAngle;
    }

    public void setmPerWidth(float mPerWidth) {
        this.mPerWidth = mPerWidth;
    }

    public void setDrawable(Drawable mBackground) {
        this.mBackBitmap = ((BitmapDrawable) mBackground).getBitmap();
    }

    public void setmOutArcColor(String mOutArcColor) {
        this.mOutArcColor = mOutArcColor;
    }

    public void setmOutArcWidth(float mOutArcWidth) {
        this.mOutArcWidth = mOutArcWidth;
    }

    /**
     * 设置背景颜色
     *
     * @param mBackColor #ffffff
     */
    public void setmBackColor(String mBackColor) {
        // Accepts forms such as "#ffffff"; Color.parseColor throws IllegalArgumentException for
        // text it cannot parse.
        this.mBackColor = Color.parseColor(mBackColor);
    }


    /**
     * 设置背景rgb颜色
     *
     * @param r 0-255
     * @param g 0-255
     * @param b 0-255
     */
    public void setBkRGBColor(int r, int g, int b) {
        // The color is fully opaque.
        this.mBackColor = Color.rgb(r, g, b);
    }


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
