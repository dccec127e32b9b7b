/*
 * Draws a horizontal ruler of integer labels from min to max, spaced length pixels apart, that the
 * user drags or flings so a fixed center pointer picks a value. The view's own horizontal scroll
 * offset holds the position: a scrollX of (value - min) * length puts that value's tick under the
 * center, and progress is that offset rounded to the nearest tick. Touch moves call scrollBy,
 * release snaps through an android.widget.Scroller whose steps computeScroll applies, and
 * onScrollChanged passes the rounded value to the listener. onDraw paints labels, tick lines and
 * pointer from the current fields, so setters show on the next invalidate.
 */
package com.garrevan.lib.widget.custom;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;

/**
 * Ruler view whose content is laid out in scroll coordinates, with value min at x = mWidth / 2 so
 * that a scroll offset of zero centers it.
 */
@SuppressLint("Recycle")
public class NumberScroller extends View {

    /**
     * 默认速度1;
     */
    private static final int VELOCITY_X_SPEED_1 = 800;

    /** 默认速度2 */
    private static final int VELOCITY_X_SPEED_2 = 1600;

    /** 默认速度3 */
    private static final int VELOCITY_X_SPEED_3 = 3200;

    private Paint paint;
    private Paint focusPaint;
    private OnViewChangedListener listener;
    private VelocityTracker velocityTracker;
    /**
     * Pointer image drawn centered over the view; nothing is drawn while it is null.
     */
    private Bitmap pointerImg;
    /**
     * Measured or explicitly set view size, used for the center offset and for placing tick lines
     * at the bottom.
     */
    private float mWidth, mHeight;
    private RectF pointerRecf;
    /**
     * Drives the release snap animation; it is stepped by computeScroll and stopped by a new touch
     * or setProgress.
     */
    private android.widget.Scroller scroller;
    private boolean touchable = true;
    /**
     * Hides only the pointer image; setTouchable changes it as well.
     */
    private boolean isPointerVisible = true;
    // 最大值
    private int max = 100;
    // 最小值
    private int min = 0;
    // 当前进度
    private int progress = 0;
    // 速度档1对应的额外滚动刻度数
    private int velocityStep1 = 3;
    // 速度档2对应的额外滚动刻度数
    private int velocityStep2 = 6;
    // 速度档3对应的额外滚动刻度数
    private int velocityStep3 = 10;

    // 刻度间距
    private int length = 100;
    // 刻度字体大小
    private int textSize = 35;
    // 选中刻度的字体大小
    private int textFocusSize = 45;
    // 刻度的颜色
    private String color = "#647580";
    // 选中刻度的颜色
    private String focusColor = "#ffffff";
    // 刻度下面底线的颜色
    private String lineColor = "#647580";
    // 刻度底线的粗细
    private int lineWidth = 3;
    // 刻度底线的高
    private int lineHeight = 25;
    // 文字距顶端的距离
    private float paddingTop = 0;
    // 刻度线距底端的距离
    private float paddingBottom = 0;
    // 是否放大字体
    private boolean isEnlarge = true;

    public NumberScroller(Context context) {
        this(context, null);
    }

    public NumberScroller(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public NumberScroller(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initObj(context);
    }

    private void initObj(Context context) {
        paint = new Paint();
        paint.setAntiAlias(true);
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setColor(Color.WHITE);

        focusPaint = new Paint();
        focusPaint.setAntiAlias(true);
        focusPaint.setTextAlign(Paint.Align.CENTER);
        focusPaint.setColor(Color.WHITE);
        scroller = new android.widget.Scroller(context);
        pointerRecf = new RectF();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        mWidth = getMeasuredWidth();
        mHeight = getMeasuredHeight();
        // The text baseline sits a third of the way down the view; init sets the same value when
        // sizes are given by hand.
        paddingTop = mHeight / 3;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Order matters: labels, then tick lines, then the pointer last so it lies over them.
        drawText(canvas);
        drawLine(canvas);
        drawTargetImg(canvas);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // When not touchable the event is still consumed, because true is returned below, but
        // nothing scrolls.
        if (touchable) {
            if (velocityTracker == null)
                velocityTracker = VelocityTracker.obtain();
            velocityTracker.addMovement(event);
            int x = (int) event.getX();
            switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // Only the start x is recorded; each move measures its delta from the previous
                // move's x.
                last.x = event.getX();
                // A touch during a running snap stops it where it is, so the drag continues from
                // the visible position.
                if (!scroller.isFinished()) {
                    scroller.abortAnimation();
                }
                break;
            case MotionEvent.ACTION_MOVE:
                // Positive deltaX means the finger moved left, which raises scrollX and so the
                // value.
                int deltaX = (int) (last.x - x);
                last.x = x;
                float tmp = getScrollX() % length;
                // Rounds the offset to the nearest tick: with length 100, min 0 and scrollX 260,
                // the remainder is 60, at least 50, so progress becomes 3.
                progress = getScrollX() / length + min;
                if (tmp >= length / 2) {
                    progress++;
                }
                // At or past max, further leftward drags are ignored; rightward drags still pass.
                if (progress >= max && deltaX > 0) {
                    progress = max;
                    scrollBy(0, 0);
                } else {
                    // Clamping keeps scrollX from dropping below zero, the position of min: at
                    // scrollX 30 a deltaX of -50 scrolls only by -30.
                    scrollBy(Math.max(-getScrollX(), deltaX), 0);
   
                }
                listener.onProgressTrackingTouch(progress);
                break;
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
                // The snap runs in a Runnable posted to a Handler on the current thread, so it
                // executes after this event has returned.
                new Handler().post(new Runnable() {
                    @Override
                    public void run() {
                        float tmp = getScrollX() % length;
                        int dx = 0;
                        // Snaps to the nearer tick: a remainder of 60 with length 100 gives dx =
                        // 40, a remainder of 30 gives dx = -30.
                        if (tmp >= length / 2) {
                            dx = (int) (length - tmp);
                        } else {
                            dx = (int) -tmp;
                        }
                        progress = (getScrollX() + dx) / length + min;
                        velocityTracker.computeCurrentVelocity(1000);
                        int velocityX = (int) velocityTracker.getXVelocity();
                        // A negative velocity is a leftward fling, which adds ticks; a positive
                        // one removes them. Example: scrollX 260, velocity -1000 gives dx 40,
                        // progress 3, then tier one adds 3 ticks for progress 6 and dx 340.
                        if (velocityX < 0) {
                            if (Math.abs(velocityX) >= VELOCITY_X_SPEED_1) {
                                if (Math.abs(velocityX) >= VELOCITY_X_SPEED_1 && Math.abs(velocityX) < VELOCITY_X_SPEED_2) {
                                    progress = progress + velocityStep1;
                                    dx = dx + velocityStep1 * length;
                                } else if (Math.abs(velocityX) >= VELOCITY_X_SPEED_2 && Math.abs(velocityX) < VELOCITY_X_SPEED_3) {
                                    progress = progress + velocityStep2;
                                    dx = dx + velocityStep2 * length;
                                } else if (Math.abs(velocityX) >= VELOCITY_X_SPEED_3) {
                                    progress = progress + velocityStep3;
                                    dx = dx + velocityStep3 * length;
                                }
                            }
                        } else if (velocityX > 0 && Math.abs(velocityX) >= VELOCITY_X_SPEED_1) {
                            if (Math.abs(velocityX) >= VELOCITY_X_SPEED_1 && Math.abs(velocityX) < VELOCITY_X_SPEED_2) {
                                progress = progress - velocityStep1;
                                dx = dx - velocityStep1 * length;
                            } else if (Math.abs(velocityX) >= VELOCITY_X_SPEED_2 && Math.abs(velocityX) < VELOCITY_X_SPEED_3) {
                                progress = progress - velocityStep2;
                                dx = dx - velocityStep2 * length;
                            } else if (Math.abs(velocityX) >= VELOCITY_X_SPEED_3) {
                                progress = progress - velocityStep3;
                                dx = dx - velocityStep3 * length;
                            }
                        }
                        // Past max, dx is recomputed to land exactly on the max tick at offset
                        // (max - min) * length rather than just subtracting the overshoot.
                        if (progress > max) {
                            dx = (max - min) * length - getScrollX();
                            progress = max;
                            scroller.startScroll(getScrollX(), 0, dx, 0, Math.abs(dx) * 3);
                        } else if (progress < min) {
                            // 最小值Min
                            dx = -getScrollX();
                            progress = min;
                            scroller.startScroll(getScrollX(), 0, dx, 0, Math.abs(dx) * 3);
                        } else {
                            // Duration is three milliseconds per pixel, so a 340 pixel snap lasts
                            // 1020 ms.
                            scroller.startScroll(getScrollX(), 0, dx, 0, Math.abs(dx) * 3);
                        }
                        // The listener gets the target value when the snap starts, before the
                        // animation finishes.
                        listener.onStopTrackingTouch(progress);
                        invalidate();
                    }
                });
                break;
            }
            invalidate();
        }
        return true;
    }

    /**
     * X of the last handled touch event, used to turn absolute positions into per-move deltas.
     */
    private PointF last = new PointF();

    @Override
    public void computeScroll() {
        // Each frame applies the Scroller's current offset and invalidates to request the next
        // frame until the animation ends.
        if (scroller.computeScrollOffset()) {
            scrollTo(scroller.getCurrX(), scroller.getCurrY());
            invalidate();
        }
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        float tmp = getScrollX() % length;
        // This local shadows the progress field, so scroll changes report a rounded value here
        // without storing it.
        int progress = getScrollX() / length + min;
        if (tmp >= length / 2) {
            progress++;
        }
        if (listener != null) {
            listener.onProgressTrackingTouch(progress);
        }
    }

    /**
     * 初始化控件的宽高
     * 
     * @param width
     *            ScrollerView的宽度
     * @param height
     *            ScrollerView的高度
     */
    public void init(float width, float height) {
        this.mWidth = width;
        this.mHeight = height;
        // Lets callers set the size used for drawing directly; onMeasure overwrites these values
        // on the next measure pass.
        this.paddingTop = mHeight / 3;
    }

    private void drawText(Canvas canvas) {
        paint.setColor(Color.parseColor(color));
        paint.setTextSize(textSize);
        focusPaint.setColor(Color.parseColor(focusColor));
        // With min above max nothing is drawn.
        if (min <= max) {
            for (int i = min; i <= max; i++) {
                float x = mWidth / 2 + (i - min) * length;
                // Only a label less than half a spacing from the view center, in scroll
                // coordinates, is drawn with the focus paint.
                if (Math.abs(x - getScrollX() - mWidth / 2) < length / 2) {
                    // Size grows linearly as the label nears the center: with length 100 and sizes
                    // 35 and 45, a label at the center gets 45 and one 25 pixels away gets 40.
                    int focusSize = (int) (textSize + (length / 2 - Math.abs(x - getScrollX() - mWidth / 2)) * 2 / length * (textFocusSize - textSize));
                    if (isEnlarge) {
                        focusPaint.setTextSize(focusSize);
                    } else {
                        focusPaint.setTextSize(textSize);
                    }
                    // Labels are drawn with center alignment, so each number is centered on its
                    // tick.
                    canvas.drawText(i + "", x, paddingTop, focusPaint);
                } else {
                    focusPaint.setTextSize(textFocusSize);
                    paint.setTextSize(textSize);
                    canvas.drawText(i + "", x, paddingTop, paint);
                }
            }
        }
    }

    private void drawLine(Canvas canvas) {
        paint.setColor(Color.parseColor(lineColor));
        paint.setStrokeWidth(lineWidth);
        if (min <= max) {
            for (int i = min; i <= max; i++) {
                // Each tick is a vertical line lineHeight tall, rising from paddingBottom above
                // the view's bottom edge.
                canvas.drawLine(mWidth / 2 + (i - min) * length, mHeight - paddingBottom, mWidth / 2 + (i - min) * length, mHeight - paddingBottom - lineHeight, paint);
            }
        }

    }

    private void drawTargetImg(Canvas canvas) {
        if (pointerImg != null && isPointerVisible) {
            // Adding scrollX keeps the pointer fixed at the screen center while the content
            // scrolls; it spans the full height and pointerWidth across.
            pointerRecf.set(getScrollX() + (mWidth / 2) - pointerWidth / 2, 0, getScrollX() + (mWidth / 2) + pointerWidth / 2, mHeight);
            // The bitmap is scaled to fill that rectangle.
            canvas.drawBitmap(pointerImg, null, pointerRecf, paint);
        }

    }

    public void setOnViewChangedListener(OnViewChangedListener listener) {
        this.listener = listener;
    }

    public int getMax() {
        return max;
    }

    public void setMax(int max) {
        this.max = max;
    }

    public int getMin() {
        return min;
    }

    public void setMin(int min) {
        this.min = min;
    }

    public int getProgress() {
        return progress;
    }

    public void setProgress(int progress) {
        // Values outside min to max, or equal to the current one, are ignored.
        if (progress >= min && progress <= max && this.progress != progress) {
            scroller.abortAnimation();
            this.progress = progress;
            // For example min 10, progress 15 and length 100 give scrollX 500; the scroll change
            // also triggers onScrollChanged, which notifies the listener.
            scrollTo(length * (progress - min), 0);
            invalidate();
        }
    }

    public void refreshView() {
        invalidate();
    }

    public int getVelocityStep1() {
        return velocityStep1;
    }

    public void setVelocityStep1(int velocityStep1) {
        this.velocityStep1 = velocityStep1;
    }

    public int getVelocityStep2() {
        return velocityStep2;
    }

    public void setVelocityStep2(int velocityStep2) {
        this.velocityStep2 = velocityStep2;
    }

    public int getVelocityStep3() {
        return velocityStep3;
    }

    public void setVelocityStep3(int velocityStep3) {
        this.velocityStep3 = velocityStep3;
    }

    public int getLength() {
        return length;
    }

    public void setLength(int length) {
        this.length = length;
    }

    public int getTextSize() {
        return textSize;
    }

    public void setTextSize(int textSize) {
        this.textSize = textSize;
    }

    public int getTextFocusSize() {
        return textFocusSize;
    }

    public void setTextFocusSize(int textFocusSize) {
        this.textFocusSize = textFocusSize;
    }

    public String getColor() {
        return color;
    }

    public void setColor(String color) {
        this.color = color;
    }

    public String getFocusColor() {
        return focusColor;
    }

    public void setFocusColor(String focusColor) {
        this.focusColor = focusColor;
    }

    public String getLineColor() {
        return lineColor;
    }

    public void setLineColor(String lineColor) {
        this.lineColor = lineColor;
    }

    public int getLineWidth() {
        return lineWidth;
    }

    public void setLineWidth(int lineWidth) {
        this.lineWidth = lineWidth;
    }

    public int getLineHeight() {
        return lineHeight;
    }

    public void setLineHeight(int lineHeight) {
        this.lineHeight = lineHeight;
    }

    public void setPaddingBottom(float paddingBottom) {
        this.paddingBottom = paddingBottom;
    }

    public void setPointerImg(Drawable drawable) {
        if (drawable != null) {
            // The drawable must be a BitmapDrawable, or the cast throws; null leaves the current
            // image in place.
            pointerImg = ((BitmapDrawable) drawable).getBitmap();
        }
    }

    private float pointerWidth;

    public void setPointerWidth(float pointerWidth) {
        this.pointerWidth = pointerWidth;
    }

    public boolean isTouchable() {
        return touchable;
    }

    public void setTouchable(boolean touchable) {
        this.touchable = touchable;
        // Turning touch off also hides the pointer; call setPointerVisible afterwards to show it
        // again.
        this.isPointerVisible = touchable;
    }

    public void setPointerVisible(boolean isPointerVisible) {
        this.isPointerVisible = isPointerVisible;
    }

    public void setEnlarge(boolean isEnlarge) {
        this.isEnlarge = isEnlarge;
    }

    /**
     * Receives the rounded value during drags and scrolling, and the target value when a release
     * snap starts.
     */
    public interface OnViewChangedListener {
        public void onProgressTrackingTouch(int progress);

        public void onStopTrackingTouch(int progress);
    }

}
