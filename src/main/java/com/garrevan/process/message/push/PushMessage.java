package com.garrevan.process.message.push;

import android.content.ComponentName;
import android.content.Intent;

import com.garrevan.base.define.AppConfig;
import com.garrevan.base.util.Global;
import com.garrevan.process.AppState;
import com.garrevan.process.message.JsonCommandMessage;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 推送消息：交给界面进程（ICloudCallback），并以广播发给消息接收器。
 */
abstract class PushMessage extends JsonCommandMessage {

	private final String action;

	PushMessage(String action) {
		this.action = action;
	}

	@Override
	public boolean isValidJson(JSONObject json) throws JSONException {
		if (!super.isValidJson(json)) {
			return false;
		}
		Intent intent = new Intent();
		intent.setComponent(new ComponentName(Global.context.getPackageName(), AppConfig.MSG_RECEIVER_NAME));
		intent.putExtra("msgDetailInfo", json.toString());
		intent.putExtra("userId", AppState.user.getUid());
		intent.setAction(action);
		Global.context.sendBroadcast(intent, AppConfig.PERMISSION_SEND_MSG);
		return sendMessage(json.toString());
	}
}
