/*
 * ScrollView that keeps normal vertical scrolling by calling the superclass handler first. It then
 * treats a move as handled only when the finger is at least threshold pixels away horizontally
 * from where the last gesture ended.
 */
package com.garrevan.view.custom;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ScrollView;

import com.garrevan.base.util.Log;

public class MyScrollView extends ScrollView {
	private float mLastMotionX;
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
	public boolean onTouchEvent(MotionEvent ev) {
		super.onTouchEvent(ev);
		Log.i("ccj", "----onTouchEvent----");
		final float x = ev.getX();
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			break;

		case MotionEvent.ACTION_MOVE:
			Log.i("ccj", "----ACTION_MOVE----"+ev.getX());
			Log.i("ccj", "----Math.abs(x - mLastMotionX)----"+Math.abs(x - mLastMotionX));
			// mLastMotionX starts at 0 and changes only on ACTION_UP. After an up at 100, a move
			// at 620 gives a gap of 520, which reaches 500, so the method returns true.
			if (Math.abs(x - mLastMotionX) >= threshold) {
				return true;
			}else{
				return false;
			}
			
		case MotionEvent.ACTION_UP:
			Log.i("ccj", "----ACTION_UP----"+ev.getX());
			mLastMotionX = x;
			break;
			
		case MotionEvent.ACTION_CANCEL:
			break;
		}
		return true;
	}

	
}
