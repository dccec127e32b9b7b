package com.garrevan.lib.message.status;

import android.text.TextUtils;

import com.garrevan.lib.message.DeviceMessage;
import com.garrevan.lib.service.DeviceManager;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 设备下线消息: the cloud or the LAN reports a device offline; its state is set in DeviceManager.
 */
public class OfflineMessage extends DeviceMessage {

	public OfflineMessage() {
		super("offline");
	}

	@Override
	public boolean handle(JSONObject json) throws JSONException {
		if (json.has("did")) {
			from = json.getString("did");
		}
		if (TextUtils.isEmpty(from)) {
			return false;
		}
		DeviceManager.getInstance().setDeviceOffline(from, isWan);
		return true;
	}
}
