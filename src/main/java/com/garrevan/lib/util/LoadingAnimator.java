package com.garrevan.lib.util;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;

/**
 * Shows a loading view turning round, optionally with a given image, and hides it again.
 */
public class LoadingAnimator {

    public static void showLoading(View view) {
        RotateAnimation rotate = new RotateAnimation(0f, 360f, Animation.RELATIVE_TO_SELF, 0.5f,
                Animation.RELATIVE_TO_SELF, 0.5f);
        rotate.setDuration(1000);
        rotate.setRepeatCount(Animation.INFINITE);
        rotate.setInterpolator(new LinearInterpolator());
        view.setVisibility(View.VISIBLE);
        view.startAnimation(rotate);
    }

    public static void showLoadingWithImage(View view, int imageRes) {
        if (view instanceof ImageView) {
            ((ImageView) view).setImageResource(imageRes);
        } else {
            view.setBackgroundResource(imageRes);
        }
        showLoading(view);
    }

    public static void hideLoading(View view) {
        if (view != null) {
            view.clearAnimation();
            view.setVisibility(View.GONE);
        }
    }
}
