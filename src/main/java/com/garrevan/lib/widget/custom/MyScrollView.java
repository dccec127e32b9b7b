/*
 * Scroll view that passes every touch to ScrollView for scrolling and only changes the value it
 * reports back. An ACTION_MOVE counts as handled only when its x lies at least threshold pixels
 * from the x of the last ACTION_UP.
 */
package com.garrevan.lib.widget.custom;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ScrollView;

import com.garrevan.lib.util.Log;

public class MyScrollView extends ScrollView{

	private float mLastMotionX;
	/**
	 * Distance in pixels; with the last ACTION_UP at x 100, a move at x 700 returns true and one
	 * at x 400 returns false.
	 */
	private int threshold = 500;
	public MyScrollView(Context context) {
		super(context);
	}

	public MyScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public MyScrollView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
	 
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		super.onTouchEvent(event);
		// Every action other than ACTION_MOVE reports true.
		boolean result = true;
		Log.i("ccj", "----onTouchEvent----");
		float x = event.getX();
		switch (event.getAction()) {
		case MotionEvent.ACTION_MOVE:
			Log.i("ccj", "----ACTION_MOVE----"+event.getX());
			Log.i("ccj", "----Math.abs(x - mLastMotionX)----"+Math.abs(x - mLastMotionX));
			result = Math.abs(x - mLastMotionX) >= threshold;
			break;
		case MotionEvent.ACTION_UP:
			Log.i("ccj", "----ACTION_UP----"+event.getX());
			// Updated only here and starting at 0, so moves are measured from where the previous
			// gesture ended.
			mLastMotionX = x;
			break;
		}
		return result;
	}
	
}
