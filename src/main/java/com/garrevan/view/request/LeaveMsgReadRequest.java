/*
 * Sends a PUT to /message/read/<messageId> with body {"read": readValue}. Success only logs the
 * reply and posts nothing; failure and timeout post 10015.
 */
package com.garrevan.view.request;

import com.garrevan.base.core.BaseHandler;
import com.garrevan.base.define.Server;
import com.garrevan.base.request.BaseRequest;
import com.garrevan.base.util.Log;
import com.garrevan.base.util.Util;

import org.json.JSONException;
import org.json.JSONObject;

public class LeaveMsgReadRequest extends BaseRequest {
	public static final String TAG = "f";
	
	/**
	 * Sent exactly as given; messageId is not kept, only placed in the url.
	 */
	private String readValue;
	
	public LeaveMsgReadRequest(String messageId,String readValue) {
		method = "PUT";
		this.readValue = readValue;
		this.url = "/message/read/"+messageId;
	}
	@Override
	public String getUrl() {
		return Server.httpServer_V20 + url;
	}
	@Override
	public String getContent() {
		return Util.getJsonString(new String[] { "read"}, new Object[] { readValue });
	}
	@Override
	protected void onSuccess(JSONObject json) throws JSONException {
		if(json == null){
			return;
		}
		Log.i(TAG, "json="+json.toString());
	}
	@Override
	protected void onFail() {
		BaseHandler.sendMsg(10015);
	}
	@Override
	protected void onTimeout() {
		BaseHandler.sendMsg(10015);
	}
}
