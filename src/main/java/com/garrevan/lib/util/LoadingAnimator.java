package com.garrevan.lib.util;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;

/**
 * The spinning loading indicator of the list pages: the loading view turns until hidden.
 */
public class LoadingAnimator {

	public static void showLoading(View view) {
		RotateAnimation rotate = new RotateAnimation(0, 360, Animation.RELATIVE_TO_SELF, 0.5f,
				Animation.RELATIVE_TO_SELF, 0.5f);
		rotate.setDuration(1000);
		rotate.setRepeatCount(Animation.INFINITE);
		rotate.setInterpolator(new LinearInterpolator());
		view.startAnimation(rotate);
	}

	/** Shows the image (a drawable resource) in the loading view and turns it. */
	public static void showLoadingWithImage(View view, int imageRes) {
		if (view instanceof ImageView) {
			((ImageView) view).setImageResource(imageRes);
		} else {
			view.setBackgroundResource(imageRes);
		}
		showLoading(view);
	}

	public static void hideLoading(View view) {
		view.clearAnimation();
	}
}
