package com.garrevan.lib.message.bind;

import com.garrevan.base.core.BaseHandler;
import com.garrevan.lib.message.DeviceMessage;
import com.garrevan.lib.service.DeviceManager;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 删除子设备消息: a gateway reports that one of its sub-devices was removed.
 */
public class DeviceDeleteMessage extends DeviceMessage {

	public DeviceDeleteMessage() {
		super("delDev");
	}

	@Override
	protected void onSuccess(JSONObject json) throws JSONException {
		String did = json.optString("did");
		DeviceManager.getInstance().removeDevice(did);
		BaseHandler.sendMsg(3003, did);
	}
}
