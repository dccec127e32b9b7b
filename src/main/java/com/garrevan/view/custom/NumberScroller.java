package com.garrevan.view.custom;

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
import android.view.ViewGroup;

@SuppressLint("Recycle")
public class NumberScroller extends View {

    /**
     * Flick thresholds in px per second, because the velocity is computed over 1000 ms. Each band
     * adds velocityStep1, 2 or 3 values.
     */
    private static final int VELOCITY_X_SPEED_1 = 800;
    private static final int VELOCITY_X_SPEED_2 = 1600;
    private static final int VELOCITY_X_SPEED_3 = 3200;

    private OnViewChangedListener listener = null;

    /** 可滑动的最大值 */
    private int max = 100;

    /** 可滑动的最小值 */
    private int min = 0;

    /** 当前滑动到的值 */
    private int progress = 0;

    private int velocityStep1 = 3;

    private int velocityStep2 = 6;

    private int velocityStep3 = 10;

    /** 滑动一个单位的距离（px） */
    private int length = 100;

    /** 视图宽度 */
    private float mWidth;

    /** 视图高度 */
    private float mHeight;

    /** 数字大小 */
    private int textSize = 35;

    /** 选中数字的大小 */
    private int textFocusSize = 45;

    /** 数字颜色 */
    private String color = "#647580";

    /** 选中数字的颜色 */
    private String focusColor = "#ffffff";

    /** 刻度颜色 */
    private String lineColor = "#647580";

    /** 刻度的宽度 */
    private int lineWidth = 3;

    /** 刻度的高度 */
    private int lineHeight = 25;

    /** 数字的顶部间距 */
    private float paddingTop = 0;

    /** 刻度的底部间距 */
    private float paddingBottom = 0;

    /** 是否放大选中的数字 */
    private boolean isEnlarge = true;

    /** 屏幕可触 */
    private boolean touchable = true;

    /** 指针的可见性 */
    private boolean isPointerVisible = true;

    /** 可滑动的目标图片 */
    private Bitmap pointerImg;

    /** 目标图片的宽度 */
    private float pointerWidth;

    /** 画图片的矩形 */
    private RectF pointerRecf;

    /** 数字的画笔 */
    private Paint paint;

    /** 选中数字的画笔 */
    private Paint focusPaint;

    /** 滑动器，用于松手后的平滑滚动 */
    private android.widget.Scroller scroller;

    private VelocityTracker velocityTracker;

    /** 上一次触摸的位置 */
    private PointF last = new PointF();

    public interface OnViewChangedListener {
        /**
         * 该方法在onTouchEvent的ACTION_UP或ACTION_CANCEL触发，无论当前滑动值是否改变
         *
         * @param currentValue 当前滑动值
         */
        void onStopTrackingTouch(int currentValue);

        /**
         * 该方法在滑动过程中触发
         *
         * @param currentValue 当前滑动值
         */
        void onProgressTrackingTouch(int currentValue);
    }

    @SuppressWarnings("unused")
    public NumberScroller(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initObj(context);
    }


    /**
     * 以下为公共构造函数
     */
    public NumberScroller(Context context) {
        this(context, null);
    }

    public NumberScroller(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * 函数名:		initObj
     * 传入参数：	@param context
     * 返回类型：	void
     * 功能描述:	初始化操作
     */
    @SuppressWarnings("deprecation")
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
        ViewGroup.LayoutParams params = getLayoutParams();
        mWidth = getMeasuredWidth();
        mHeight = getMeasuredHeight();

        // Baseline of the numbers, one third of the height down. init sets it too, but each
        // measure pass overwrites it.
        paddingTop = mHeight / 3;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        drawText(canvas);
        drawLine(canvas);
        drawTargetImg(canvas);
    }

    @Override
    public boolean onTouchEvent(final MotionEvent event) {
        // Events are still consumed while the view is disabled, so they never reach the parent.
        if (!touchable) {
            return true;
        }

        if (velocityTracker == null) {
            velocityTracker = VelocityTracker.obtain();
        }

        velocityTracker.addMovement(event);
        int touchX = (int) event.getX();

        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                last.x = event.getX();

                if (!scroller.isFinished()) {
                    scroller.abortAnimation();
                }

                break;

            case MotionEvent.ACTION_MOVE:
                // Positive when the finger moves left, which scrolls towards higher values.
                int dx = (int) (last.x - touchX);
                last.x = touchX;
                // Rounds the current scroll to the nearest value, half up. For example, with
                // length 100 and min 0, scrollX 250 gives 2 with remainder 50, so 3. This reflects
                // the scroll from before this move is applied.
                float score = getScrollX() % length;
                progress = getScrollX() / length + min;

                if (score >= length / 2) {
                    progress++;
                }

                // At max, scrolling further up is blocked. Math.max keeps scrollX from going below
                // 0, which is min.
                if (progress >= max && dx > 0) {
                    progress = max;
                    scrollBy(0, 0);
                } else {
                    scrollBy(Math.max(-getScrollX(), dx), 0);
                }

                if (listener != null) {
                    listener.onProgressTrackingTouch(progress);
                }
                break;

            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
            	// Posted so it runs after this event has been handled. By then the tracker already
            	// holds the UP or CANCEL movement that the velocity is taken from.
            	new Handler().post(new Runnable(){

					@Override
					public void run() {
						float score = getScrollX() % length;
						int x = 0;

						// Snap to the nearest unit. With length 100 and scrollX 260, score is 60,
						// x is 40 and progress is 3 + min.
						if (score >= length / 2) {
		                    //如果超过一个单位长度的一半
		                	x = (int) (length - score);
		                } else {
		                	x = (int) -(score);
		                }
						progress = (getScrollX() + x) / length + min;
						 velocityTracker.computeCurrentVelocity(1000);
		                 int xVelocity = (int) velocityTracker.getXVelocity();
		                 // A finger moving left (negative velocity) advances. For example, -2000
		                 // px/s falls in the second band: progress rises by velocityStep2 (6) and
		                 // x by 6 * length.
		                 if(xVelocity<0){
		                	 if(Math.abs(xVelocity) >= VELOCITY_X_SPEED_1){
		                		 if(Math.abs(xVelocity) >= VELOCITY_X_SPEED_1 && Math.abs(xVelocity) < VELOCITY_X_SPEED_2){
		                			 progress = progress + velocityStep1;
		                			 x = x+(velocityStep1*length);
		                		 }else if(Math.abs(xVelocity) >= VELOCITY_X_SPEED_2 && Math.abs(xVelocity) < VELOCITY_X_SPEED_3){
		                			 progress = progress + velocityStep2;
		                			 x = x+(velocityStep2*length);
		                		 }else if(Math.abs(xVelocity) >= VELOCITY_X_SPEED_3 ){
		                			 progress = progress + velocityStep3;
		                			 x = x+(velocityStep3*length);
		                		 }
		                	 }
		                 }else if(xVelocity>0){
		                	 if(Math.abs(xVelocity) >= VELOCITY_X_SPEED_1){
		                		 if(Math.abs(xVelocity) >= VELOCITY_X_SPEED_1 && Math.abs(xVelocity) < VELOCITY_X_SPEED_2){
		                			 progress = progress -velocityStep1;
		                			 x = x-(velocityStep1*length);
		                		 }else if(Math.abs(xVelocity) >= VELOCITY_X_SPEED_2 && Math.abs(xVelocity) < VELOCITY_X_SPEED_3){
		                			 progress = progress -velocityStep2;
		                			 x = x-(velocityStep2*length);
		                		 }else if(Math.abs(xVelocity) >= VELOCITY_X_SPEED_3 ){
		                			 progress = progress -velocityStep3;
		                			 x = x-(velocityStep3*length);
		                		 }
		                	 }
		                 }

		    			// A flick past either end lands exactly on max, at scrollX (max - min) *
		    			// length, or on min, at scrollX 0.
		    			if(progress > max){
		    				x = ((max - min) * length) - getScrollX();
		    				progress = max;
		    				// The animation lasts 3 ms per pixel travelled.
		    				scroller.startScroll(getScrollX(), 0, x, 0, Math.abs(x) * 3);
		    			}else if(progress < min){
		    				x = -getScrollX();
		    				progress = min;
		    				scroller.startScroll(getScrollX(), 0, x, 0, Math.abs(x) * 3);
		    			}else{
		    				scroller.startScroll(getScrollX(), 0, x, 0, Math.abs(x) * 3);
		    			}
		    			
						// Fired on every release or cancel, even when the value did not change.
						if (listener != null) {
							listener.onStopTrackingTouch(progress);
						}
						invalidate();
					}});
                break;

            default:
                break;
        }

        invalidate();
        return true;
    }

    @Override
    public void computeScroll() {
        // Steps the snap animation one frame at a time and redraws until the scroller finishes.
        if (scroller.computeScrollOffset()) {
            scrollTo(scroller.getCurrX(), scroller.getCurrY());
            invalidate();
        }
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        // Runs for every scroll change, including the snap animation and setProgress. During a
        // drag the progress listener is therefore called here and also in ACTION_MOVE.
        float score = getScrollX() % length;
        int tempProgress = getScrollX() / length + min;

        if (score >= length / 2) {
            tempProgress += 1;
        }

        if (listener != null) {
            listener.onProgressTrackingTouch(tempProgress);
        }
    }

    /**
     * 函数名:		init
     * 传入参数：	@param width 滑动器宽度
     * @param height 滑动器高度
     * 返回类型：	void
     * 功能描述:	初始化滑动器
     */
    public void init(float width, float height) {
        mWidth = width;
        mHeight = height;

        paddingTop = mHeight / 3;
    }

    /**
     * 函数名:		drawText
     * 传入参数：	@param canvas
     * 返回类型：	void
     * 功能描述:	绘制数字
     */
    private void drawText(Canvas canvas) {
        // Colours are parsed on every draw, so an unparsable colour string throws here, not in its
        // setter.
        paint.setColor(Color.parseColor(color));
        paint.setTextSize(textSize);
        focusPaint.setColor(Color.parseColor(focusColor));

        if (min <= max) {
            // Every value from min to max is drawn on each frame, including values off screen.
            for (int i = min; i <= max; i++) {
                float x = mWidth / 2 + (i - min) * length;

                // A value within half a unit of the centre uses focusPaint. Its size grows
                // linearly from textSize at that edge to textFocusSize at the centre. With sizes
                // 35 and 45, length 100 and a distance of 25, this gives 35 + 25 * 2 / 100 * 10 =
                // 40.
                if (Math.abs(x - getScrollX() - mWidth / 2) < length / 2) {
                    int fontSize = (int) (textSize + ((length / 2 - Math
                            .abs(x - getScrollX() - mWidth / 2)))
                            * 2.0f
                            / length * (textFocusSize - textSize));

                    if (isEnlarge) {
                        focusPaint.setTextSize(fontSize);
                    } else {
                        focusPaint.setTextSize(textSize);
                    }

                    canvas.drawText("" + i, x, paddingTop, focusPaint);
                } else {
                    focusPaint.setTextSize(textFocusSize);
                    paint.setTextSize(textSize);
                    canvas.drawText("" + i, x, paddingTop, paint);
                }
            }
        }
    }

    /**
     * 函数名:		drawLine
     * 传入参数：	@param canvas
     * 返回类型：	void
     * 功能描述:	绘制刻度
     */
    private void drawLine(Canvas canvas) {
        // Shares paint with drawText, which resets its colour and size on each draw.
        paint.setColor(Color.parseColor(lineColor));
        paint.setStrokeWidth(lineWidth);

        if (min <= max) {
            for (int i = min; i <= max; i++) {
                // Each tick rises lineHeight pixels from paddingBottom above the bottom edge.
                canvas.drawLine(mWidth / 2 + (i - min) * length, mHeight - paddingBottom,
                        mWidth / 2 + (i - min) * length, mHeight - paddingBottom - lineHeight, paint);
            }
        }
    }

    /**
     * 函数名:		drawTargetImg
     * 传入参数：	@param canvas
     * 返回类型：	void
     * 功能描述:	绘制滑动图片
     */
    private void drawTargetImg(Canvas canvas) {
        if (pointerImg != null && isPointerVisible) {
            // Offset by scrollX so the pointer stays centred on screen. It is stretched to
            // pointerWidth and the full height, and stays zero-width until setPointerWidth is
            // called.
            pointerRecf.set(getScrollX() + mWidth / 2 - pointerWidth / 2, 0,
                    getScrollX() + mWidth / 2 + pointerWidth / 2, mHeight);
            canvas.drawBitmap(pointerImg, null, pointerRecf, paint);
        }
    }

    /**
     * 函数名:		setOnViewChangedListener
     * 传入参数：	@param listener
     * 返回类型：	void
     * 功能描述:	设置滑动器监听事件
     */
    public void setOnViewChangedListener(OnViewChangedListener listener) {
        this.listener = listener;
    }

    /**
     * 函数名:		getMax
     * 传入参数：	无
     * 返回类型：	int
     * 功能描述:	取得滑动器的最大值
     */
    public int getMax() {
        return max;
    }

    /**
     * 函数名:		setMax
     * 传入参数：	@param max
     * 返回类型：	void
     * 功能描述:	设置滑动器的最大值
     */
    public void setMax(int max) {
        // Only stores the value. Nothing is scrolled or redrawn until the next invalidate, such as
        // refreshView.
        this.max = max;
    }

    /**
     * 函数名:		getMin
     * 传入参数：	无
     * 返回类型：	int
     * 功能描述:	取得滑动器的最小值
     */
    public int getMin() {
        return min;
    }

    /**
     * 函数名:		setMin
     * 传入参数：	@param min
     * 返回类型：	void
     * 功能描述:	设置滑动器的最小值
     */
    public void setMin(int min) {
        this.min = min;
    }

    /**
     * 函数名:		getProgress
     * 传入参数：	无
     * 返回类型：	int
     * 功能描述:	取得目前值
     */
    public int getProgress() {
        return progress;
    }

    /**
     * 函数名:		setProgress
     * 传入参数：	@param progress
     * 返回类型：	void
     * 功能描述:	强制滑动到目标值
     */
    public void setProgress(int progress) {
        // Out-of-range values and the current value are ignored. The view jumps without animation,
        // and onStopTrackingTouch is not called.
        if (progress >= min && progress <= max && this.progress != progress) {
            scroller.abortAnimation();
            this.progress = progress;
            scrollTo(length * (progress - min), 0);
            invalidate();
        }
    }

    /**
     * 函数名:		refreshView
     * 传入参数：	无
     * 返回类型：	void
     * 功能描述:	重刷整个视图
     */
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

	/**
     * 函数名:		getLength
     * 传入参数：	无
     * 返回类型：	int
     * 功能描述:	取得滑动一个单元的距离
     */
    public int getLength() {
        return length;
    }

    /**
     * 函数名:		setLength
     * 传入参数：	@param length
     * 返回类型：	void
     * 功能描述:	设置滑动一个单元的距离
     */
    public void setLength(int length) {
        // Changes the spacing of every value. The current scroll offset is kept as it is, so a
        // different value may end up centred.
        this.length = length;
    }


    /**
     * 函数名:		getTextSize
     * 传入参数：	无
     * 返回类型：	int
     * 功能描述:	取得数字大小
     */
    public int getTextSize() {
        return textSize;
    }

    /**
     * 函数名:		setTextSize
     * 传入参数：	@param textSize
     * 返回类型：	void
     * 功能描述:	设置数字大小
     */
    public void setTextSize(int textSize) {
        this.textSize = textSize;
    }

    /**
     * 函数名:		getTextFocusSize
     * 传入参数：	无
     * 返回类型：	int
     * 功能描述:	取得选中数字大小
     */
    public int getTextFocusSize() {
        return textFocusSize;
    }

    /**
     * 函数名:		setTextFocusSize
     * 传入参数：	@param textFocusSize
     * 返回类型：	void
     * 功能描述:	设置选中数字大小
     */
    public void setTextFocusSize(int textFocusSize) {
        this.textFocusSize = textFocusSize;
    }

    /**
     * 函数名:		getColor
     * 传入参数：	无
     * 返回类型：	String
     * 功能描述:	取得数字颜色
     */
    public String getColor() {
        return color;
    }

    /**
     * 函数名:		setColor
     * 传入参数：	@param color
     * 返回类型：	void
     * 功能描述:	设置数字颜色
     */
    public void setColor(String color) {
        this.color = color;
    }

    /**
     * 函数名:		getFocusColor
     * 传入参数：	无
     * 返回类型：	String
     * 功能描述:	取得选中数字颜色
     */
    public String getFocusColor() {
        return focusColor;
    }

    /**
     * 函数名:		setFocusColor
     * 传入参数：	@param focusColor
     * 返回类型：	void
     * 功能描述:	设置选中数字颜色
     */
    public void setFocusColor(String focusColor) {
        this.focusColor = focusColor;
    }

    /**
     * 函数名:		getLineColor
     * 传入参数：	无
     * 返回类型：	String
     * 功能描述:	取得刻度颜色
     */
    public String getLineColor() {
        return lineColor;
    }

    /**
     * 函数名:		setLineColor
     * 传入参数：	@param lineColor
     * 返回类型：	void
     * 功能描述:	设置刻度颜色
     */
    public void setLineColor(String lineColor) {
        this.lineColor = lineColor;
    }

    /**
     * 函数名:		getLineWidth
     * 传入参数：	无
     * 返回类型：	int
     * 功能描述:	获得刻度的横宽
     */
    public int getLineWidth() {
        return lineWidth;
    }

    /**
     * 函数名:		setLineWidth
     * 传入参数：	@param lineWidth
     * 返回类型：	void
     * 功能描述:	设置刻度的横宽
     */
    public void setLineWidth(int lineWidth) {
        this.lineWidth = lineWidth;
    }

    /**
     * 函数名:		getLineHeight
     * 传入参数：	无
     * 返回类型：	int
     * 功能描述:	获得刻度的纵高
     */
    public int getLineHeight() {
        return lineHeight;
    }

    /**
     * 函数名:		setLineHeight
     * 传入参数：	@param lineHeight
     * 返回类型：	void
     * 功能描述:	设置刻度的纵高
     */
    public void setLineHeight(int lineHeight) {
        this.lineHeight = lineHeight;
    }

    /**
     * 函数名:		setPaddingBottom
     * 传入参数：	@param paddingBottom
     * 返回类型：	void
     * 功能描述:	设置刻度底部与视图底部的距离
     */
    public void setPaddingBottom(float paddingBottom) {
        this.paddingBottom = paddingBottom;
    }


    /**
     * 函数名:		setPointerImg
     * 传入参数：	@param drawable
     * 返回类型：	void
     * 功能描述:	设置滑动目标图片
     */
    public void setPointerImg(Drawable drawable) {
        if (drawable != null) {
            // The drawable must be a BitmapDrawable. A null drawable leaves the previous image in
            // place.
            pointerImg = ((BitmapDrawable) drawable).getBitmap();
        }
    }

    /**
     * 函数名:		setPointerWidth
     * 传入参数：	@param pointerWidth
     * 返回类型：	void
     * 功能描述:	设置滑动目标图片显示出来的宽度
     */
    public void setPointerWidth(float pointerWidth) {
        this.pointerWidth = pointerWidth;
    }

    /**
     * 函数名:		isTouchable
     * 传入参数：	无
     * 返回类型：	boolean
     * 功能描述:	返回视图是否可触
     */
    public boolean isTouchable() {
        return touchable;
    }

    /**
     * 函数名:		setTouchable
     * 传入参数：	@param touchable
     * 返回类型：	void
     * 功能描述:	设置视图是否可触
     */
    public void setTouchable(boolean touchable) {
        this.touchable = touchable;

        // This also overwrites pointer visibility. Call setPointerVisible afterwards to set it
        // separately.
        isPointerVisible = touchable;
    }

    /**
     * 函数名:		setPointerVisible
     * 传入参数：	@param isPointerVisible
     * 返回类型：	void
     * 功能描述:	设置滑动目标图片是否可视
     */
    public void setPointerVisible(boolean isPointerVisible) {
        this.isPointerVisible = isPointerVisible;
    }

    /**
     * 函数名:		setEnlarge
     * 传入参数：	@param isEnlarge
     * 返回类型：	void
     * 功能描述:	设置是否放大选中的数字
     */
    public void setEnlarge(boolean isEnlarge) {
        this.isEnlarge = isEnlarge;
    }


    
}
