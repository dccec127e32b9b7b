/*
 * Exchanges a WeChat authorization code without requiring login, building the query from appid,
 * code and an optional uid. It sends the request to the V20 server under the platform id. Success
 * posts the reply's "data" object, and failure and timeout post the inherited error.
 */
package com.garrevan.lib.request.device;

import com.garrevan.base.core.BaseHandler;
import com.garrevan.base.define.AppConfig;
import com.garrevan.base.define.Server;
import com.garrevan.base.request.BaseRequest;

import org.json.JSONException;
import org.json.JSONObject;

public class WeixinAccessTokenRequest extends BaseRequest {

	public WeixinAccessTokenRequest(String appid, String code, String uid) {
		this.method = "GET";
		this.needLogin = false;
		this.url = "/weixin/accessToken?appid=" + appid + "&code=" + code;
		// A null uid leaves the parameter off; the other values are appended exactly as passed.
		if (null != uid) {
			this.url += "&uid=" + uid;
		}
	}

	@Override
	public String getUrl() {
		return Server.httpServer_V20 + "/" + AppConfig.PLATFORM_ID + this.url;
	}

	@Override
	protected void onSuccess(JSONObject result) throws JSONException {

		// optJSONObject returns null when "data" is absent or not an object, so the posted payload
		// can be null.
		JSONObject jsonObject = result.optJSONObject("data");
		BaseHandler.sendMsg(2095, jsonObject);
	}

	@Override
	protected void onFail() {
		BaseHandler.sendMsg(2096, error);
	}

	@Override
	protected void onTimeout() {
		BaseHandler.sendMsg(2096, error);
	}
}
