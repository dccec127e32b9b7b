/*
 * Shows a toast. Its text is either a tip beginning with @, resolved as a device resource, or the
 * tip evaluated with the configured decimals and rounding.
 */
package com.garrevan.view.action;

import android.content.Context;

import com.garrevan.base.util.Util;
import com.garrevan.view.core.ResourceResolver;
import com.garrevan.view.core.XmlContainer;

public class TipAction extends BaseAction {
	/**
	 * 文字提示（主要为简单处理和兼容设计）
	 */
	private String tip;
	private String decimal = "0";
	private String round = "down";
	
	@Override
	public boolean perform(XmlContainer container, Context context, Object... params) {
		String value = tip;
		if (tip.startsWith("@")) {
			value = ResourceResolver.resolve(container.getDevice(), tip);
		} else {
			value = getRealValue(container, tip, decimal, round, params);
		}
		// A null result shows nothing, and perform returns false whether or not a toast appears.
		if (value == null) return false;
		Util.showToast(context, value);
		return false;
	}
	
}
