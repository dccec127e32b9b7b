package com.garrevan.view.custom;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

/**
 * A root layout that tells its listener when the soft keyboard opens (1) or closes (0), seen as
 * its height shrinking or growing back by more than a quarter.
 */
public class LinearLayoutView extends LinearLayout {

	public interface KeyBordStateListener {
		void stateChange(int keyBoardState);
	}

	private KeyBordStateListener listener;

	public LinearLayoutView(Context context) {
		super(context);
	}

	public LinearLayoutView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setKeyBordStateListener(KeyBordStateListener listener) {
		this.listener = listener;
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		if (listener == null || oldh == 0) return;
		if (oldh - h > oldh / 4) listener.stateChange(1);
		else if (h - oldh > h / 4) listener.stateChange(0);
	}
}
