/*
 * Posts message code 2033 with the container's real device id through Global and always returns
 * true.
 */
package com.garrevan.lib.action;

import android.content.Context;

import com.garrevan.lib.service.XmlContainer;
import com.garrevan.lib.util.Global;

/**
 * <action type="msg" />
 * */
public class ShowMessageAction extends BaseAction{
	@Override
	public boolean perform(XmlContainer container, Context context, Object... args) {
		Global.instance().sendMsg(2033, container.getRealDeviceId());
		return true;
	}
}
