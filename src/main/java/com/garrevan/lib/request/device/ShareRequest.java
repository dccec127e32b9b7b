/*
 * Requests share data for a device with GET /share/{deviceId}. The whole response is forwarded as
 * 2015, or the error as 2016 on failure or timeout.
 */
package com.garrevan.lib.request.device;

import com.garrevan.base.core.BaseHandler;
import com.garrevan.base.request.BaseRequest;

import org.json.JSONException;
import org.json.JSONObject;

public class ShareRequest extends BaseRequest {

	public ShareRequest(String deviceId) {
		this.method = "GET";
		this.url = "/share/" + deviceId;
	}
	
	@Override
	protected void onSuccess(JSONObject response) throws JSONException {
		BaseHandler.sendMsg(2015, response);
	}
	
	@Override
	protected void onFail() {
		BaseHandler.sendMsg(2016, error);
	}

	@Override
	protected void onTimeout() {
		BaseHandler.sendMsg(2016, error);
	}
}
