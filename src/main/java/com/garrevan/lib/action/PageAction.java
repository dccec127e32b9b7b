/*
 * Shows the page whose name is this action's name, through ActionUtil, and always returns true.
 */
package com.garrevan.lib.action;

import android.content.Context;

import com.garrevan.lib.service.XmlContainer;
import com.garrevan.lib.util.ActionUtil;

/**
 * @Title: PageAction.java
 * @Description: 页面跳转处理动作
 */
public class PageAction extends BaseAction{
	@Override
	public boolean perform(XmlContainer container, Context context, Object... args) {
		ActionUtil.showPage(container, name);
		return true;
	}
}
