/*
 * Animates a bitmap as a vertical strip pointerWidth wide that sweeps across the view and back
 * once per refreshView call. A Timer ticks every 50ms and posts to updateHandler, which moves
 * moveLen by speed and redraws. When the strip passes the right bound it reverses and rotates the
 * bitmap 180°. When it returns below -2 * speed, the animation stops and
 * listener.onStopTrackingTouch is called with true. mWidth and mHeight, set by onMeasure or init,
 * bound the sweep and the strip height.
 */
package com.garrevan.lib.widget.custom;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.View;

import java.util.Timer;
import java.util.TimerTask;

@SuppressLint("HandlerLeak")
public class SplashImage extends View {

    /**
     * Width in pixels of the strip the bitmap is stretched into; the strip's right edge sits at
     * moveLen.
     */
    private float pointerWidth = 50;
    private float pointerHeight = 150;
    private float mWidth;
    private float mHeight;
    private float moveLen;
    private float speed = 40;
    private Paint paint;
    private RectF rectF;
    private Timer timer;
    private Bitmap bitmap;

    public SplashImage(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initObj();
    }

    public SplashImage(Context context) {
        this(context, null);
    }

    public SplashImage(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    private void initObj() {
        paint = new Paint();
        paint.setTextAlign(Paint.Align.CENTER);
        rectF = new RectF();
        timer = new Timer();
    }

    private MyTimerTask task;

    boolean isForward = true;

    /**
     * Runs each tick on the thread that created the view, so moveLen and bitmap are only changed
     * there, not on the Timer thread.
     */
    private Handler updateHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (isForward) {
                moveLen = moveLen + speed;
            } else {
                moveLen = moveLen - speed;
            }
            // 到达右端后反向移动并旋转图片
            if (moveLen > mWidth + pointerWidth) {
                isForward = false;
                if (bitmap != null) {
                    bitmap = adjustPhotoRotation(bitmap, 180);
                }
            }
            // The return trip ends at the first value below -80 (for speed 40, at -120); the
            // second rotation restores the bitmap's original orientation.
            if (moveLen < -speed * 2) {
                moveLen = 0;
                isForward = true;
                if (bitmap != null) {
                    bitmap = adjustPhotoRotation(bitmap, 180);
                }
                end();
                if (listener != null) {
                    listener.onStopTrackingTouch(SplashImage.this, true);
                }
            }
            invalidate(); // 更新View
        }

    };

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // The spec sizes overwrite any values passed to init.
        mWidth = MeasureSpec.getSize(widthMeasureSpec);
        mHeight = MeasureSpec.getSize(heightMeasureSpec);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        drawProgress(canvas);
    }

    private void drawProgress(Canvas canvas) {
        if (bitmap != null) {
            // The bitmap is scaled into the strip from moveLen - pointerWidth to moveLen, over the
            // full height.
            rectF.set(moveLen - pointerWidth, 0, moveLen, mHeight);
            canvas.drawBitmap(bitmap, null, rectF, paint);
        }
    }

    public void init(float width, float height) {
        this.mWidth = width;
        this.mHeight = height;
    }

    /**
     * Redraws and restarts the sweep from the left edge, cancelling any sweep in progress.
     */
    public void refreshView() {
        invalidate();
        start();
    }

    private void start() {
        if (task != null) {
            task.cancel();
            task = null;
        }
        task = new MyTimerTask(updateHandler);
        // end() discards the Timer, so a fresh one is made for each new sweep.
        if (timer == null) {
            timer = new Timer();
        }
        // Starting at -speed puts the strip at 0 after the first tick, which runs at once.
        moveLen = -speed;
        isForward = true;
        timer.schedule(task, 0, 50);
    }

    /**
     * Cancels both the Timer and the pending task, so no further ticks reach the handler.
     */
    private void end() {
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
        if (task != null) {
            task.cancel();
            task = null;
        }
    }

    class MyTimerTask extends TimerTask {
        Handler handler;

        public MyTimerTask(Handler handler) {
            this.handler = handler;
        }

        @Override
        public void run() {
            // Only hands a message to the handler; all state changes happen in handleMessage.
            handler.sendMessage(handler.obtainMessage());
        }
    }

    public float getPointerWidth() {
        return pointerWidth;
    }

    public void setPointerWidth(float pointerWidth) {
        this.pointerWidth = pointerWidth;
    }

    public float getPointerHeight() {
        return pointerHeight;
    }

    public void setPointerHeight(float pointerHeight) {
        this.pointerHeight = pointerHeight;
    }

    public void setDrawable(Drawable drawable) {
        if (drawable != null) {
            // Non-bitmap drawables fail this cast; a null drawable keeps the current bitmap.
            bitmap = ((BitmapDrawable) drawable).getBitmap();
        }
    }

    public void setSpeed(float speed) {
        this.speed = speed;
    }

    public interface OnSplashChangeListener {
        void onProgressTrackingTouch(SplashImage splashImage, int progress);

        void onStopTrackingTouch(SplashImage splashImage, boolean isSuperCode);
    }

    private OnSplashChangeListener listener;

    public void setSplashListener(OnSplashChangeListener listener) {
        this.listener = listener;
    }

    /**
     * Rotates about the bitmap's centre into a new bitmap; on OutOfMemoryError it returns null,
     * after which drawProgress draws nothing.
     */
    private Bitmap adjustPhotoRotation(Bitmap bm, final int orientationDegree) {
        Matrix m = new Matrix();
        m.setRotate(orientationDegree, (float) bm.getWidth() / 2,
                (float) bm.getHeight() / 2);
        Bitmap bitmap = null;
        try {
            bitmap = Bitmap.createBitmap(bm, 0, 0, bm.getWidth(),
                    bm.getHeight(), m, true);
        } catch (OutOfMemoryError ex) {
        }
        return bitmap;
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Stops the timer so ticks no longer reach a view that has left the window.
        end();
    }
}
