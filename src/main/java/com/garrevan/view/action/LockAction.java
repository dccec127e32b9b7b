/*
 * Locks the container's root view: it reads the exclude list and the enable and mask flags, scales
 * optional vertical bounds, then adds a mask and disables the view tree through ActionUtil.
 */
package com.garrevan.view.action;

import android.content.Context;

import com.garrevan.view.core.XmlContainer;
import com.garrevan.view.util.ActionUtil;
import com.garrevan.view.widget.BaseView;

/**
 * 窗口锁定操作
 */
public class LockAction extends BaseAction {
	/**
	 * 不需要操作的控件，多个控件用，分隔。
	 */
	private String exclude = null;
	/**
	 * 是否启用，非空且不为false即为启用。
	 */
	private String enable = null;
	/**
	 * 锁定后是否需要出现遮罩，false-没有。
	 */
	private String mask = null;
	private boolean enabled = false;
	private boolean masked = false;
	private String[] array = null;
	private String startY = null;
	private String endY = null;

	@Override
	public boolean perform(XmlContainer container, Context context, Object... args) {
		if (exclude != null && !exclude.trim().equals("")) {
			array = exclude.split(",");
		}
		// Any value other than the literal "false" enables the lock.
		if (enable == null || enable.equals("false")) {
			enabled = false;
		} else {
			enabled = true;
		}
		if (mask == null || mask.equals("false")) {
			masked = false;
		} else {
			masked = true;
		}

		BaseView target = container.getRoot();
		if(target == null){
			return false;
		}
		// -1 marks a bound that is not configured.
		float start = -1;
		float end = -1;
		if (startY != null) {
			// Scaled by the container, then enlarged by the factor (1 + expandScale).
			start = container.scaleSize(startY) * (1 + container.getExpandScale());
		}
		if (endY != null) {
			end = container.scaleSize(endY) * (1 + container.getExpandScale());
		}
		ActionUtil.addMask(container, masked, start, end);
		ActionUtil.disableView(container.getDevice(), target, enabled, array, masked);
		return true;
	}
}
