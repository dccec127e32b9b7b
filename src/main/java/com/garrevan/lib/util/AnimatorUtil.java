/*
 * Runs a two-stage loading animation on a view that holds a RoundProgressBar and an ImageView.
 * First the image scales in with an overshoot; then a background thread sweeps the bar's progress
 * up and down until stopped. A static map keyed by view limits each view to one animator and lets
 * stop find it. The view's tag string tells the thread whether to keep looping.
 */
package com.garrevan.lib.util;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.view.View;
import android.widget.ImageView;

import com.garrevan.lib.R;
import com.garrevan.view.custom.RoundProgressBar;

import java.util.HashMap;

public class AnimatorUtil {
	
	private static HashMap<View, ObjectAnimator> animatorMap = new HashMap<View, ObjectAnimator>();
	
	/**
	 * G+设备联网时加载动画，当不需要时需要调用stopGPlusLoadingAnimator()函数停止动画。
	 * 
	 * @param view 需要执行动画的View
	 */
	public static void startGPlusLoadingAnimator(final View view) {
		
		// A repeat start for a view already in the map is ignored, so no second thread begins.
		if (animatorMap.containsKey(view)) {
			return;
		}
		
		view.setTag("true");
		
		final RoundProgressBar gPlusRoudProgressBar = (RoundProgressBar) view.findViewById(R.id.g_plus_roundProgressBar);
		ImageView gPlusLoadingImageView = (ImageView) view.findViewById(R.id.g_plus_loading);

		// Scales from 0 up to 1.8 and back to 1 over 1500 ms.
		PropertyValuesHolder pvhx = PropertyValuesHolder.ofFloat("scaleX", 0f, 1.8f, 1f);
		PropertyValuesHolder pvhy = PropertyValuesHolder.ofFloat("scaleY", 0f, 1.8f, 1f);
		ObjectAnimator oa = ObjectAnimator.ofPropertyValuesHolder(gPlusLoadingImageView, pvhx, pvhy)
				.setDuration(1500);
		
		oa.addListener(new AnimatorListenerAdapter() {
			@Override
			public void onAnimationEnd(Animator animation) {
				
				Thread animEndThread = new Thread(new Runnable() {
					@Override
					public void run() {
						
						int progress = 0;
						boolean isReduce = false;
						// Progress climbs by 5 every 50 ms from 0 to 100, which is 20 steps or
						// about a second. It then falls by 5 back to 0, where the start angle
						// resets to 90 and the climb repeats. The loop ends once the tag is no
						// longer "true".
						while (progress <= 100 && ((String) view.getTag()).equals("true")) {
							if (progress == 100 || isReduce) {
								isReduce = true;
								progress -= 5;
								gPlusRoudProgressBar.startAngleReduce();
							} else {
								if (progress == 0) {
									progress += 5;
									isReduce = false;
									gPlusRoudProgressBar.setStartAngle(90f);
								} else if (!isReduce) {
									progress += 5;
								} 
							}
							
							// Stepping down from 0 gives -5. Clamping to 0 with isReduce false
							// makes the next pass restart the climb.
							if (progress < 0) {
								progress = 0;
								isReduce = false;
							}
							
							gPlusRoudProgressBar.setProgress(progress);
							try {
								Thread.sleep(50L);
							} catch (InterruptedException e) {
								e.printStackTrace();
							}
						}
					}
				}, "AnimationEnd");
				
				animEndThread.start();
			}
		});
		
		oa.start();
		animatorMap.put(view, oa);
	}	
	
	/**
	 * 停止G+加载动画。
	 * 
	 * @param view 需要停止动画的View
	 */
	public static void stopGPlusLoadingAnimator(View view) {
		if (animatorMap.containsKey(view)) {
			
			// Cancelling an animator also fires onAnimationEnd, so the tag must read "false"
			// first; otherwise the cancel would start a fresh progress thread, and any running
			// thread would never stop.
			view.setTag("false");
			
			ObjectAnimator animator = animatorMap.get(view);
			if (animator != null && animator.isRunning()) {
				animator.cancel();
			}
			animatorMap.remove(view);
		}
	}
}
