/*
 * Posts the device id to /food/list on the V20 server and hands the whole reply to BaseHandler as
 * message 10007; failure and timeout post 10008.
 */
package com.garrevan.view.request;

import com.garrevan.base.core.BaseHandler;
import com.garrevan.base.define.Server;
import com.garrevan.base.request.BaseRequest;
import com.garrevan.base.util.Util;

import org.json.JSONException;
import org.json.JSONObject;

public class FoodListRequest extends BaseRequest {
	public static final String TAG = "c";
	
	private String did;
	
	public FoodListRequest(String did) {
		method = "POST";
		url = "/food/list";
		
		this.did = did;
	}
	
	@Override
	public String getUrl() {
		return Server.httpServer_V20 + url;
	}
	
	@Override
	public String getContent() {
		return Util.getJsonString(new String[] { "did" }, new Object[] { did });
	}

	protected void onSuccess(JSONObject json) throws JSONException {
		// A null reply posts nothing, so neither 10007 nor 10008 is sent in that case.
		if(json == null){
			return;
		}
		BaseHandler.sendMsg(10007, json);
	}
	
	@Override
	protected void onFail() {
		BaseHandler.sendMsg(10008);
	}
	
	@Override
	protected void onTimeout() {
		BaseHandler.sendMsg(10008);
	}
}
