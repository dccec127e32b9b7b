/*
 * Fetches one scene from /scene/<id> on the V20 server and posts the reply as 10011, or 10012 on
 * failure or timeout; a null reply posts nothing.
 */
package com.garrevan.view.request;

import com.garrevan.base.core.BaseHandler;
import com.garrevan.base.define.Server;
import com.garrevan.base.request.BaseRequest;

import org.json.JSONException;
import org.json.JSONObject;

public class SceneDetailRequest extends BaseRequest {
	public SceneDetailRequest(String id){
		method = "GET";
		url = "/scene/" + id;
	}
	
	@Override
	public String getUrl() {
		return Server.httpServer_V20 + url;
	}

	protected void onSuccess(JSONObject json) throws JSONException {
		if(json == null){
			return;
		}
		BaseHandler.sendMsg(10011, json);
	}
	
	@Override
	protected void onFail() {
		BaseHandler.sendMsg(10012);
	}
	
	@Override
	protected void onTimeout() {
		BaseHandler.sendMsg(10012);
	}
}
