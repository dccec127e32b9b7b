/*
 * Wraps a custom SplashImage. show() runs the base show, then initializes the widget with the
 * rounded w and h, applies optional pointer size, speed and pointer image, and copies value into
 * operaValue. Widget callbacks run "stop" listeners only when the time flag is true, and "move"
 * listeners on every progress report; neither callback changes operaValue.
 */
package com.garrevan.lib.widget;

import android.content.Context;
import android.text.TextUtils;

import com.garrevan.lib.action.Listener;
import com.garrevan.lib.util.ActionUtil;
import com.garrevan.lib.util.Util;
import com.garrevan.lib.widget.custom.SplashImage;

/**
 * @see 扇形进度条
 *
 */
public class SplashImageView extends BaseView{
	/**
	 * Sizes and speed are resolved through xmlContainer.getValue, and pointer through loadImg.
	 */
	private String pointer;
	private String pointerWidth;
	private String pointerHeight;
	private String speed;
	
	public SplashImageView(Context context) {
		super(context);
		view=new SplashImage(context);
		view.setId(id_2);
	}

	@Override
	public String getValue() {
		return operaValue;
	}
	
	@Override
	public void setColor(String color, boolean tmp) {
		// Adds nothing beyond the base setColor.
		super.setColor(color, tmp);
	}
	@Override
	public void setEventListener() {
		((SplashImage) view).setSplashListener(new SplashImage.OnSplashChangeListener() {
			
			@Override
			public void onStopTrackingTouch(SplashImage splash, boolean time) {
				if (listeners != null && time) {
					for (Listener listener : listeners) {
						if (listener.getType().equals("stop")) {
							ActionUtil.performAction(xmlContainer, listener.getCondition());
						}
					}
				}
				
			}
			@Override
			public void onProgressTrackingTouch(SplashImage splash, int amount) {
				if (listeners != null) {
					for (Listener listener : listeners) {
						if (listener.getType().equals("move")) {
							ActionUtil.performAction(xmlContainer, listener.getCondition());
						}
					}
				}
			}
		});
		
	}
	
	@Override
	public void show() {
		super.show();
		SplashImage splashImage=((SplashImage) view);
		// init receives the rounded width and height first; pointer sizes and speed are then
		// applied, each truncated to int.
		splashImage.init(Util.getRound(w), Util.getRound(h));
		if (!TextUtils.isEmpty(pointerWidth)) {
			splashImage.setPointerWidth((int)this.xmlContainer.getValue(pointerWidth));
		}
		if (!TextUtils.isEmpty(pointerHeight)) {
			splashImage.setPointerHeight((int)this.xmlContainer.getValue(pointerHeight));
		}
		if (!TextUtils.isEmpty(speed)) {
			splashImage.setSpeed((int)this.xmlContainer.getValue(speed));
		}
		if (!TextUtils.isEmpty(pointer)) {
			splashImage.setDrawable(loadImg(pointer));
		}
		// getValue returns this copy of value, since no callback here updates operaValue.
		operaValue = value;
		splashImage.refreshView();
	}

}
