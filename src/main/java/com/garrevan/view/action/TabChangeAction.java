/*
 * Switches a TabsView to the configured tab index once the inherited change step succeeds,
 * returning true either way.
 */
package com.garrevan.view.action;

import android.content.Context;

import com.garrevan.base.util.Log;
import com.garrevan.view.core.XmlContainer;
import com.garrevan.view.widget.TabsView;

public class TabChangeAction extends ChangeAction {
	
	/**
	 * 切換的索引
	 */
	private String position;
	@Override
	public boolean perform(XmlContainer container, Context context, Object... params) {
		if(super.perform(container, context, params)){
			Log.i("TabChangeAction", "position=" + position);
			// position is parsed as an Integer, and targetView is cast to TabsView.
			if(position != null) ((TabsView)targetView).changTab(Integer.valueOf(position));
		}
		return true;
	}

}
