/*
 * Binds a telephone number with a validation code. Success sends message 2099, and both failure
 * and timeout send 2100 with the error, so a listener cannot tell those two cases apart.
 */
package com.garrevan.lib.request.device;

import com.garrevan.base.core.BaseHandler;
import com.garrevan.base.define.AppConfig;
import com.garrevan.base.define.Server;
import com.garrevan.base.request.BaseRequest;
import com.garrevan.base.util.Util;

import org.json.JSONException;
import org.json.JSONObject;

public class BindTelephoneRequest extends BaseRequest {

	private String telephone;
	private String valcode;
	
	public BindTelephoneRequest(String telephone, String valcode) {
		this.telephone = telephone;
		this.valcode = valcode;
		this.method = "POST";
		this.url = "/weixin/bind/telephone";
	}
	
	@Override
	public String getUrl() {
		// The platform id sits between the server base and the path: httpServer_V20 + "/" +
		// PLATFORM_ID + "/weixin/bind/telephone".
		return Server.httpServer_V20 + "/" + AppConfig.PLATFORM_ID + url;
	}
	
	@Override
	public String getContent() {
		return Util.getJsonString(new String[] {"telephone", "valcode"}, new Object[] {telephone, valcode});
	}

	@Override
	protected void onSuccess(JSONObject response) throws JSONException {
		BaseHandler.sendMsg(2099);
	}
	
	@Override
	protected void onFail() {
		BaseHandler.sendMsg(2100, error);
	}
	
	@Override
	protected void onTimeout() {
		BaseHandler.sendMsg(2100, error);
	}

}
