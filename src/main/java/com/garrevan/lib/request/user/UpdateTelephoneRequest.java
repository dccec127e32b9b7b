/*
 * Changes the account's telephone number with a PUT carrying the new number and a validation code.
 * Only on success is the number written to the session through UserSession.updateTelephone, after
 * which a bare message is posted. Failure and timeout post the inherited error and leave the
 * session's number as it was.
 */
package com.garrevan.lib.request.user;

import com.garrevan.base.core.BaseHandler;
import com.garrevan.base.define.AppConfig;
import com.garrevan.base.define.Server;
import com.garrevan.base.request.BaseRequest;
import com.garrevan.base.util.Util;
import com.garrevan.lib.service.UserSession;

import org.json.JSONException;
import org.json.JSONObject;

public class UpdateTelephoneRequest extends BaseRequest {

	public static final String TAG = "c";
	private String telephone = null;
	private String valCode = null;

	public UpdateTelephoneRequest(String telephone, String valCode) {
		this.telephone = telephone;
		this.valCode = valCode;
		this.method = "PUT";
		this.url = "/user/telephone";
	}

	@Override
	public String getUrl() {
		return Server.httpServer_V20 + "/" + AppConfig.PLATFORM_ID + this.url;
	}

	@Override
	public String getContent() {
		return Util.getJsonString(new String[] { "telephone", "valCode" },
				new Object[] { telephone, valCode });
	}

	@Override
	protected void onSuccess(JSONObject result) throws JSONException {
		// The session is updated before the message is posted, so handlers already see the new
		// number.
		UserSession.updateTelephone(telephone);
		BaseHandler.sendMsg(9023);
	}

	@Override
	protected void onFail() {
		BaseHandler.sendMsg(9024, error);
	}
	
	@Override
	protected void onTimeout() {
		BaseHandler.sendMsg(9024, error);
	}
	
}
