/*
 * Sweeps a bitmap strip across the view and back, then reports that it has finished. refreshView
 * starts a Timer task that sends a message to updateHandler every 50 ms. The handler moves the
 * strip by speed, flips its direction and its bitmap at the ends, and redraws. onDraw paints the
 * bitmap stretched into a strip pointerWidth wide and the full height, with its right edge at
 * moveLen. After the return sweep the timer is cancelled and the listener's onStopTrackingTouch
 * receives true, so a listener must be set before the sweep ends.
 */
package com.garrevan.view.custom;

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
	private Paint paint;
	private float mWidth;
	private float mHeight;
	private RectF rectF;

	private float pointerWidth = 50;
	private float pointerHeight = 150;

	private Timer timer;
	private MyTimerTask task;

	/**
	 * Right edge of the strip in view pixels; speed is the step taken per 50 ms tick.
	 */
	private float moveLen;
	private float speed = 40f;
	private Bitmap bitmap;
	boolean isForward = true;
	private OnSplashChangeListener listener;

	public SplashImage(Context context) {
		this(context, null);
	}

	public SplashImage(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public SplashImage(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initObj();
	}

	private void initObj() {
		paint = new Paint();
		paint.setTextAlign(Paint.Align.CENTER);
		rectF = new RectF();
		timer = new Timer();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		// Keeps the measured spec sizes, which init can later overwrite.
		mWidth = View.MeasureSpec.getSize(widthMeasureSpec);
		mHeight = View.MeasureSpec.getSize(heightMeasureSpec);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		drawProgress(canvas);
	}

	private void drawProgress(Canvas canvas) {
		if (bitmap != null) {
			// The strip starts off-screen: at moveLen 0 it spans -pointerWidth to 0.
			rectF.set(moveLen - pointerWidth, 0, moveLen, mHeight);
			canvas.drawBitmap(bitmap, null, rectF, paint);
		}
	}

	public void init(float width, float height) {
		this.mWidth = width;
		this.mHeight = height;
	}

	public void refreshView() {
		invalidate();
		start();
	}

	private void start() {

		// A running task is cancelled before a new one is scheduled, so repeated refreshes don't
		// leave two tasks stepping moveLen; end() may have dropped the timer, so it is built again
		// here.
		if (task != null) {
			task.cancel();
			task = null;
		}
		task = new MyTimerTask(updateHandler);
		if (timer == null)
			timer = new Timer();

		// Starts one step left of 0, so the first tick, which runs at once, lands on 0.
		moveLen = -speed;
		isForward = true;
		timer.schedule(task, 0, 50);
	}

	/**
	 * The Handler binds to the looper of the thread that builds the view, so each step runs there
	 * rather than on the timer thread.
	 */
	private Handler updateHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			if (isForward)
				moveLen += speed;
			else
				moveLen -= speed;
			// Past the right edge plus the strip width, the strip turns back and its bitmap is
			// rotated 180 degrees, and turned back when the sweep ends.
			if (moveLen > mWidth + pointerWidth) {
				isForward = false;
				if (bitmap != null) {
					bitmap = adjustPhotoRotation(bitmap, 180);
				}
			}
			// Example with width 400, pointerWidth 50 and speed 40: forward ticks reach 480, the
			// first value over 450, then the strip walks back to -120, the first value below -80,
			// which ends the sweep and resets moveLen to 0.
			if (moveLen < -speed * 2) {
				moveLen = 0;
				isForward = true;
				if (bitmap != null) {
					bitmap = adjustPhotoRotation(bitmap, 180);
				}
				end();
				listener.onStopTrackingTouch(SplashImage.this, true);
			}
			invalidate();
		}
	};

	/**
	 * Cancelling the Timer ends its thread; both fields are nulled so start() can rebuild them.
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

	/**
	 * Only a BitmapDrawable fits this cast; null keeps the current bitmap.
	 */
	public void setDrawable(Drawable drawable) {
		if (drawable != null)
			bitmap = ((BitmapDrawable) drawable).getBitmap();
	}

	public void setSpeed(float speed) {
		this.speed = speed;
	}

	public void setSplashListener(OnSplashChangeListener l) {
		this.listener = l;
	}

	class MyTimerTask extends TimerTask {
		Handler handler;

		public MyTimerTask(Handler handler) {
			this.handler = handler;
		}

		@Override
		public void run() {
			// Runs on the timer thread and only posts a message, so all state changes happen on
			// the handler's thread.
			handler.sendMessage(handler.obtainMessage());
		}
	}

	/**
	 * Returns a new bitmap turned about its centre; two 180 degree turns restore the first
	 * orientation.
	 */
	private Bitmap adjustPhotoRotation(Bitmap bm, final int orientationDegree) {
		Matrix m = new Matrix();
		m.setRotate(orientationDegree, (float) bm.getWidth() / 2,
				(float) bm.getHeight() / 2);
		return Bitmap.createBitmap(bm, 0, 0, bm.getWidth(), bm.getHeight(), m,
				true);
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		// Stops the timer when the view leaves the window.
		end();
	}

	public interface OnSplashChangeListener {
		void onProgressTrackingTouch(SplashImage splashImage, int progress);

		void onStopTrackingTouch(SplashImage splashImage, boolean success);
	}
}
