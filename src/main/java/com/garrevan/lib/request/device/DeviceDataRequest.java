/*
 * Queries or adds data for one device on the V2.0 server. The HTTP method passed in also picks the
 * path, and results go out as 2084 on success or 2085 on failure or timeout.
 */
package com.garrevan.lib.request.device;

import com.garrevan.base.core.BaseHandler;
import com.garrevan.base.define.Server;
import com.garrevan.base.request.BaseRequest;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * GET -- > 查询设备数据
 */
public class DeviceDataRequest extends BaseRequest {

	public DeviceDataRequest(String deviceId, String method) {
		this.method = method;
		// Only the exact string "GET" takes the query path. Any other value, including lowercase
		// "get" or null, posts to /device/data/add/.
		if ("GET".equals(method)) {
			url = "/device/data/" + deviceId + "?type=1";
		} else {
			url = "/device/data/add/" + deviceId + "?type=1";
		}
	}
	
	@Override
	public String getUrl() {
		return Server.httpServer_V20 + url;
	}
	
	@Override
	protected void onSuccess(JSONObject response) throws JSONException {
		if (response.has("data")) {
			BaseHandler.sendMsg(2084, response.getJSONObject("data"));
		} else {
			BaseHandler.sendMsg(2084);
		}
	}
	
	@Override
	protected void onFail() {
		BaseHandler.sendMsg(2085, error);
	}
	
	@Override
	protected void onTimeout() {
		BaseHandler.sendMsg(2085, error);
	}
}
