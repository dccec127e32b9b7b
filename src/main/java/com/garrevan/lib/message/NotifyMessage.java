/*
 * Forwards a non-empty "notify" payload to Global with code 9036 after writing this instance's
 * isOffline flag into that same JSON object. handle returns true even when the payload is null or
 * empty and nothing is sent.
 */
package com.garrevan.lib.message;

import com.garrevan.lib.util.Global;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 推送通知消息
 */
public class NotifyMessage extends Message {
	private boolean isOffline = false;
	
	public NotifyMessage() {
		cmd = "notify";
	}
	
	@Override
	public boolean handle(JSONObject json) throws JSONException {

		if (json != null && json.length() > 0) {
			json.put("isOffline", isOffline);
			Global.instance().sendMsg(9036, json);
		}
		return true;
	}
	
	public boolean isOffline() {
		return isOffline;
	}

	public void setOffline(boolean isOffline) {
		this.isOffline = isOffline;
	}
}
