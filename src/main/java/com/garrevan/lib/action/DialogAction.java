package com.garrevan.lib.action;

import android.content.Context;

import com.garrevan.lib.service.XmlContainer;
import com.garrevan.lib.widget.BaseView;

/**
 * Action that opens the dialog view named by this action; if that dialog is already showing, it is
 * cleared first, then shown again.
 */
public class DialogAction extends BaseAction{
	
	@Override
	public boolean perform(XmlContainer container, Context context, Object... arg) {
		BaseView dialog = (BaseView) container.getView(name);
		if(dialog == null) 	return false;
		
		// Clear before show so a dialog that is already open is reset rather than shown with its
		// old state.
		if(dialog.isShowing()) {
			dialog.clear();
		}
		dialog.show();
		return true;
	}
}
