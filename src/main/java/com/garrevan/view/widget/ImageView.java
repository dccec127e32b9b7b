/*
 * Shows an image in an ImageView, loading it with loadImg from the img attribute or from setImg or
 * setUrl, and can replace it with a frame animation.
 */
package com.garrevan.view.widget;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;

import com.garrevan.view.util.ParserUtil;
import com.garrevan.base.util.Util;

public class ImageView extends BaseView {
	private String fit;

	public ImageView(Context context) {
		super(context);
		view = new android.widget.ImageView(context);
		view.setId(viewIdCounter);
	}
	
	public void setImg(String img,boolean isShow) {
		super.setImg(img, isShow);
		if(img!=null){
			android.widget.ImageView imageview = (android.widget.ImageView) view;
			imageview.setImageDrawable(loadImg(img));
		}
	}

	/**
	 * All frames share one delay and null entries are skipped; loop false makes the animation stop
	 * after one pass. The animation is set as the background and the image is cleared so it does
	 * not cover the frames.
	 */
	public void startFrameAnim(int delay,boolean loop,Drawable[] frameImgs){
		if(frameImgs!=null){
			AnimationDrawable anim = new AnimationDrawable();
			for(int i=1;i<frameImgs.length;i++){
				if(frameImgs[i]!=null){
					anim.addFrame(frameImgs[i], delay);
				}
			}
			anim.setOneShot(!loop);
			android.widget.ImageView imageview = (android.widget.ImageView) view;
			Util.setBackgroundCompatible(imageview, anim);
			imageview.setImageDrawable(null);
			anim.start();
		}
	}

	@Override
	public View updateView(View view) {
		// Creates an ImageView when none is passed, so the base always receives a view of this
		// type.
		if(view==null){
			view = new android.widget.ImageView(context);
		}
		return super.updateView(view);
	}
	
	@Override
	public void show() {
		super.show();
		android.widget.ImageView imageview = (android.widget.ImageView) view;
		if(img!=null){
			// Unlike setImg, show() resolves variables in img before loading it.
			String src = ParserUtil.explainVariable(xmlContainer,img);
			imageview.setImageDrawable(loadImg(src));			
		}
		// Only fit xy changes the scaling, stretching the image to fill both dimensions of the
		// view.
		if(fit!=null&&fit.equals("xy")){
			imageview.setScaleType(android.widget.ImageView.ScaleType.FIT_XY);
		}
	}

	/** Shows the image that url names, as a change action asks. */
	public void setUrl(String url) {
		setImg(url, true);
	}
}
