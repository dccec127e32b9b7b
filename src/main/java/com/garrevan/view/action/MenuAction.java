/*
 * Posts message 9003 through BaseHandler and always reports success.
 */
package com.garrevan.view.action;

import android.content.Context;

import com.garrevan.base.core.BaseHandler;
import com.garrevan.view.core.XmlContainer;

public class MenuAction extends BaseAction {

	@Override
	public boolean perform(XmlContainer container, Context context, Object... args) {
		BaseHandler.sendMsg(9003);
		return true;
	}
}
