/*
 * Shows a drop-down view anchored to another view, after checking that both exist in the
 * container.
 */
package com.garrevan.view.action;

import android.content.Context;

import com.garrevan.view.core.XmlContainer;
import com.garrevan.view.util.ActionUtil;
import com.garrevan.view.widget.BaseView;

/**
 * <action type="drop" target="sound_mode_ordinary" from="sound_mode" />
 * */
public class DropAction extends BaseAction{
	private String from;
	
	@Override
	public boolean perform(XmlContainer container, Context context, Object... args) {
		BaseView view = (BaseView) container.findView(name);
		BaseView tabsView = (BaseView) container.findView(from);
		// Both the target, given by name, and the from view must exist. ActionUtil.showDrop
		// receives only the names.
		if(view == null || tabsView == null) {
			return false;
		}
		ActionUtil.showDrop(container, name, from);
		return true;
	}
}
