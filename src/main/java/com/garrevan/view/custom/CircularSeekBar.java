package com.garrevan.view.custom;

import android.content.Context;

/**
 * The arc bar of CircularBarView: a ProgressBar whose listener is also told the turn (cycle, from
 * 1) the value is on.
 */
public class CircularSeekBar extends ProgressBar {

	public interface OnCircularSeekBarChangeListener {
		void onProgressChanged(CircularSeekBar seekBar, int progress, boolean fromUser, int cycle);

		void onStartTrackingTouch(CircularSeekBar seekBar);

		void onStopTrackingTouch(CircularSeekBar seekBar, int progress, boolean fromUser, int cycle);
	}

	public CircularSeekBar(Context context) {
		super(context);
	}

	@Override
	public void init(int w, int h, int stroke, String pointer) {
		super.init(w, h, stroke, pointer);
	}

	public void setOnCircularSeekBarChangeListener(final OnCircularSeekBarChangeListener listener) {
		setOnProgressChangeListener(new OnProgressChangeListener() {
			@Override
			public void onProgressChanged(ProgressBar bar, int progress, boolean fromUser) {
				listener.onProgressChanged(CircularSeekBar.this, progress, fromUser, getCircleNum() + 1);
			}

			@Override
			public void onStartTrackingTouch(ProgressBar bar) {
				listener.onStartTrackingTouch(CircularSeekBar.this);
			}

			@Override
			public void onStopTrackingTouch(ProgressBar bar) {
				listener.onStopTrackingTouch(CircularSeekBar.this, getProgress(), true, getCircleNum() + 1);
			}
		});
	}
}
