/*
 * Unbinds a WeChat openid with a GET to the V20 server under the platform id. Success posts a bare
 * message with no payload, while failure and timeout post the inherited error under one shared
 * code.
 */
package com.garrevan.lib.request.device;

import com.garrevan.base.core.BaseHandler;
import com.garrevan.base.define.AppConfig;
import com.garrevan.base.define.Server;
import com.garrevan.base.request.BaseRequest;

import org.json.JSONException;
import org.json.JSONObject;

public class WeixinUnbindRequest extends BaseRequest {

	public WeixinUnbindRequest(String openid) {
		this.method = "GET";
		this.url = "/weixin/unbind/" + openid;
	}

	@Override
	protected void onSuccess(JSONObject result) throws JSONException {
		BaseHandler.sendMsg(2101);
	}

	@Override
	public String getUrl() {
		return Server.httpServer_V20 + "/" + AppConfig.PLATFORM_ID + this.url;
	}

	@Override
	protected void onFail() {
		BaseHandler.sendMsg(2102, error);
	}

	@Override
	protected void onTimeout() {
		BaseHandler.sendMsg(2102, error);
	}
}
