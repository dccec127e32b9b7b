/*
 * Sends a PUT to /user/logoff on the V20 server and logs the outcome. Success posts a bare
 * message. Failure and timeout both log the inherited error and post it under one shared code, so
 * receivers cannot tell them apart.
 */
package com.garrevan.lib.request.user;

import com.garrevan.base.core.BaseHandler;
import com.garrevan.base.define.AppConfig;
import com.garrevan.base.define.Server;
import com.garrevan.base.request.BaseRequest;
import com.garrevan.base.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

public class LogoffRequest extends BaseRequest {

	public static final String TAG = "f";

	public LogoffRequest() {
		this.method = "PUT";
		this.url = "/user/logoff";
	}

	@Override
	public String getUrl() {
		return Server.httpServer_V20 + "/" + AppConfig.PLATFORM_ID + this.url;
	}

	@Override
	protected void onSuccess(JSONObject result) throws JSONException {
		Log.i(TAG, "用户注销成功.");
		BaseHandler.sendMsg(1039);
	}

	@Override
	protected void onFail() {
		Log.e(TAG, "用户注销失败." + error);
		BaseHandler.sendMsg(1040, error);
	}
	
	@Override
	protected void onTimeout() {
		Log.e(TAG, "用户注销失败." + error);
		BaseHandler.sendMsg(1040, error);
	}
	
}
