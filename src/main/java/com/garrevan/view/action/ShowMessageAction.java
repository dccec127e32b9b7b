/*
 * Notifies the app about the container's device by posting message 2033 with the device id through
 * BaseHandler, and reports success.
 */
package com.garrevan.view.action;

import android.content.Context;

import com.garrevan.base.core.BaseHandler;
import com.garrevan.base.domain.Device;
import com.garrevan.view.core.XmlContainer;

public class ShowMessageAction extends BaseAction {

	@Override
	public boolean perform(XmlContainer container, Context context, Object... params) {
		//app通知
		Device device = container.getDevice();
		BaseHandler.sendMsg(2033, device.getId());
		return true;
	}

}
