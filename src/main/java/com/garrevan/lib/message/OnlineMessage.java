/*
 * Marks a device online in DeviceManager, using the incoming "did" (or an earlier from value when
 * the key is absent) together with isWan. It returns true only when a non-empty id was found.
 */
package com.garrevan.lib.message;

import android.text.TextUtils;

import com.garrevan.lib.service.DeviceManager;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 设备上线消息
 */
public class OnlineMessage extends Message {
	
	public OnlineMessage() {
		
	}

	@Override
	public boolean handle(JSONObject json) throws JSONException {
		boolean havingDevice = false;
		if (json.has("did")) {
			from = json.getString("did");
		}
		
		if (!TextUtils.isEmpty(from)) {
			DeviceManager.instance().setDeviceOnline(from, isWan);
			havingDevice = true;
		}
		return havingDevice;
	}
}
