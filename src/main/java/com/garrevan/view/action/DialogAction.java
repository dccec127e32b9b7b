/*
 * Shows the view named by this action, clearing it first if it is already showing, so reopening
 * starts from a cleared state.
 */
package com.garrevan.view.action;

import android.content.Context;

import com.garrevan.view.core.XmlContainer;
import com.garrevan.view.widget.BaseView;

public class DialogAction extends BaseAction{
	
	@Override
	public boolean perform(XmlContainer container, Context context, Object... arg) {
		// Returns false when no view has this name. The result is cast to BaseView.
		BaseView dialog = (BaseView) container.findView(name);
		if(dialog == null) 	return false;
		
		if(dialog.isShowing()) {
			dialog.clear();
		}
		dialog.show();
		return true;
	}
}
