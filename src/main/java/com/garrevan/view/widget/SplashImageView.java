/*
 * Drives a custom SplashImage from string attributes. It sizes the image from the rounded w and h,
 * then scales the pointer dimensions and speed through the container before it sets the pointer
 * drawable. The listener bridge runs "stop" actions when tracking ends and "move" actions on
 * progress, and show() seeds operaValue from the configured value.
 */
package com.garrevan.view.widget;

import android.content.Context;
import android.text.TextUtils;

import com.garrevan.base.util.Util;
import com.garrevan.view.custom.SplashImage;
import com.garrevan.view.domain.Listener;
import com.garrevan.view.util.ActionUtil;

/***
 * SplashImageView layout组件布局
 * 
 */
public class SplashImageView extends BaseView {

	private String speed;
	private String pointer;
	private String pointerWidth;
	private String pointerHeight;
	/**
	 * 构造函数
	 * 
	 * @param context
	 *            上下文
	 */
	public SplashImageView(Context context) {
		super(context);
		view = new SplashImage(context);
		view.setId(viewIdCounter);
	}

	public String getValue() {
		return operaValue;
	}
	
	@Override
	public void setColor(String color,boolean root) {
		super.setColor(color, root);
		
	}

	@Override
	public void setEventListener() {
		((SplashImage) view).setSplashListener(new SplashImage.OnSplashChangeListener() {

			@Override
			public void onStopTrackingTouch(SplashImage foreImg, boolean isThread) {
				// Stop actions run only when isThread is true. Calls with false, or with no
				// listeners, do nothing.
				if(listeners == null){
					return;
				}else if(!isThread){
					return;
				}
				for (Listener listener : listeners) {
					if (listener.getType().equals("stop")) {
						ActionUtil.performAction(xmlContainer, listener.getCondition());
					}
				}
			}

			@Override
			public void onProgressTrackingTouch(SplashImage forceIm, int progress) {
				if(listeners == null){
					return;
				}
				for (Listener listener : listeners) {
					if (listener.getType().equals("move")){
						ActionUtil.performAction(xmlContainer, listener.getCondition());
					}
				}

			}
		});

	}

	/**
	 * 显示方法
	 */
	public void show() {
		// The base show() runs first, and init with the rounded size comes before the pointer and
		// speed setters.
		super.show();
		SplashImage image = (SplashImage) view;
		int width = Util.getRound(w);
		int height = Util.getRound(h);
		image.init(width, height);
		if (!TextUtils.isEmpty(pointerWidth)) {
			image.setPointerWidth((int)xmlContainer.scaleSize(pointerWidth));
		}
		if (!TextUtils.isEmpty(pointerHeight)) {
			image.setPointerHeight((int)xmlContainer.scaleSize(pointerHeight));
		}
		if (!TextUtils.isEmpty(speed)) {
			// Speed goes through scaleSize like a dimension, so it is scaled along with the
			// layout.
			image.setSpeed((int)xmlContainer.scaleSize(speed));
		}
		if (!TextUtils.isEmpty(pointer)) {
			image.setDrawable(loadImg(pointer));
		}
		
		operaValue = value;
		image.refreshView();
	}

}
