/*
 * Lets the user drag this image view around a floating system window and treats a touch that
 * barely moves as a click. On touch-down it records where the finger sits inside the view and
 * where the press started. Each move and release then places the view so the finger keeps that
 * same offset. It does this by rewriting the window layout params shared through the application
 * object and passing them to the window manager. Vertical placement is clamped between topY and
 * bottomY.
 */
package com.garrevan.lib.widget;

import android.content.Context;
import android.graphics.Rect;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;

import com.garrevan.lib.CloudWindowApp;
import com.garrevan.lib.util.Util;

public class FloatView extends android.widget.ImageView {
    /**
     * 手指触摸点坐标
     */
	private float x, y;
    /**
     * 手指按下时坐标
     */
	private float mStartX, mStartY;
    /**
     * 手指按下时点击事件监听器
     */
	private View.OnClickListener mClickListener;
    /**
     * 窗口管理器
     */
	private WindowManager windowManager = (WindowManager) getContext().getApplicationContext().getSystemService(Context.WINDOW_SERVICE);
    /**
     * 触摸点到View边沿距离
     */
	private float mTouchX, mTouchY;
    /**
     * windowManager参数
     */
	private WindowManager.LayoutParams windowManagerParams = ((CloudWindowApp)getContext().getApplicationContext()).getWindowParams();

	
	private int topY;
	/**
	 * Defaults to the full window height, so dragging is limited by the screen until setBottomY
	 * narrows it.
	 */
	private int bottomY=Util.getWindowHeight(windowManager);

	public FloatView(Context context) {
		super(context);
	}

	public boolean onTouchEvent(MotionEvent event) {
		Rect frame = new Rect();
		getWindowVisibleDisplayFrame(frame);
		int statusBarHeight = frame.top;
		// 获取相对屏幕的坐标，即以屏幕左上角为原点
		x = event.getRawX();
		// Raw y is shifted by the status bar height, so y is measured from the top of the visible
		// frame rather than from the screen edge.
		y = event.getRawY() - statusBarHeight;

		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mTouchX = event.getX();
			mTouchY = event.getY();
			mStartX = x;
			mStartY = y;
			break;

		case MotionEvent.ACTION_MOVE:
			updateViewPosition(statusBarHeight);
			break;
		case MotionEvent.ACTION_UP:
			updateViewPosition(statusBarHeight);	
			mTouchY = 0;
			mTouchX = 0;			
			// Example: a press at (100,200) released at (103,196) differs by 3 and 4 pixels, both
			// under 5, so it counts as a click; the view still moves by that small amount first.
			if (Math.abs(x-mStartX)<5 && Math.abs(y-mStartY)<5) {// 误差在5像素之内，认为是点击事件			
				if (mClickListener != null) {
					mClickListener.onClick(this);
				}
			}
			break;
		}
		// Every event is consumed and super is never called, so the platform's own click handling
		// never runs; clicks come only from the check above.
		return true;
	}
	
	public void setOnClickListener(View.OnClickListener l) {
		this.mClickListener = l;
	}
	
	public void setTopY(int topY) {
		this.topY = topY;
	}
	
	public void setBottomY(int bottomY) {
		this.bottomY = bottomY;
	}
	
	/** 更新悬浮窗位置 */
	private void updateViewPosition(int statusBarHeight) {
		windowManagerParams.x = (int) (x - mTouchX);
		int newY = (int) (y - mTouchY);
		if (newY < topY) {
			newY = topY;
		} else if (newY > (bottomY - getHeight() - statusBarHeight)) {		
			newY = bottomY - getHeight() - statusBarHeight;
		}
		windowManagerParams.y = newY;
		windowManager.updateViewLayout(this, windowManagerParams);
	}

}
