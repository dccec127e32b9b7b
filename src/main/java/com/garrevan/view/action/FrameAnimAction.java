/*
 * Plays a frame animation on a target ImageView. The images come from a space-separated list of
 * cached image names, with a duration and a loop flag.
 */
package com.garrevan.view.action;

import android.content.Context;
import android.graphics.drawable.Drawable;

import com.garrevan.view.core.XmlContainer;
import com.garrevan.base.util.FileUtil;
import com.garrevan.base.util.Log;
import com.garrevan.view.widget.BaseView;
import com.garrevan.view.widget.ImageView;

/**
 * @Title: FrameAnimAction.java
 * @Description: 帧动画Action，在目标ImageView上按顺序播放多张图片
 */
public class FrameAnimAction extends BaseAction {
	private static final String TAG = ChangeAction.class.getSimpleName();

	/** <frameAnim>的目标控件    */
	private String target = null;
	/** 目标控件    */
	protected BaseView targetView = null;
	private String loop = "false";
	private String duration = "100";
	private String animImgArray;

	@Override
	public boolean perform(XmlContainer container, Context context, Object... args) {
		if (target == null) {
			return false;
		}

		// The target view is looked up once and then reused on later calls.
		if (targetView == null) {
			targetView = container.findView(target);
		}
		if(targetView == null) {
			return false;
		}
		
		if (animImgArray == null) {
			Log.e(TAG, "frame image not set...");
			return false;
		} else {
			// The list is split on single spaces, so two spaces in a row produce an empty name.
			String[] imgs = animImgArray.split(" ");
			Drawable[] drawables = new Drawable[imgs.length];
			for(int i=0; i<imgs.length; i++) {
				// Images load from the cache of container.getDevice().
				drawables[i] = FileUtil.loadImgFromCache(container.getDevice(), imgs[i]);
			}
			
			// loop becomes true only for "true", in any case. A target that is not an ImageView is
			// only logged, and the method still returns true.
			if(targetView instanceof ImageView) {
				((ImageView) targetView).startFrameAnim(Integer.parseInt(duration), Boolean.parseBoolean(loop), drawables);
			} else {
				Log.e(TAG, "Wrong target type. must be an ImageView");
			}
		}
		
		return true;
	}
}
