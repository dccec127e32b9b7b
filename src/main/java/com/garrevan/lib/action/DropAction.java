package com.garrevan.lib.action;

import android.content.Context;

import com.garrevan.lib.service.XmlContainer;
import com.garrevan.lib.util.ActionUtil;
import com.garrevan.lib.widget.BaseView;

/**
 * <action type="drop" target="sound_mode_ordinary" from="sound_mode" />
 * */
public class DropAction extends BaseAction{
	private String from;
	
	@Override
	public boolean perform(XmlContainer container, Context context, Object... args) {
		BaseView view = (BaseView) container.getView(name);
		// Both the view to drop and the view it drops from must exist; otherwise nothing is shown
		// and false is returned.
		BaseView tabsView = (BaseView) container.getView(from);
		if(view == null || tabsView == null) {
			return false;
		}
		ActionUtil.showDrop(container, name, from);
		return true;
	}
}
