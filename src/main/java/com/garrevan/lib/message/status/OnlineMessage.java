package com.garrevan.lib.message.status;

import android.text.TextUtils;

import com.garrevan.lib.message.DeviceMessage;
import com.garrevan.lib.service.DeviceManager;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 设备上线消息: the cloud or the LAN reports a device online; its state is set in DeviceManager.
 */
public class OnlineMessage extends DeviceMessage {

	public OnlineMessage() {
		super("online");
	}

	@Override
	public boolean handle(JSONObject json) throws JSONException {
		if (json.has("did")) {
			from = json.getString("did");
		}
		if (TextUtils.isEmpty(from)) {
			return false;
		}
		DeviceManager.getInstance().setDeviceOnline(from, isWan);
		return true;
	}
}
