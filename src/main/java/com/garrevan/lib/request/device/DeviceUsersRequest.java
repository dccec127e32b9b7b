/*
 * Issues a GET for the users of one device and forwards only the reply's "data" array through
 * BaseHandler. Failure and timeout both post the inherited error under one shared code.
 */
package com.garrevan.lib.request.device;

import com.garrevan.base.core.BaseHandler;
import com.garrevan.base.request.BaseRequest;

import org.json.JSONException;
import org.json.JSONObject;

public class DeviceUsersRequest extends BaseRequest {

	public DeviceUsersRequest(String device_id) {
		this.method = "GET";
		this.url = "/users/" + device_id;
	}

	@Override
	protected void onSuccess(JSONObject result) throws JSONException {
		// getJSONArray throws JSONException if "data" is missing or not an array, so in that case
		// no success message is posted.
		BaseHandler.sendMsg(2056, result
				.getJSONArray("data"));
	}

	@Override
	protected void onFail() {
		BaseHandler.sendMsg(2057, error);
	}
	
	@Override
	protected void onTimeout() {
		BaseHandler.sendMsg(2057, error);
	}
	
}
