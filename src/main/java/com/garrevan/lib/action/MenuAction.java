/*
 * Posts message code 9008 through the Global message channel and always reports success.
 */
package com.garrevan.lib.action;

import android.content.Context;

import com.garrevan.lib.service.XmlContainer;
import com.garrevan.lib.util.Global;

/**
 * <action type="menu" />
 * */
public class MenuAction extends BaseAction{
	@Override
	public boolean perform(XmlContainer container, Context context, Object... args) {
		Global.instance().sendMsg(9008);
		return true;
	}
}
