/*
 * Shows an image in a custom rotating image view, sized from the widget's width and height and
 * rotating at a speed given as text. setImg swaps the drawable at once. show() applies the size,
 * image, speed, clickability and the "xy" fit mode.
 */
package com.garrevan.lib.widget;

import android.content.Context;
import android.widget.ImageView.ScaleType;

import com.garrevan.lib.util.Util;

public class RotateImageView extends BaseView {
	/**
	 * Rotation speed as integer text, default 10; it is parsed in show(), where non-numeric text
	 * throws.
	 */
	private String speed="10";
	private String fit;
	private String clickable="true";
	
	public RotateImageView(Context context) {
		super(context);
		view=new com.garrevan.lib.widget.custom.RotateImageView(context);
	}
	
	@Override
	public void show() {
		super.show();
		com.garrevan.lib.widget.custom.RotateImageView rotateImageView=(com.garrevan.lib.widget.custom.RotateImageView)view;
		rotateImageView.setSize(Util.getRound(w),Util.getRound(h));
		if(img!=null){
			rotateImageView.setImageDrawable(loadImg(img));
		}
		rotateImageView.setRotateSpeed(Integer.parseInt(speed));
		if(gravity!=null){
			if(clickable.equals("true")){
				rotateImageView.setClickable(true);
			}else{
				rotateImageView.setClickable(false);
			}
		}
		// Only "xy" changes the scale type; any other fit leaves the view's default.
		if(fit!=null&&fit.equals("xy")){
			rotateImageView.setScaleType(ScaleType.FIT_XY);
		}
	}
	
	@Override
	public void setImg(String img, boolean tmp) {
		super.setImg(img, tmp);
		// Reloads the drawable at once, so a new image appears without another show().
		if(img!=null){
			com.garrevan.lib.widget.custom.RotateImageView rotateImageView=(com.garrevan.lib.widget.custom.RotateImageView)view;
			rotateImageView.setImageDrawable(loadImg(img));
		}
	}
}
