/*
 * Requests one page of messages for the current device and posts the reply as 10013, or 10014 on
 * failure or timeout.
 */
package com.garrevan.view.request;

import com.garrevan.base.core.BaseHandler;
import com.garrevan.base.define.Server;
import com.garrevan.base.request.BaseRequest;
import com.garrevan.base.util.Global;
import com.garrevan.base.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

public class LeaveMsgListRequest extends BaseRequest {
	public static final String TAG = "e";
	
	public LeaveMsgListRequest(int page,int count) {
		method = "GET";
		// Global.curDid is read at construction, so a later device change does not affect this
		// request. Page 2 and count 10 give "/message/list?page=2&count=10&deviceId=" followed by
		// that id.
		url = "/message/list?page="+page+"&count="+count+"&deviceId="+Global.curDid;
	}
	@Override
	public String getUrl() {
		return Server.httpServer_V20 + url;
	}
	@Override
	protected void onSuccess(JSONObject json) throws JSONException {
		// A null reply posts nothing.
		if(json == null){
			return;
		}
		Log.i(TAG, "json="+json.toString());
		BaseHandler.sendMsg(10013, json);
	}
	@Override
	protected void onFail() {
		BaseHandler.sendMsg(10014);
	}
	@Override
	protected void onTimeout() {
		BaseHandler.sendMsg(10014);
	}
}
