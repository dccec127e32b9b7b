/*
 * Sets left, top, right and bottom compound drawables on a target TextView after the inherited
 * change step succeeds. Each configured path is loaded from the device's image cache. A side
 * without a path gets null, which removes any drawable on that side.
 */
package com.garrevan.view.action;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;

import com.garrevan.base.domain.Device;
import com.garrevan.base.util.FileUtil;
import com.garrevan.base.util.Log;
import com.garrevan.view.core.XmlContainer;
import com.garrevan.view.widget.TextView;

public class TextCompoundChangeAction extends ChangeAction {
	/**
	 * 左边图片
	 */
	private String leftImg;
	/**
	 * 右边图片
	 */
	private String rightImg;
	/**
	 * 顶部图片
	 */
	private String topImg;
	/**
	 * 底部图片
	 */
	private String bottomImg;
	@Override
	public boolean perform(XmlContainer container, Context context, Object... args) {
		if (super.perform(container, context, args)) {
			// When no image path is configured, the existing drawables are left untouched.
			if (leftImg != null || rightImg != null || topImg != null || bottomImg != null) {
				//获取图片
				Drawable leftDrawable = loadImg(container.getDevice(), leftImg);
				Drawable rightDrawable = loadImg(container.getDevice(), rightImg);
				Drawable topDrawable = loadImg(container.getDevice(), topImg);
				Drawable bottomDrawable = loadImg(container.getDevice(), bottomImg);
				
				// This is the only false result; every other path, including a failed inherited
				// step, returns true.
				if (targetView == null) {
					Log.e("TextCompoundChangeAction", "target have not seted");
					return false;
				}
				((TextView)targetView).setCompoundDrawablesWithIntrinsicBounds(leftDrawable, topDrawable, rightDrawable, bottomDrawable);
			}
		}
		return true;
	}
	
	private Drawable loadImg(Device device, String path) {
		// Null or empty paths give null without a cache lookup.
		return (!TextUtils.isEmpty(path)) ? FileUtil.loadImgFromCache(device, path) : null;
	}
}
