/*
 * Draws a progress indicator as two translucent filled waves whose surface height follows progress
 * between min and max, with bitmap bubbles that jitter randomly on top. refreshView computes the
 * water level and builds two lists of curve points, one offset a wave width to the right and one a
 * wave width to the left. A java.util.Timer task then shifts the first list left and the second
 * right every 50 ms and posts a redraw, and onDraw turns each list into a chain of quadratic
 * curves closed down to the bottom edge. The point lists are shared by the timer thread and the UI
 * thread, so each access locks mPointsList. The size must be known, through onMeasure or init,
 * before refreshView or setPuppleList runs.
 */
package com.garrevan.view.custom;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;

@SuppressLint("HandlerLeak")
public class WaterWave extends View {
	public WaterWave(Context context){
		this(context,null);
	}
	
	public WaterWave(Context context, AttributeSet attrs){
		this(context,attrs,0);
	}
	
	public WaterWave(Context context, AttributeSet attrs,int defStyle){
		super(context,attrs,defStyle);
		this.context=context;
		initObj();
	}
	
	/**
	 * Creates the drawing objects and empty lists once; later methods assume they are non-null,
	 * and mPointsList is also the lock object, so it must not be reassigned.
	 */
	private void initObj(){
		paint=new Paint();
		paint.setAntiAlias(true);	//抗锯齿
		wavePath=new Path();
		wavePath2=new Path();
		timer = new Timer();
		
		mPointsList=new ArrayList<WaterWave.Point>();
		mPointsList2=new ArrayList<WaterWave.Point>();
		puppleRect=new Rect();
		puppleList=new ArrayList<Map<Bitmap,int[]>>();
		random=new Random();
	}
	
	private Paint paint;
	private Path wavePath;
	private Path wavePath2;
	private List<Point> mPointsList;
	private List<Point> mPointsList2;
	private float levelLine;
	private float mWidth, mHeight; // 控件宽度和高度
	
	private Context context;
	private String color="#fa6745";
	private int max=100;//最大值
	private int min=0;	//最小值
	private int progress=100;//当前进度
	
	/**
	 * 控制波浪速度
	 */
	public float speed1 =8;
	public float speed2 =8;
	
	/**
	 * 控制气泡移动速度
	 */
	public int puppleSpeed=1;
	
	private float mWaveHeight= 30; // 波浪高度
	private float mWaveWidth= 380; // 波浪宽度
	/**
	 * 波浪横向移动距离
	 */
	private float mMoveLen1; // 波浪横向移动距离
	private float leftSide1; // 留在左边的距离
	private float mMoveLen2; // 波浪横向移动距离
	private float leftSide2; // 留在左边的距离
	private Timer timer;
	private MyTimerTask task;
	
	class Point { // 表示点
		private float x;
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

		private float y;
		public Point(float x, float y) {
			this.x = x;
			this.y = y;
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);

		// Takes the spec sizes whatever the measure mode, so wave and bubble bounds follow the
		// size offered by the parent.
		mWidth = MeasureSpec.getSize(widthMeasureSpec);
		mHeight = MeasureSpec.getSize(heightMeasureSpec);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		
		// Waves are drawn first so the bubbles appear over the water.
		drawProgress(canvas);
		drawPupples(canvas);
	}
	
	/**
	 * Lets a caller set the size directly, since refreshView and setPuppleList read mWidth and
	 * mHeight and may run before a measure pass.
	 */
	public void init(float w,float h){
		mWidth=w;
		mHeight=h;
	}
	
	/**
	 * 绘制进度
	 * @param canvas
	 */
	private void drawProgress(Canvas canvas){
		paint.setStyle(Paint.Style.FILL);
		paint.setColor(Color.parseColor(color));
		paint.setAlpha(178);
		synchronized (mPointsList) {
		
		if (mPointsList != null && mPointsList.size() > 0) {
			wavePath.reset(); // 重置path信息
			wavePath.moveTo(mPointsList.get(0).getX() - mWaveWidth,mPointsList.get(0).getY());
			int i;
			// Steps two points at a time: the odd point is the control point and the next even
			// point the end point. The point count is always odd, so i ends on the last point;
			// with 13 points i takes 0, 2 up to 10 and stops at 12.
			for (i = 0; i < mPointsList.size() - 2; i = i + 2) {
				wavePath.quadTo(mPointsList.get(i + 1).getX(), mPointsList.get(i + 1).getY(), mPointsList.get(i+ 2).getX(), mPointsList.get(i + 2).getY());
			}
			// Drops to the bottom edge and runs back to -leftSide1, which starts at -mWaveWidth
			// and moves with the wave, so the fill below the curve is closed.
			wavePath.lineTo(mPointsList.get(i).getX(), mHeight);
			wavePath.lineTo(-leftSide1, mHeight);
			wavePath.close(); // 闭合
			canvas.drawPath(wavePath, paint);
		}
		
		
		if (mPointsList2 != null && mPointsList2.size() > 0) {
			wavePath2.reset(); // 重置path信息
			wavePath2.moveTo(mPointsList2.get(0).getX(), mPointsList2.get(0).getY());
			int i;
			for (i = 0; i < mPointsList2.size() - 2; i = i + 2) {
				wavePath2.quadTo(mPointsList2.get(i + 1).getX(), mPointsList2.get(i + 1).getY(), mPointsList2.get(i + 2).getX(), mPointsList2.get(i + 2).getY());
			}
			wavePath2.lineTo(mPointsList2.get(i).getX(), mHeight);
			// leftSide2 starts at -mWaveWidth and grows by speed2 each tick, keeping the
			// bottom-left corner of the second fill in step with its wave.
			wavePath2.lineTo(leftSide2, mHeight);
			wavePath2.close(); // 闭合
			canvas.drawPath(wavePath2, paint);
		}
		}
	}
	
	/**
	 * 绘制气泡
	 * @param canvas
	 */
	private void drawPupples(Canvas canvas){
		if(puppleList==null || puppleList.size()==0){
			return;
		}
		
		// Each map holds one bitmap with its position. Every frame moves it puppleSpeed pixels in
		// a random direction on each axis.
		for(int i=0;i<puppleList.size();i++){
			for(Map.Entry<Bitmap, int[]> entry:puppleList.get(i).entrySet()){
				int x=entry.getValue()[0];
				int y=entry.getValue()[1];
				
				if(random.nextBoolean()){
					x+=puppleSpeed;
					x=(x<=mWidth)?x:(int)mWidth;
				}else{
					x-=puppleSpeed;
					x=(x>=0)?x:0;
				}
				if(random.nextBoolean()){
					y+=puppleSpeed;
					y=(y<=mHeight)?y:(int)mHeight;
				}else{
					y-=puppleSpeed;
					// Keeps bubbles at least two wave heights below the top; with mWaveHeight 30
					// the floor is y 60.
					y=(y>=2*mWaveHeight)?y:(int)mWaveHeight*2;
				}
				// Writes the new position back so the next frame continues from it.
				entry.setValue(new int[]{x,y});
				
				// Draws at half the bitmap size scaled by density; a 40 px bitmap at density 2
				// becomes 80 and then a 40 px square.
				puppleRect.set(x,y,x+dip2px(context, entry.getKey().getWidth())/2,y+dip2px(context, entry.getKey().getHeight())/2);
				// Restores full opacity after drawProgress set alpha 178 on the shared paint.
				paint.setAlpha(255);
				canvas.drawBitmap(entry.getKey(), null, puppleRect, paint);
			}
		}
	}

	public int dip2px(Context context, float dpValue) {
		final float scale = context.getResources().getDisplayMetrics().density;
		// Adding 0.5 before the cast rounds to nearest; 3 dp at density 1.5 gives 4.5 + 0.5, so 5.
		return (int) (dpValue * scale + 0.5f);
	}
	
	/**
	 * 设置进度
	 * @param newProgress
	 */
	public void setProgress(int newProgress){
		// Values outside [min, max] are ignored without any change.
		if(newProgress>max || newProgress<min){
			return;
		}
		synchronized (mPointsList) {
		// The task is cancelled so that start, which returns early while a task exists, schedules
		// a fresh one after the rebuild.
		if(task!=null){
			task.cancel();
			task=null;			
		}
		mPointsList.clear();
		mPointsList2.clear();
		progress=newProgress;
		refreshView();
		}
	}
	
	/**
	 * 刷新控件
	 */
	public void refreshView() {
		synchronized (mPointsList) {
		mPointsList.clear();
		mPointsList2.clear();
		
		// Maps progress to a screen y where larger means lower. With height 400, range 0 to 100
		// and progress 25 this gives 400 - 100 + 30 = 330; at full progress the crests touch y 0.
		levelLine = mHeight - mHeight * (float) (progress - min) / (max - min) + mWaveHeight;
		
		leftSide1 = mWaveWidth;
		leftSide2 = -mWaveWidth;

		// Counts whole waves across the width, rounded to nearest; width 1080 and wave width 380
		// give 3, so 17 points a quarter wave apart.
		int wWidth = (int) Math.round(mWidth / mWaveWidth + 0.5);
		for (int i = 0; i < wWidth * 4 + 5; i++) {
			float x1 = i * mWaveWidth / 4f + mWaveWidth; // 画两条线时往左多画一个
			float x2 = i * mWaveWidth / 4f - mWaveWidth; // 画两条线时往右多画一个
			float y = 0;
			float y2 = 0;
			int mi = i % 4;
			// The four phases are level, trough (lower on screen), level and crest, which gives
			// one full wave per four points.
			switch (mi) {
			case 0:
				y = levelLine;
				y2 = levelLine;
				break;
			case 1:
				y = levelLine + mWaveHeight;
				y2 = levelLine + mWaveHeight;
				break;
			case 2:
				y = levelLine;
				y2 = levelLine;
				break;
			case 3:
				y = levelLine - mWaveHeight;
				y2 = levelLine - mWaveHeight;
				break;
			}
			mPointsList.add(new Point(x1, y));
			mPointsList2.add(new Point(x2, y2));
		}
		}

		invalidate();
		
		// start does nothing if a task is already running.
		start();
	}

	/**
	 * Each tick of the timer shifts both waves and the bottom corners, then asks for a redraw.
	 */
	class MyTimerTask extends TimerTask {
		public MyTimerTask() {
			super();
		}

		@Override
		public void run() {
			// mMoveLen1 and mMoveLen2 count travel since the last reset so a wrap happens after
			// one wave width.
			mMoveLen1 -= speed1; // 更新平移距离
			leftSide1 -= speed1; // 更新平移距离
			
			mMoveLen2 += speed2; // 更新平移距离
			leftSide2 += speed2; // 更新平移距离
			
			// This runs on the Timer thread while onDraw reads the same lists on the UI thread;
			// the lists are locked so setProgress cannot clear them meanwhile.
			synchronized (mPointsList) {
			for (int i = 0; i < Math.min(mPointsList.size(), mPointsList2.size()); i++) {
				mPointsList.get(i).setX(mPointsList.get(i).getX() - speed1);

				mPointsList2.get(i).setX(mPointsList2.get(i).getX() + speed2);
				
				// Y values are recomputed from the current levelLine and mWaveHeight, so a new
				// wave height shows without rebuilding the lists.
				switch (i % 4) {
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
				}
			}
			
			//移动超过一个波浪长度时复位
			if (mMoveLen1 < -mWaveWidth) {
				mMoveLen1 = 0;
				resetPoints1();
			}
			
			if (mMoveLen2 >= mWaveWidth) {
				mMoveLen2 = 0;
				resetPoints2();
			}
			}

			// postInvalidate is used because this runs on the timer thread, not the UI thread.
			postInvalidate();
		}

	}

	/**
	 * 开始执行动画
	 */
	private void start(){
		if(task!=null){
			return;
		}
		task = new MyTimerTask();
		// end cancels and discards the timer, and a cancelled Timer cannot schedule again, so a
		// new one is made here.
		if (timer == null) {
			timer = new Timer();
		}
		// First run is immediate, then one every 50 ms.
		timer.schedule(task, 0, 50);
	}
	
	/**
	 * 结束动画
	 */
	public void end(){
		if (timer != null) {
			timer.cancel();
			timer = null;
		}
		if (task != null) {
			task.cancel();
			task= null;
		}
	}

	/**
	 * The wave shape repeats every wave width, so putting point i back at i quarter waves after
	 * about one wave of travel leaves the visible curve nearly unchanged.
	 */
	private void resetPoints1() {
		leftSide1 = mWaveWidth;
		for (int i = 0; i < mPointsList.size(); i++) {
			mPointsList.get(i).setX(i * mWaveWidth / 4f);
		}
	}
	private void resetPoints2() {
		leftSide2 = -mWaveWidth;
		for (int i = 0; i < mPointsList2.size(); i++) {
			mPointsList2.get(i).setX(i * mWaveWidth / 4f - mWaveWidth);
		}
	}
	
	public void setColor(String c){
		color=c;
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

	public float getmWaveHeight() {
		return mWaveHeight;
	}

	public void setmWaveHeight(float mWaveHeight) {
		this.mWaveHeight = mWaveHeight;
	}

	public float getmWaveWidth() {
		return mWaveWidth;
	}

	public void setmWaveWidth(float mWaveWidth) {
		this.mWaveWidth = mWaveWidth;
	}
	
	
	//气泡
	/**
	 * 气泡列表
	 */
	private List<Map<Bitmap,int[]>> puppleList;
	private Rect puppleRect;
	private Random random;
	
	/**
	 * 设置气泡数量
	 * @param drawable
	 * @param count
	 */
	public void setPuppleList(Drawable drawable,int count){
		List<Map<Bitmap,int[]>> newPuppleList=new ArrayList<Map<Bitmap,int[]>>();
		// Growing keeps the current bubbles and adds count minus the current size new ones.
		if(count>=puppleList.size()){
			newPuppleList.addAll(puppleList);
			
			for(int i=0;i<count-puppleList.size();i++){
				// The drawable must be a BitmapDrawable, or the cast throws ClassCastException.
				Bitmap bitmap=((BitmapDrawable) drawable).getBitmap();
				
				// About half of the new bubbles are scaled to 70 %.
				if(random.nextBoolean()){
					//缩放 
					Matrix matrix = new Matrix();
					matrix.postScale(0.7F, 0.7F);
					bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
				}
				
				int x=random.nextInt((int)mWidth);
				// y ranges from 2 wave heights to height - 2 wave heights - bitmap height; height
				// 400, wave 30 and bitmap 20 give nextInt(260) + 60, so 60 to 319. nextInt rejects
				// a bound of zero or less, so the view must be tall enough.
				int y=random.nextInt((int)mHeight-(int)mWaveHeight*4-bitmap.getHeight())+(int)mWaveHeight*2;
				
				Map<Bitmap,int[]> pupple=new HashMap<Bitmap, int[]>();
				pupple.put(bitmap, new int[]{x,y});
				newPuppleList.add(pupple);
			}
			
			puppleList.clear();
			puppleList.addAll(newPuppleList);
		}else{
			// Shrinking removes the first size minus count bubbles, which are the oldest.
			newPuppleList.addAll(puppleList);
			List<Map<Bitmap, int[]>> list2=new ArrayList<Map<Bitmap,int[]>>();
			for(int i=0;i<puppleList.size()-count;i++){
				list2.add(puppleList.get(i));
			}
			newPuppleList.removeAll(list2);
			puppleList.clear();
			puppleList.addAll(newPuppleList);
		}
	}
	
	/**
	 * Gives every bubble one shared 70 %-scaled bitmap and keeps each bubble's position array.
	 */
	public void changePupple(Drawable drawable){
		if(puppleList==null){
			return;
		}
		
		List<Map<Bitmap,int[]>> newPuppleList=new ArrayList<Map<Bitmap,int[]>>();
				
		Bitmap bitmap=((BitmapDrawable) drawable).getBitmap();
		//缩放 
		Matrix matrix = new Matrix();
		matrix.postScale(0.7F, 0.7F);
		bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
		
		for(int i=0;i<puppleList.size();i++){
			for(Map.Entry<Bitmap, int[]> entry:puppleList.get(i).entrySet()){
				Map<Bitmap,int[]> pupple=new HashMap<Bitmap, int[]>();
				pupple.put(bitmap, entry.getValue());
				newPuppleList.add(pupple);
			}
		}
		
		puppleList.clear();
		puppleList.addAll(newPuppleList);
	}
	
	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		// Restarts only once refreshView has built points; end cleared the task, so start
		// schedules a new one.
		if (mPointsList.size() > 0) {
			start();
		}
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		end();
	}
}
