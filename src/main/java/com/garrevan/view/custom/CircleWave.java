/*
 * Draws a progress value as liquid filling a circle: two translucent wave shapes drift in opposite
 * directions over the area below a level line set by progress, clipped to a circle and ringed by a
 * stroked border. refreshView turns progress into two lists of wave points and closed paths, then
 * starts a 50 ms Timer. The timer task shifts the points, rebuilds the paths under a lock on the
 * view and posts a redraw, and onDraw draws the same paths under that lock. init must supply the
 * size before drawing so the clip circle exists, and setProgress clears the waves until
 * refreshView runs again.
 */
package com.garrevan.view.custom;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

@SuppressLint("HandlerLeak")
public class CircleWave extends View {

	private Context context;
	private Paint paint;
	private Paint borderPaint;
	private String color = "#e5c02c";
	private float borderMargin = 10;
	private String borderColor = "#3f7e96";
	
	/**
	 * Bottom-left x used to close each wave path: the first path closes at -leftSide1 and the
	 * second at leftSide2, so both start one wave width left of the view and move with their wave.
	 */
	private float leftSide1;
	private float leftSide2;
	/**
	 * Distance each wave has drifted since its last snap-back; once it passes one wave width the
	 * points are reset in the timer task.
	 */
	private float mMoveLen1;
	private float mMoveLen2;
	/**
	 * Control and end points of a wave, four per wavelength, with y cycling level,
	 * level+mWaveHeight, level, level-mWaveHeight; quadTo reads them in pairs.
	 */
	private List<Point> mPointsList;
	private List<Point> mPointsList2;
	
	/**
	 * Mean y of both waves, derived from progress in refreshView; higher progress gives a smaller
	 * y and so more fill.
	 */
	private float levelLine;
	private Path wavePath,wavePath2;

	/**
	 * Length of one full wave period in px, four quarter steps; onMeasure and init overwrite the
	 * constructor's 350 with 5/6 of the width.
	 */
	private float mWaveWidth;
	private float mWidth;
	private float mHeight;
	private float mWaveHeight;
	
	private RectF rectF;
	private Bitmap progressBitmap;

	private int max = 100;// 进度的最大值
	private int min = 0;// 进度的最小值
	private int progress = 50;// 进度

	/**
	 * Pixels each wave moves per 50 ms tick; zero or less makes drawProgress fill a flat rectangle
	 * instead.
	 */
	public float speed1;
	public float speed2;

	/**
	 * end() nulls both task and timer so start() builds a fresh Timer, since a cancelled
	 * java.util.Timer cannot schedule again.
	 */
	private MyTimerTask task;
	private Timer timer;
	private Path circlePath;

	public CircleWave(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}
	

	public CircleWave(Context context) {
		this(context, null);
	}

	public CircleWave(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		speed1 = 6;
		speed2 = 6;
		mWaveWidth = 350;
		mWaveHeight = 15;
		this.context = context;
		
		initObj();
	}

	private void initObj() {
		paint = new Paint();
		paint.setAntiAlias(true);
		paint.setStyle(Paint.Style.FILL);
		paint.setColor(Color.parseColor(color));

		borderPaint = new Paint();
		borderPaint.setAntiAlias(true);
		borderPaint.setStyle(Paint.Style.STROKE);
		borderPaint.setStrokeWidth(borderMargin);
		borderPaint.setColor(Color.parseColor(borderColor));
		
		rectF = new RectF();
		circlePath = new Path();
		
		wavePath = new Path();
		wavePath2 = new Path();
		
		timer = new Timer(); 

		mPointsList = new ArrayList<Point>();
		mPointsList2 = new ArrayList<Point>();
		
		// All drawing of this view, including the circular clip and the translucent waves, goes
		// through a software layer.
		setLayerType(View.LAYER_TYPE_SOFTWARE, null);
	}
	
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		mWidth = MeasureSpec.getSize(widthMeasureSpec);
		mHeight = MeasureSpec.getSize(heightMeasureSpec);
		// A 300 px wide view gives a 250 px wavelength.
		mWaveWidth = mWidth * 5 / 6;
	}
	
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);

		clipCanvas(canvas);
		drawProgress(canvas);
		drawBorder(canvas);
	}
	
	/**
	 * 设置圆形的位置和大小
	 */
	public void init(float width, float height) {
		mWidth = width;
		mHeight = height;
		mWaveWidth = mWidth * 5 / 6;
		
		circlePath.reset();
		// Circle radius follows the width only, centred in the view.
		circlePath.addCircle(mWidth / 2, mHeight / 2, mWidth / 2, Path.Direction.CW);
		circlePath.close();
	}
	
	/**
	 * 设置当前canvas按照圆形进行裁剪
	 * @param canvas
	 */
	private void clipCanvas(Canvas canvas) {
		// Everything drawn after this, waves and border alike, is confined to the circle.
		canvas.clipPath(circlePath);
	}
	
	/**
	 * 绘制边框
	 * @param canvas
	 */
	private void drawBorder(Canvas canvas) {
		// A stroke is centred on its circle, so with width 300 and margin 10 the radius is 146 and
		// the stroke spans 141 to 151; the part beyond 150 is clipped.
		canvas.drawCircle(mWidth / 2, mHeight / 2, mWidth / 2 - borderMargin / 2 + 1, borderPaint);
	}
	
	/**
	 * 绘制进度
	 * @param canvas
	 */
	private void drawProgress(Canvas canvas) {
		// A set bitmap takes precedence over waves and is stretched over the whole view.
		if (progressBitmap != null) {
			drawProgressImg(canvas);
		} else if (speed1 <= 0 || speed2 <= 0) {
			canvas.drawRect(0, levelLine, mWidth, mHeight, paint);
			canvas.drawRect(0, levelLine, mWidth, mHeight, paint);
		} else {
			// The alpha stays on the paint, so later bitmap or flat fills use it too; where the
			// two waves overlap the fill looks denser.
			paint.setAlpha(178);

			// Same lock the timer task holds while rebuilding the paths, so a frame never draws a
			// half-built path.
			synchronized (this) {
				if (mPointsList != null && mPointsList.size() > 0) {
					canvas.drawPath(wavePath, paint);
				}

				if (mPointsList2 != null && mPointsList2.size() > 0) {
					canvas.drawPath(wavePath2, paint);
				}
			}
		}
	}
	
	/**
	 * 绘制图像进度
	 * @param canvas
	 */
	private void drawProgressImg(Canvas canvas) {
		rectF.set(0, 0, mWidth, mHeight);
		canvas.drawBitmap(progressBitmap, null, rectF, paint);
	}
	
	/**
	 * 设置值
	 * @param progress
	 */
	public void setProgress(int progress) {
		// Values outside min..max inclusive are ignored without any change.
		if (progress > max || progress < min) {
			return;
		}
		
		// Stops the animation and waits one 50 ms timer period before emptying the lists; nothing
		// is drawn and levelLine is unchanged until refreshView runs.
		end();
		
		try {
			Thread.sleep(50);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		mPointsList.clear();
		mPointsList2.clear();
		
		this.progress = progress;
	}
	
	/**
	* 具体绘制点，每个点横向之间间隔是波峰宽度一半,
	* 纵向间隔为波峰高度，第一个点的纵坐标值在水平直线上
	*/ 
	public void refreshView() {
		end();
		try {
			Thread.sleep(50);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		
		mPointsList.clear();
		mPointsList2.clear();
		
		// With height 300, progress 50 of 0..100: 300 - 150 = 150, so levelLine is 150 +
		// mWaveHeight/2 = 157.5 for a 15 px wave.
		float mHeightRate = mHeight - mHeight * (progress - min) / (max - min);
		levelLine = mHeightRate + mWaveHeight / 2;
		leftSide1 = mWaveWidth;
		leftSide2 = -mWaveWidth;
		
		float w = 0; 
		float h = 0; 
		// Width 300 and wavelength 250 give round(1.7) = 2, so the loop builds 5 + 8 = 13 points
		// per wave.
		int k = (int) Math.round(mWidth / mWaveWidth + 0.5);
		
		for (int i = 0; i < 5 + k * 4; ++i) {
			
			// These x-based values are replaced by the switch below, so w and h end up as the y of
			// point i for each wave.
			w = (float)i * mWaveWidth / 4 + mWaveWidth;
			h = (float)i * mWaveWidth / 4 - mWaveWidth;
			
			switch (i % 4) {
			case 0:
				w = levelLine;
				h = levelLine;
				break;
			case 1:
				w = levelLine + mWaveHeight;
				h = levelLine + mWaveHeight;
				break;
			case 2:
				w = levelLine;
				h = levelLine;
				break;
			case 3:
				w = levelLine - mWaveHeight;
				h = levelLine - mWaveHeight;
				break;
			default:
				break;
			}
			
			// With wavelength 250 the first wave's x runs 250..1000 and the second's -250..500, in
			// 62.5 px steps.
			mPointsList.add(new Point((float)i* mWaveWidth / 4 + mWaveWidth, w));
			mPointsList2.add(new Point((float)i* mWaveWidth / 4 - mWaveWidth, h));
		}
		
		int i = 0;
		if (mPointsList != null && mPointsList.size() > 0) {
			wavePath.reset();
			// Starts one wavelength left of the first point, at x 0 for the first wave.
			wavePath.moveTo(mPointsList.get(0).getX() - mWaveWidth,mPointsList.get(0).getY());
			
			// Each quadTo spans half a wavelength, odd points being crests or troughs and even
			// points on the level line; with 13 points the loop ends at i = 12.
			for (i = 0; i < mPointsList.size() - 2; i += 2) {
				wavePath.quadTo(mPointsList.get(i + 1).getX(), mPointsList.get(i + 1).getY(),
						mPointsList.get(i + 2).getX(), mPointsList.get(i + 2).getY()); 
			}
			
			// Drops to the bottom from the last point and back to the left edge so the closed
			// shape fills everything under the wave.
			wavePath.lineTo(mPointsList.get(i).getX(), mHeight);
			wavePath.lineTo(-leftSide1, mHeight);
			wavePath.close();
		}
		
		if (mPointsList2 != null && mPointsList2.size() > 0) {
			wavePath2.reset();
			wavePath2.moveTo(mPointsList2.get(0).getX(),mPointsList2.get(0).getY());
			
			for (i = 0; i < mPointsList2.size() - 2; i += 2) {
				wavePath2.quadTo(mPointsList2.get(i + 1).getX(),mPointsList2.get(i + 1).getY(),
						mPointsList2.get(i + 2).getX(),mPointsList2.get(i + 2).getY());
			}
			
			wavePath2.lineTo(mPointsList2.get(i).getX(), mHeight);
			wavePath2.lineTo(leftSide2, mHeight);
			wavePath2.close();
		}

		invalidate();
		// start() is a no-op if a task exists, but the end() call above has always cleared it
		// here.
		start();
	}

	private void start() {
		if (task != null) {
			return;
		}
		
		task = new MyTimerTask();
		if (timer == null) {
			timer = new Timer();
		}
		
		// No initial delay, then one tick every 50 ms on the Timer's own thread.
		timer.schedule(task, 0l, 50);
	}

	public void end() {
		if (timer != null) {
			timer.cancel();
			timer = null;
		}
		if (task != null) {
			task.cancel();
			task = null;
		}
	}

	private void resetPoints1() {
		System.gc(); // 重置
		// Four quarter steps make one wavelength, so putting x back to 0 after a drift of one wave
		// width leaves the curve's shape unchanged and the motion looks continuous.
		leftSide1 = mWaveWidth;

		for (int j = 0; j < mPointsList.size(); j++) {
			float preX = j * mWaveWidth / 4;
			mPointsList.get(j).setX(preX);
		}
		
	}

	private void resetPoints2() {
		leftSide2 = -mWaveWidth;

		for (int j = 0; j < mPointsList2.size(); j++) {
			// Restores the same x positions refreshView gave the second wave.
			float preX = j * mWaveWidth / 4 - mWaveWidth;
			mPointsList2.get(j).setX(preX); 
		}
		
	}

	/**
	 * Changes both the stroke width and, through drawBorder, the border radius.
	 */
	public void setBorderMargin(float borderMargin) {
		this.borderMargin = borderMargin;
		borderPaint.setStrokeWidth(borderMargin);
	}
	
	public void setBorderColor(String borderColor) {
		this.borderColor = borderColor;
		borderPaint.setColor(Color.parseColor(borderColor));
	}
	
	public int getMax() {
		return max;
	}

	/**
	 * Read by setProgress's range check and by refreshView; max equal to min makes the level
	 * divide by zero.
	 */
	public void setMax(int max) {
		this.max = max;
	}

	public int getMin() {
		return min;
	}

	public void setMin(int min) {
		this.min = min;
	}

	public void setDrawable(Drawable drawable) {
		// Throws ClassCastException for any drawable that is not a BitmapDrawable.
		progressBitmap = ((BitmapDrawable) drawable).getBitmap();
	}
	
	public void setColor(String color) {
		this.color = color;
		paint.setColor(Color.parseColor(color));
	}

	public float getmWaveHeight() {
		return mWaveHeight;
	}

	/**
	 * Takes effect only at the next refreshView, which rebuilds the points.
	 */
	public void setmWaveHeight(float mWaveHeight) {
		this.mWaveHeight = mWaveHeight;
	}

	public float getmWaveWidth() {
		return mWaveWidth;
	}

	/**
	 * The next onMeasure or init overwrites this value.
	 */
	public void setmWaveWidth(float mWaveWidth) {
		this.mWaveWidth = mWaveWidth;
	}

	public void setSpeed(int speed){
		// Speed is given in dp; 3 dp at density 2.0 becomes (int)(6.5) = 6 px per tick.
		speed1 = dipToPx(context, speed);
		speed2 = dipToPx(context, speed);
	}
	
	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		// Stops the timer so no more redraws are posted after the view leaves the window.
		end();
	}
	
	/**
	 * Mutable point that the timer task moves in place each tick.
	 */
	class Point {
		private float x;
		private float y;

		public float getX() {
			return x;
		}
		public void setX(float x) {
			this.x = x;
		}
		public float getY() {
			return y;
		}
		public void setY(float y) {
			this.y = y;
		}
		
		public Point(float x, float y) {
			this.x = x;
			this.y = y;
		}
	}

	/**
	 * Runs on the Timer thread, so it redraws through postInvalidate rather than invalidate.
	 */
	class MyTimerTask extends TimerTask {
		
		public MyTimerTask() {
		}

		@Override
		public void run() {
			// The first wave moves left and the second right by their speeds each tick.
			mMoveLen1 -= speed1;
			mMoveLen2 += speed2;
			
			leftSide1 -= speed1;
			leftSide2 += speed2;
			
			int i = 0;   
			int j = 0; // 波峰位置轮询
			
			// Both lists are built with the same size; j always equals i, so the y pattern matches
			// refreshView's.
			for (i = 0; i < Math.min(mPointsList.size(), mPointsList2.size()); i++) {

				mPointsList.get(i).setX(mPointsList.get(i).getX() - speed1);
				mPointsList2.get(i).setX(mPointsList2.get(i).getX() + speed2);

				switch (j++ % 4) {
				case 0: 
					mPointsList.get(i).setY(levelLine);
					mPointsList2.get(i).setY(levelLine);
					break;
				case 1:
					mPointsList.get(i).setY(levelLine + mWaveHeight);
					mPointsList2.get(i).setY(levelLine + mWaveHeight);
					break;
				case 2:
					mPointsList.get(i).setY(levelLine);
					mPointsList2.get(i).setY(levelLine);
					break;
				case 3:
					mPointsList.get(i).setY(levelLine - mWaveHeight);
					mPointsList2.get(i).setY(levelLine - mWaveHeight);
					break;
				default:
					break;
				}
			}

			// After one full wavelength of drift the points snap back by one period.
			if (mMoveLen1 < -mWaveWidth) {
				mMoveLen1 = 0;
				resetPoints1();
			}
			if (mMoveLen2 >= mWaveWidth) {
				mMoveLen2 = 0;
				resetPoints2();
			}
			// Rebuilds both paths exactly as refreshView does, under the lock onDraw uses.
			synchronized (CircleWave.this) {
			
			if (mPointsList != null && mPointsList.size() > 0) {
				wavePath.reset();
				wavePath.moveTo(mPointsList.get(0).getX() - mWaveWidth,mPointsList.get(0).getY());
				
				for (i = 0; i < mPointsList.size() - 2; i += 2) {
					wavePath.quadTo(mPointsList.get(i + 1).getX(), mPointsList.get(i + 1).getY(), 
							mPointsList.get(i + 2).getX(),mPointsList.get(i + 2).getY()); 
				}
				wavePath.lineTo(mPointsList.get(i).getX(), mHeight);
				wavePath.lineTo(-leftSide1, mHeight);
				wavePath.close();
			}
			
			if (mPointsList2 != null && mPointsList2.size() > 0) {
				wavePath2.reset();
				wavePath2.moveTo(mPointsList2.get(0).getX(),mPointsList2.get(0).getY());
				
				for (i = 0; i < mPointsList2.size() - 2; i += 2) {
					wavePath2.quadTo(mPointsList2.get(i + 1).getX(),mPointsList2.get(i + 1).getY(),
							mPointsList2.get(i + 2).getX(),mPointsList2.get(i + 2).getY());
				}
				wavePath2.lineTo(mPointsList2.get(i).getX(), mHeight);
				wavePath2.lineTo(leftSide2, mHeight);
				wavePath2.close();
			}

			}

			postInvalidate();
		}
	}
	
	private int dipToPx(Context context, int dpValue){
		final float density = getScreenDensity(context);
		// Rounds to the nearest pixel, for example 3 dp at density 1.5 gives 5.
		return (int)(dpValue * density + 0.5f);
	}
	
	private float getScreenDensity(Context context) {
		try{
			DisplayMetrics dm = new DisplayMetrics();
			WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
			Display d = windowManager.getDefaultDisplay();
			d.getMetrics(dm);
			return dm.density;
		}catch(Exception exception){
			// Used when the display lookup throws.
			return DisplayMetrics.DENSITY_DEFAULT;
		}
	}
	
}
