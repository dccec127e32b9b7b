/*
 * Locks the page of an XML container by masking it and disabling its views, with a comma-separated
 * list of views to leave alone. Each call re-reads the enable and mask attributes, scales optional
 * start and end Y values, adds the mask through ActionUtil, and then disables the views under the
 * root view.
 */
package com.garrevan.lib.action;

import android.content.Context;

import com.garrevan.lib.service.XmlContainer;
import com.garrevan.lib.util.ActionUtil;
import com.garrevan.lib.widget.BaseView;

/**
 * @Title: LockAction.java
 * @Description: 屏蔽排除<unable>中的控件.
 */
public class LockAction extends BaseAction{
	/** garrevan.xml 中 unable 属性*/
	private String exclude = null;
	/** garrevan.xml 中 enable 属性*/
	private String enable = null;
	/** garrevan.xml 中 mask 属性*/
	private String mask = null;
	/** garrevan.xml 中 enable 的boolean值*/
	private boolean enabled = false;
	/** garrevan.xml 中 mask 的boolean值*/
	private boolean masked = false;
	/** <unable> 不屏蔽容器数组*/
	private String[] array = null;
	/** <lock> mask起始Y坐标值*/
	private String startY = null;
	/** <lock> mask结束Y坐标值*/
	private String endY = null;
	
	@Override
	public boolean perform(XmlContainer container, Context context, Object... args) {
		// A blank or missing unable attribute leaves array as it was.
		if(exclude != null && !exclude.trim().equals("")) {
			array = exclude.split(",");
		}
		
		// Any value other than null or the exact string "false" counts as true, so "False"
		// enables.
		if(enable == null || enable.equals("false")) {
			enabled = false;
		} else {
			enabled = true;
		}

		if(mask == null || mask.equals("false")) {
			masked = false;
		} else {
			masked = true;
		}
		BaseView rootView = container.getRootView();
		// Returns false when the container has no root view yet. The parsed flags and array are
		// still kept.
		if(rootView == null) {
			return false;
		}
		float start = -1;
		float end = -1;
		if(startY != null) {
			// Scales by expend scale + 1. For example, a value of 100 with scale 0.5 gives 150. An
			// unset bound stays at -1.
			start = container.getValue(startY)*(container.getExpendScacle()+1);
		}
		if(endY != null) {
			end = container.getValue(endY)*(container.getExpendScacle()+1);
		}

		// The mask is added before the views are disabled, using the same masked flag for both.
		ActionUtil.addMask(container, masked, start, end);
		ActionUtil.disableView(container.getDeviceId(), rootView, enabled, array, masked);
		return true;
	}

	
}
