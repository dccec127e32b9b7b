/*
 * Draws a horizontal slider as a custom View: a rounded track filled with a color gradient, an
 * optional filled progress bar, optional mark bitmaps at each step, an optional thumb bitmap and
 * an optional tag bubble above the thumb that shows text or the current value. onMeasure fixes the
 * sizes and the track's vertical position. onDraw turns the integer progress into the thumb's x
 * position progressX and paints track, marks, progress, thumb and tag in that order. Drags go
 * through calcProgress, which maps x back to a progress snapped to step and clamped to
 * moveMin..moveMax, then notifies the listener and redraws. Track, progress bar, marks and touch
 * mapping all inset both ends by half of whichever is wider, thumb or tag.
 */
package com.garrevan.lib.widget.custom;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * 该SeekBar是继承自View的一个自定义类
 * 
 * 暂时没有考虑到底部在XML文件中设置Padding的情况
 * 
 * @功能 width(固定值)，默认thumb宽高是ProgressHeight*2,
 *       默认tagImg的宽高为thumb宽高,
 *       底部圆角矩形左侧X坐标为thumbWidth/2, 右侧X坐标为Width-thumbWidth/2（tag较宽时用tagWidth）
 *       progress 根据用户滑动的thumb位置获取
 * 
 *       background颜色：bottomColor 多值 左右颜色会根据数组渐渐过度
 * 
 * 梳理：初始化不用动，都是在onDraw中画， tagWidth（不是宽高）缺省默认是thumbWidth
 */
public class Seekbar extends View
{
	//----------------变量------------------
	
	//----Undefinded----
	private int progress;									//progress 根据用户滑动的thumb位置获取
	//----Undefinded----
	private float mWidth;									//宽
	private float mHeight;									//高
	private float mThumbWidth;								//thumb宽
	private float mThumbHeight;								//thumb高
	/**
	 * onDraw recomputes this from progress on every draw, and calcProgress sets it during drags;
	 * onMeasure only seeds it while it is still zero.
	 */
	private float progressX;								//水平进度放置处X坐标，（setProgress进来的代码，使用这里替换用户滑动的位置）
	/**
	 * Computed in onMeasure so the track's vertical center matches the center of a thumb whose
	 * bottom touches the view's bottom edge.
	 */
	private float mBottomY;									//底部Y坐标
	private float mTopY;									//顶部Y坐标
	private RectF thumbRecf;								//preGetObj,滑块RectF类
	private RectF tagRecf;									//preGetObj,tagRecf
	
	//----Undefinded(画背景时需要用到，所以放在后面定义)----
	private LinearGradient bottomGradient;					//底部左到右渐变效果
	private LinearGradient progressGradient;				//进度左到右渐变效果
	private Paint bottomPaint;								//画底部圆角矩形的Paint
	private Paint progressPaint;							//画进度圆角矩形的Paint
	private RectF bottomRecf;								//preGetObj,底部圆角矩形RectF类
	private RectF progressRecf;								//preGetObj,进度圆角矩形RectF类
	
	//---参数---
	private float mProgressHeight;							//进度宽窄
	private int[] bottomColor;								//底部颜色,默认是 灰-灰
	private int[] progressColor;							//进度颜色,默认是 蓝-蓝
	private boolean isShowProgress;							//是否显示进度
	private boolean isShowTag;								//是否显示Tag
	/**
	 * Set true on ACTION_DOWN; ACTION_UP clears it in MODE1 and keeps it in MODE2.
	 */
	private boolean isTempShowTag;							//临时显示Tag，( = isShowTag && isTempShowTag 来决定是否画tag)
	private int tagTextSize;								//Tag文字大小
	private Paint tagPaint;									//preGetObj,Tag的Paint
	private float tagWidth;									//tag宽(缺省mThumbWidth)
	private float tagHeight;								//tag高
	private final int MODE1 = 0;
	private final int MODE2 = 1;
	/**
	 * setMode accepts only MODE1 or MODE2 and ignores any other value.
	 */
	private int tagMode = MODE1;							//tag显示模式，MODE1:默认滑动后自动消失，MODE2：滑动后一直存在
	private String tag;										//滑块上显示的文字
	private float max;										//最大值
	private float min;										//最小值
	/**
	 * Used as a divisor in drawMark and calcProgress, so it must be non-zero.
	 */
	private int step;										//步长
	private float mMarkWidth;								//标记的宽度
	private float mMarkHeight;								//标记的高度
	
	/**
	 * Also set through setOnLinearProgressChangeListener; while it is null, touch handling sends
	 * no callbacks.
	 */
	public OnLinearProgressChangeListener listener;			//触摸事件监听器
	
	//---Get图片---
	private Bitmap thumbImg;								//滑块上的图标
	private Bitmap tagImg;									//Tag上显示的小图片
	private Bitmap backMark;
	private Bitmap frontMark;
	
	//添加控制是否可触摸事件
	private boolean touchable=true;
	//滑动时progress的上下限
	private int moveMax=100;
	private int moveMin=0;
	
	// 滑动回调
	public interface OnLinearProgressChangeListener
	{
		void onProgressChanged(Seekbar seekBar, int progress);				//滑动状态下调用
		void onStartTrackingTouch(Seekbar seekBar, int progress);			//开始触摸时调用
		void onStopTrackingTouch(Seekbar seekBar, int progress);			//结束滑动时调用
	}
	
	//---------------函数-------------------
	
	public Seekbar(Context context, AttributeSet attrs, int defStyle)
	{
		// All three constructors only set defaults through initObj; no XML attributes are read.
		super(context, attrs, defStyle);
		initObj();
	}
	
	public Seekbar(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		initObj();
	}

	public Seekbar(Context context)
	{
		super(context);
		initObj();
	}
	
	//------------------------------------------------------------------------------------
	
	/**
	 * 初始化需要的对象
	 */
	private void initObj()
	{
		// Two equal colors give a solid fill, because a LinearGradient built from a color array
		// needs at least two entries.
		bottomColor = new int[] { Color.parseColor("#d8d8d8"), Color.parseColor("#d8d8d8") };
		progressColor = new int[] { Color.parseColor("#33b5e5"), Color.parseColor("#33b5e5") };

		//继续设置属性参数
		max = 100;
		min = 0;
		step = 1;
		// Default track height in pixels; onMeasure doubles it for the default thumb and tag size,
		// so 25 gives 50 by 50.
		mProgressHeight = 25;

		isShowProgress = true;
		isShowTag = false;		
		isTempShowTag = false;
		tagTextSize = 22;

		//初始化一些对象
		bottomPaint = new Paint();
		bottomPaint.setAntiAlias(true);
		progressPaint = new Paint();
		progressPaint.setAntiAlias(true);
		tagPaint = new Paint();
		tagPaint.setAntiAlias(true);
		// Centered alignment lets drawTag pass progressX as the text x so the text centers over
		// the thumb.
		tagPaint.setTextAlign(Paint.Align.CENTER);
		tagPaint.setColor(Color.WHITE);
		bottomRecf = new RectF();
		progressRecf = new RectF();
		thumbRecf = new RectF();
		tagRecf = new RectF();
		
	}
	
	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom)
	{
		super.onLayout(changed, left, top, right, bottom);
	}

	/**
	 * 关于布局的变量都在这里赋值
	 */
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
	{
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		
		// These are the measured sizes set by super.onMeasure, so MATCH_PARENT and WRAP_CONTENT
		// resolve to real pixel values.
		mWidth = getMeasuredWidth();
		mHeight = getMeasuredHeight();
		
		// Zero means unset, so only sizes nobody has set get defaults, and values given before
		// measuring are kept.
		if(mThumbWidth == 0)mThumbWidth = mProgressHeight * 2;
		if(mThumbHeight == 0)mThumbHeight = mProgressHeight * 2;
		if(tagWidth == 0)tagWidth = mThumbWidth;
		if(tagHeight == 0)tagHeight = mThumbHeight;
		
		// Until the first draw, the thumb sits at the left end of the track.
		if (progressX == 0)
		{
			if(mThumbWidth > tagWidth)progressX = mThumbWidth/2;						//进度显示位置
			else progressX = tagWidth/2;
		}
		
		// Example: height 100, thumb height 50, track 25 give mBottomY = 100 - 25 + 12.5 = 87.5
		// and mTopY = 62.5, so the track centers at 75, the thumb's center.
		mBottomY = mHeight - mThumbHeight / 2 + mProgressHeight / 2;					//底部Y坐标
		mTopY = mBottomY - mProgressHeight;												//顶部Y坐标
	}

	//--------------------------------------------------------------------------------------
	
	@Override
	public void setEnabled(boolean enabled)
	{
		super.setEnabled(enabled);
		
		// Disabling also clears touchable, so onTouchEvent returns false at once.
		if(enabled)setTouchable(true);
		else setTouchable(false);
	}

	// 绘制进度
	@Override
	protected void onDraw(Canvas canvas)
	{
		super.onDraw(canvas);
		
		// Linear map from progress to x: with min 0, max 100, width 500 and inset width 50,
		// progress 40 gives 0.4 * 450 + 25 = 205. This replaces the raw finger x left by
		// calcProgress, so the thumb is drawn at the snapped value.
		if(mThumbWidth>tagWidth)progressX = (progress - min) / (max - min) * (mWidth - mThumbWidth) + mThumbWidth / 2;
		else progressX = (progress - min) / (max - min) * (mWidth - tagWidth) + tagWidth / 2;
		drawBottom(canvas);								// 画底部
		drawProgress(canvas);							// 画进度
		drawThumb(canvas);								// 画thumb
		drawTag(canvas);								// 画tag
	}

	/**
	 * 画底部圆角矩形
	 * 
	 * @param canvas
	 */
	private void drawBottom(Canvas canvas)
	{
		if(mThumbWidth > tagWidth)
		{
			// The gradient runs from the track's left end to its right end; MIRROR only affects
			// pixels outside that span.
			bottomGradient = new LinearGradient(mThumbWidth / 2, mTopY, mWidth - mThumbWidth / 2, mBottomY, bottomColor, null, Shader.TileMode.MIRROR);// 底部颜色渐变
			bottomPaint.setShader(bottomGradient);
			bottomRecf.set(mThumbWidth / 2, mTopY, mWidth - mThumbWidth / 2, mBottomY);
			// A corner radius of half the track height makes both ends semicircular.
			canvas.drawRoundRect(bottomRecf, mProgressHeight / 2, mProgressHeight / 2, bottomPaint);
			
			drawMark(canvas,mThumbWidth);
		} else
		{
			bottomGradient = new LinearGradient(tagWidth / 2,mTopY, mWidth - tagWidth / 2,mBottomY, bottomColor, null, Shader.TileMode.MIRROR);// 底部颜色渐变
			bottomPaint.setShader(bottomGradient);
			bottomRecf.set(tagWidth / 2, mTopY, mWidth - tagWidth / 2, mBottomY);
			canvas.drawRoundRect(bottomRecf, mProgressHeight / 2, mProgressHeight / 2,bottomPaint);
			
			drawMark(canvas,tagWidth);
		}
	}

	/**
	 * 将背景图和刻度图画在底图上面
	 * @param canvas
	 */
	private void drawMark(Canvas canvas,float tap)
	{
		int temp = step;

		// One mark for each step value from min to max inclusive, using integer division: min 0,
		// max 100, step 25 give 5 marks.
		int length = ((int) (max - min)) / temp + 1;
		RectF rect = new RectF();
		for (int i = 0; i < length; i++)
		{
			// Places each mark's center with the same map onDraw uses for progressX, then moves it
			// left by half the mark width.
			float tmpLeft = temp * i / (max - min) * (mWidth - tap) + tap / 2 - mMarkWidth / 2;         //在底图上的范围
			float tmpTop = mTopY + mProgressHeight / 2 - mMarkHeight / 2;								//在底图上的范围
			rect.set(tmpLeft, tmpTop, tmpLeft + mMarkWidth,tmpTop + mMarkHeight);

			if(backMark != null)canvas.drawBitmap(backMark, null, rect, null);

			if(frontMark != null)
			{
				// The front mark is drawn over the back mark for each step value at or below
				// progress, so the marks fill in up to the thumb.
				if(temp * i + min <= progress)canvas.drawBitmap(frontMark, null, rect, null);
			}
		}
	}
	
	/**
	 * 画底部进度圆角矩形
	 * 
	 * @param canvas
	 */
	private void drawProgress(Canvas canvas)
	{
		if(isShowProgress)
		{
			if(mThumbWidth > tagWidth)
			{
				// Nothing is drawn while the filled part would be narrower than half the track
				// height.
				if(progressX < (mThumbWidth / 2 + mProgressHeight/2)){}							//进度过小时不画
				else
				{
					progressGradient = new LinearGradient(mThumbWidth / 2, mTopY, progressX, mBottomY,progressColor, null, Shader.TileMode.MIRROR);// 进度颜色渐变
					progressPaint.setShader(progressGradient);
					progressRecf.set(mThumbWidth / 2, mTopY, progressX,mBottomY);
					canvas.drawRoundRect(progressRecf, mProgressHeight / 2, mProgressHeight / 2, progressPaint);
				}
			
			}
			else
			{
				if(progressX < (tagWidth / 2 + mProgressHeight/2)){}							//进度过小时不画
				else
				{
					progressGradient = new LinearGradient(tagWidth / 2,mTopY, progressX, mBottomY, progressColor, null, Shader.TileMode.MIRROR);// 进度颜色渐变
					progressPaint.setShader(progressGradient);
					progressRecf.set(tagWidth / 2, mTopY, progressX, mBottomY);
					canvas.drawRoundRect(progressRecf, mProgressHeight / 2, mProgressHeight / 2,progressPaint);
				}
			}
			
		}
	}
	
	/**
	 * 画滑块
	 * 
	 * @param canvas
	 */
	private void drawThumb(Canvas canvas)
	{
		if(thumbImg != null)
		{
			// progressX最小值就是mThumbWidth/2,最大值就是mWidth-mThumbWidth/2
			// //要保证mTopY+mProgressHeight/2-mThumbHeight/2>=0;即mTopY>=mThumbHeight/2-mProgressHeight/2
			thumbRecf.set(progressX - mThumbWidth / 2, mTopY + mProgressHeight / 2- mThumbHeight / 2, progressX + mThumbWidth / 2, mTopY + mProgressHeight / 2 + mThumbHeight / 2);
			canvas.drawBitmap(thumbImg, null, thumbRecf, null);
		}
	}
	
	/**
	 * 画Tag和上面的进度值
	 */
	private void drawTag(Canvas canvas)
	{
		if (isShowTag && isTempShowTag)
		{
			tagPaint.setTextSize(tagTextSize);
			
			if(tagImg != null)
			{
				//progreX距离左边界最小的是mThumbWidth/2
				tagRecf.set(progressX - tagWidth / 2, mTopY + mProgressHeight / 2 - mThumbHeight / 2 - tagHeight - 5, progressX + tagWidth / 2, mTopY + mProgressHeight / 2 - mThumbHeight / 2 - 5);
				canvas.drawBitmap(tagImg, null, tagRecf, null);
			}
			
			//得到字体高度
			Paint.FontMetrics fm = tagPaint.getFontMetrics();
			// Text height from ascent to descent, rounded up, plus 2.
			int textHeight = (int) (Math.ceil(fm.descent - fm.ascent) + 2);
			if(!TextUtils.isEmpty(tag))
			{
				// The baseline is the tag box's vertical center pushed down by a quarter of the
				// text height, so the text sits near the middle. When tag is null or empty, the
				// current progress number is drawn instead.
				canvas.drawText(tag,  progressX, mTopY + mProgressHeight / 2 - mThumbHeight / 2 - tagHeight / 2- 5+ textHeight / 4, tagPaint);
				
			} 
			else canvas.drawText(progress + "", progressX,mTopY + mProgressHeight / 2 - mThumbHeight / 2 - tagHeight / 2- 5 + textHeight / 4, tagPaint);
		}
	}

	// 触屏滑动
	@SuppressLint("ClickableViewAccessibility")
	@Override
	public boolean onTouchEvent(MotionEvent event)
	{
		//禁用点击事件
		if(!touchable)return false;
		
		// Returning true for every event keeps MOVE and UP coming to this view after DOWN.
		super.onTouchEvent(event);
		
		float x = event.getX();
		switch (event.getAction())
		{
			case MotionEvent.ACTION_DOWN:
				//请求父窗口不要拦截左右的触摸事件，只要是拦截这里都不会走向MOVE
				getParent().requestDisallowInterceptTouchEvent(true);
				
				if (listener != null)
					listener.onStartTrackingTouch(this, progress);
				// A press only reveals the tag; progress changes only on MOVE or UP.
				isTempShowTag = true;
				break;
			case MotionEvent.ACTION_MOVE:
				getParent().requestDisallowInterceptTouchEvent(true);
				
				calcProgress(x);
				
				if (listener != null)
					listener.onProgressChanged(this, progress);
				invalidate();
				break;
			case MotionEvent.ACTION_UP:
				// Lets the parent intercept again, such as for scrolling, once the finger lifts.
				getParent().requestDisallowInterceptTouchEvent(false);
				
				// The release position is mapped too, so the final value reflects where the finger
				// lifted.
				calcProgress(x);
				
				if (listener != null)
					listener.onStopTrackingTouch(this, progress);
				
				// MODE1 hides the tag after release, while MODE2 leaves it shown.
				if (tagMode == MODE1)
					isTempShowTag = false;
				else if (tagMode == MODE2)
					isTempShowTag = true;
				
				//更新自身
				invalidate();
				
				break;
			default:
				break;
		}
		return true;
	}
	
	//根据触摸位置计算progress
	private void calcProgress(float x)
	{
		// x is clamped into the inset track and then mapped linearly: width 500, inset width 50,
		// max 100, min 0 and x = 230 give (230 - 25) * 100 / 450 = 45.5, truncated to 45.
		if (mThumbWidth > tagWidth)
		{
			if (x < mThumbWidth / 2)
				progressX = mThumbWidth / 2;
			else if (x > (mWidth - mThumbWidth / 2))
				progressX = mWidth - mThumbWidth / 2;
			else
				progressX = x;															//滑块最后所处的位置
			
			progress = (int) (((progressX - mThumbWidth / 2) * (max - min) / (mWidth - mThumbWidth)) + min);// 获取滑块当前值
		} 
		else
		{
			if (x < tagWidth / 2)
				progressX = tagWidth / 2;
			else if (x > (mWidth - tagWidth / 2))
				progressX = mWidth - tagWidth / 2;
			else
				progressX = x;
			
			progress = (int) (((progressX - tagWidth / 2)* (max - min) / (mWidth - tagWidth)) + min);// 获取滑块当前值
		}
		
		//根据步长的限制改变progress值 , 如果步长是3，那么progress的值目前只是3的倍数
		if (progress % step > step / 2)
			progress = (progress / step + 1) * step;
		else
			progress = progress / step * step;
		
		// Rounding to the nearest step happens first (step 10: 45 has remainder 5, not above 5, so
		// it becomes 40; 46 becomes 50). The drag limits clamp last, so they win over step
		// alignment.
		if (progress > moveMax)progress = moveMax;
		if (progress < moveMin)progress=moveMin;
	}
	
	public void setProgress(float progress)
	{
		// min和max范围内的值才设置，否则不设置
		if (progress < min || progress > max)
			return;

		// Values outside min..max are silently ignored; accepted values lose their fraction and
		// skip both step snapping and the drag limits.
		this.progress = (int) progress;
		invalidate();
	}
	
	public int getProgress()
	{
		return progress;
	}
	
	public void setOnLinearProgressChangeListener(OnLinearProgressChangeListener listener)
	{
		this.listener = listener;
	}

	/**
	 * 针对一些数据更新的问题
	 */
	public void refreshView()
	{
		// The setters below do not invalidate, so call this after changing them.
		invalidate();
	}
	
	/**
	 * The array feeds a LinearGradient, so it needs at least two colors.
	 */
	public void setBottomColor(int[] color)
	{
		bottomColor = color;
	}
	
	public void setProgressColor(int[] color)
	{
		progressColor = color;
	}
	
	public void setMaxData(float max)
	{
		// Non-positive values are ignored.
		if (max <= 0)
			return;
		// A drag limit that did not narrow the old range follows the new one.
		if (moveMax >= this.max)
			moveMax = (int) max;
		this.max = max;
	}

	public void setMinData(float min)
	{
		// Like setMaxData: the drag limit follows the new min only if it was not above the old
		// one.
		if (moveMin <= this.min)
			moveMin = (int) min;
		this.min = min;
	}

	public void setStep(int step)
	{
		this.step = step;
	}

	public void setThumbImg(Drawable thumb)
	{
		if(thumb != null)
		{
			// The drawable must be a BitmapDrawable or the cast throws ClassCastException; null
			// leaves the current image.
			BitmapDrawable bitmapDrawable = (BitmapDrawable) thumb;
			this.thumbImg = bitmapDrawable.getBitmap();
		}
	}

	public void setShowProgress(boolean isShowProgress)
	{
		this.isShowProgress = isShowProgress;
	}

	public void setTagImg(Drawable tagImg)
	{
		// Unlike setThumbImg there is no null check, and setting an image also turns the tag on.
		BitmapDrawable bitmapDrawable = (BitmapDrawable) tagImg;
		this.tagImg = bitmapDrawable.getBitmap();
		isShowTag = true;
	}

	public void setShowTag(boolean isShowTag)
	{
		this.isShowTag = isShowTag;
	}

	public void setmProgressHeight(float mProgressHeight)
	{
		// mTopY and mBottomY are recomputed only in onMeasure, so a new height takes effect after
		// the next measure.
		this.mProgressHeight = mProgressHeight;
	}

	public void setTagWidth(float tagWidth)
	{
		this.tagWidth = tagWidth;
	}
	
	public void setTagHeight(float tagHeight)
	{
		this.tagHeight = tagHeight;
	}

	public void setMode(int mode)
	{
		// Any mode also forces isShowTag on; MODE2 makes the tag visible right away, without a
		// touch.
		if (mode == MODE1 || mode == MODE2)
		{
			if (mode == MODE1)
				isTempShowTag = false;
			else if (mode == MODE2)
				isTempShowTag = true;
			
			isShowTag = true;
			tagMode = mode;
		}
	}

	public void setTagTextSize(int tagTextSize)
	{
		this.tagTextSize = tagTextSize;
	}

	public void setmThumbWidth(float width)
	{
		this.mThumbWidth = width;
	}

	public void setmThumbHeight(float height)
	{
		this.mThumbHeight = height;
	}

	public void setTouchable(boolean touchable)
	{
		this.touchable = touchable;
	}

	public void setMark(Drawable backMark, Drawable frontMark)
	{
		if(backMark!=null)this.backMark=((BitmapDrawable)backMark).getBitmap();
		if(frontMark!=null)this.frontMark=((BitmapDrawable)frontMark).getBitmap();
	}
	
	public void setMarkWidth(int value)
	{
		// Zero means the current thumb width minus 5, read at call time, so call this once the
		// thumb size is known.
		if(value == 0)mMarkWidth=mThumbWidth - 5;
		else mMarkWidth=value;
	}
	
	public void setMarkHeight(int value)
	{
		if(value == 0)mMarkHeight=mThumbHeight - 5;
		else mMarkHeight=value;
	}

	/**
	 * Overloads View.setTag(Object): a String argument resolves here and sets the bubble text, not
	 * the View's tag.
	 */
	public void setTag(String value)
	{
		tag = value;
	}

	/**
	 * Stored as an int and widened to float on return.
	 */
	public float getMoveMax()
	{
		return moveMax;
	}

	public void setMoveMax(int value)
	{
		// Not checked against min or max; calcProgress applies it after step snapping.
		moveMax = value;
	}

	public float getMoveMin()
	{
		return moveMin;
	}

	public void setMoveMin(int value)
	{
		moveMin = value;
	}
}
