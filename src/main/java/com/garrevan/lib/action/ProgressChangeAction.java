/*
 * Runs the parent change action and then, if it succeeded, sets whether the ProgressView target
 * shows its pointer. targetView is cast without a type check.
 */
package com.garrevan.lib.action;

import android.content.Context;

import com.garrevan.lib.service.XmlContainer;
import com.garrevan.lib.widget.ProgressView;

/**
 * @Title: ProgressChangeAction.java
 * @Description: 进度控件Action，继承自ChangeAction，额外设置是否显示指针
 */
public class ProgressChangeAction extends ChangeAction {
	private String showPointer;
	
	@Override
	public boolean perform(XmlContainer container, Context context, Object... obj){
		// If the parent change fails, this still returns true.
		if(!super.perform(container, context, obj)) {
			return true;
		}
		// A null showPointer leaves the pointer unchanged. "true" turns it on, and any other value
		// turns it off.
		if(showPointer!=null){
			if("true".equals(showPointer)){
				((ProgressView)targetView).setShowPointer(true);
			}else{
				((ProgressView)targetView).setShowPointer(false);
			}
		}
		return true;
	}

}
