/*
 * Fetches the model map for one model id from the V2.0 server. Success forwards the whole response
 * as 2093. Failure sends 2094 with the failure JSON, and timeout sends 2094 with the error.
 */
package com.garrevan.lib.request.device;

import com.garrevan.base.core.BaseHandler;
import com.garrevan.base.define.Server;
import com.garrevan.base.request.BaseRequest;

import org.json.JSONException;
import org.json.JSONObject;

public class ModelMapRequest extends BaseRequest {

	public final static String TAG = "f";
	
	public ModelMapRequest(String modelId) {
		this.method = "GET";
		this.url = "/device/modelMap/" + modelId;
	}
	
	@Override
	public String getUrl() {
		return Server.httpServer_V20 + url;
	}
	
	@Override
	protected void onSuccess(JSONObject response) throws JSONException {
		BaseHandler.sendMsg(2093, response);
	}
	
	/**
	 * Only the failure hook that receives JSON is overridden here.
	 */
	@Override
	protected void onFail(JSONObject json) {
		BaseHandler.sendMsg(2094, json);
	}
	
	@Override
	protected void onTimeout() {
		BaseHandler.sendMsg(2094, error);
	}
}
