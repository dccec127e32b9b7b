/*
 * Tells the server the user is logging out and calls UserSession.copyLoginIdentity on every
 * outcome, so local session handling is identical on success, failure and timeout. Nothing is
 * posted through BaseHandler; only the log line differs between outcomes.
 */
package com.garrevan.lib.request.user;

import com.garrevan.base.define.AppConfig;
import com.garrevan.base.define.Server;
import com.garrevan.base.request.BaseRequest;
import com.garrevan.base.util.Log;
import com.garrevan.lib.service.UserSession;

import org.json.JSONException;
import org.json.JSONObject;

/***
 * 用户登出接口
 */
public class LogoutRequest extends BaseRequest {

	public static final String TAG = "g";

	public LogoutRequest() {
		this.method = "GET";
		this.url = "/user/logout";
	}

	@Override
	public String getUrl() {
		return Server.httpServer_V20 + "/" + AppConfig.PLATFORM_ID + this.url;
	}

	@Override
	protected void onSuccess(JSONObject result) throws JSONException {
		UserSession.copyLoginIdentity();
		Log.i(TAG, "用户退出登录成功.");
	}

	@Override
	protected void onFail() {
		UserSession.copyLoginIdentity();
		Log.e(TAG, "用户退出登录失败." + error);
	}
	
	@Override
	protected void onTimeout() {
		UserSession.copyLoginIdentity();
		Log.e(TAG, "用户退出登录失败." + error);
	}
	
}
