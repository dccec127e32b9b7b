/*
 * Runs the generic ChangeAction. If that succeeds and showPointer is set, it toggles the pointer
 * on targetView, cast to ProgressView. It returns true either way.
 */
package com.garrevan.view.action;

import android.content.Context;

import com.garrevan.view.core.XmlContainer;
import com.garrevan.view.widget.ProgressView;

/**
 * 进度条控件状态改变操作
 */
public class ProgressChangeAction extends ChangeAction {
	private String showPointer;

	@Override
	public boolean perform(XmlContainer container, Context context, Object... args) {
		if(super.perform(container, context, args)){
			if (showPointer != null) {
				// Any value other than "true" hides the pointer.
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
