/*
 * Wraps the custom flashing view. show() passes the comma-separated colour list, the interval and
 * the alpha to it and redraws. setValue switches the flashing on or off from a boolean string.
 */
package com.garrevan.view.widget;

import android.content.Context;
import android.text.TextUtils;

public class FlashView extends BaseView {

	private String mColorArray;// 渐变的色值
	private String mPerTime;// 每次渐变的间隔
	private String mAlph;

	public FlashView(Context context) {
		super(context);
		view = new com.garrevan.view.custom.FlashView(context);
		view.setId(viewIdCounter);
	}

	@Override
	public void setValue(String value, boolean replace) {
		super.setValue(value, replace);
		// An empty value leaves the current state alone; "true" in any case shows the flash, and
		// any other text hides it.
		if (!TextUtils.isEmpty(value)) {
			com.garrevan.view.custom.FlashView flashView = (com.garrevan.view.custom.FlashView) view;
			boolean isShow = Boolean.parseBoolean(value);
			if (isShow) {
				flashView.setShow(true);
			} else {
				flashView.setShow(false);
			}
			flashView.refreshView();
		}
	}
	

	@Override
	public void show() {
		super.show();
		com.garrevan.view.custom.FlashView flashView = (com.garrevan.view.custom.FlashView) view;
		if (!TextUtils.isEmpty(mColorArray)) {
			String[] array = mColorArray.split(",");
			flashView.setmColorArray(array);
		}
		if (!TextUtils.isEmpty(mPerTime)) {
			// Both numeric settings use Integer.parseInt and throw on non-numeric text.
			flashView.setmPerTime(Integer.parseInt(mPerTime));
		}
		if (!TextUtils.isEmpty(mAlph)) {
			flashView.setmAlph(Integer.parseInt(mAlph));
		}
		flashView.refreshView();
	}
}
