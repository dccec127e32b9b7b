/*
 * Sets a new account password with PUT, sending it as the single key "newPassword". Message 2097
 * reports success, and 2098 reports failure or timeout.
 */
package com.garrevan.lib.request.device;

import com.garrevan.base.core.BaseHandler;
import com.garrevan.base.define.AppConfig;
import com.garrevan.base.define.Server;
import com.garrevan.base.request.BaseRequest;
import com.garrevan.base.util.Util;

import org.json.JSONException;
import org.json.JSONObject;

public class SetPasswordRequest extends BaseRequest {

	String password;
	
	public SetPasswordRequest(String password) {
		this.method = "PUT";
		this.url = "/user/setPassword";
		this.password = password;
	}

	@Override
	public String getUrl() {
		// The platform id sits between the base and the path: httpServer_V20 + "/" + PLATFORM_ID +
		// "/user/setPassword".
		return Server.httpServer_V20 + "/" + AppConfig.PLATFORM_ID + url;
	}
	
	@Override
	public String getContent() {
		return Util.getJsonString(new String[] {"newPassword"}, new Object[] {password});
	}
	
	@Override
	protected void onSuccess(JSONObject response) throws JSONException {
		BaseHandler.sendMsg(2097);
	}
	
	@Override
	protected void onFail() {
		BaseHandler.sendMsg(2098, error);
	}
	
	@Override
	protected void onTimeout() {
		BaseHandler.sendMsg(2098, error);		
	}
}
