/*
 * Runs the parent change action and then sets the compound drawables on the four sides of the
 * TextView target. Images are loaded from the device's cache by name.
 */
package com.garrevan.lib.action;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;

import com.garrevan.lib.service.XmlContainer;
import com.garrevan.lib.util.FileUtil;
import com.garrevan.lib.util.Log;
import com.garrevan.lib.widget.TextView;

/**
 * @Title: TextCompoundChangeAction.java
 * @Description: 继承自ChangeAction，切换文本控件四周的图片
 */
public class TextCompoundChangeAction extends ChangeAction {
	//左边图片
	private String leftImg;
	//右边图片
	private String rightImg;
	//顶部图片
	private String topImg;
	//底部图片
	private String bottomImg;
	
	@Override
	public boolean perform(XmlContainer container, Context context, Object... obj) {
		if(!super.perform(container, context, obj)) {
			return true;
		}
		// When none of the four image attributes is set, the target is left untouched.
		if(leftImg==null&&rightImg==null&&topImg==null&&bottomImg==null){
			return true;
		}
		// A side with no image name gets a null drawable, so setting the drawables clears any
		// image on that side.
		Drawable left = loadImg(container.getDeviceId(),leftImg);
		Drawable right = loadImg(container.getDeviceId(),rightImg);
		Drawable top = loadImg(container.getDeviceId(),topImg);
		Drawable bottom =loadImg(container.getDeviceId(),bottomImg);
		// Checked after the images are loaded, so a missing target returns false even though the
		// parent reported success.
		if(targetView==null){
			Log.e("TextCompoundChangeAction", "target have not seted");
			return false;
		}
		((TextView)targetView).setCompoundDrawablesWithIntrinsicBounds(left,top,right,bottom);
		return true;
	}

	/**
	 * Returns null for a null or empty name without touching the cache.
	 */
	private Drawable loadImg(String deviceId,String imgName){
		Drawable img = null;
		if(!TextUtils.isEmpty(imgName)){
			img =FileUtil.loadImgFromCache(deviceId, imgName);
		}
		return img;
	}

}
