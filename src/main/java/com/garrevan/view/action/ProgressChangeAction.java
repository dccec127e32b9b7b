package com.garrevan.view.action;

import android.content.Context;

import com.garrevan.view.core.XmlContainer;
import com.garrevan.view.widget.ProgressView;

/**
 * 进度条控件状态改变操作
 */
public class ProgressChangeAction extends ChangeAction {
	private String showPointer;

	
	/**
	 * This overload takes no args, so it does not override the varargs perform.
	 */
	public boolean perform(XmlContainer container, Context context) {
		if(super.perform(container, context)){
			// The pointer setting is applied only when the parent change succeeded, and requires
			// targetView to be a ProgressView.
			if (showPointer != null) {
				if ("true".equals(showPointer)) {
					((ProgressView) targetView).setShowPointer(true);
				} else {
					((ProgressView) targetView).setShowPointer(false);
				}
			}
		}
		return true;
	}
}
