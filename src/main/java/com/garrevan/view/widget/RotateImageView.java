/*
 * Shows a rotating image. show() sets its size, image, rotation speed and scale mode from string
 * attributes.
 */
package com.garrevan.view.widget;

import android.content.Context;
import android.widget.ImageView.ScaleType;

import com.garrevan.base.util.Util;

public class RotateImageView extends BaseView{

	private String speed = "10", clickable = "true";
	private String fit;
	
	public RotateImageView(Context context) {
		super(context);
		view = new com.garrevan.view.custom.RotateImageView(context);
	}
	
	@Override
	public void show() {
		super.show();
		com.garrevan.view.custom.RotateImageView r =
				(com.garrevan.view.custom.RotateImageView) view;
		r.setSize(Util.getRound(w), Util.getRound(h));
		if(img != null) {
			r.setImageDrawable(loadImg(img));
		}
		// speed defaults to "10" and must parse as an integer.
		r.setRotateSpeed(Integer.parseInt(speed));
		// Clickability is applied only when gravity is set. Any clickable value other than "true"
		// disables clicks.
		if(gravity != null) {
			if(clickable.equals("true")) {
				r.setClickable(true);
			} else {
				r.setClickable(false);
			}
		}
		if(fit != null && fit.equals("xy")) {
			r.setScaleType(ScaleType.FIT_XY);
		}

	}
	
	/**
	 * Reloads the drawable straight away, so an image change after show() takes effect without
	 * calling show() again.
	 */
	@Override
	public void setImg(String img, boolean hide) {
		super.setImg(img, hide);
		if(img != null) {
			((com.garrevan.view.custom.RotateImageView) view).setImageDrawable(loadImg(img));
		}
	}

}
