/*
 * Changes the logged-in user's password with a PUT, sending the current and new passwords, each
 * hashed by Util.md5 with length 32. Success posts a bare message and, unlike the reset flow,
 * leaves UserSession untouched. Failure and timeout share one error message.
 */
package com.garrevan.lib.request.user;

import com.garrevan.base.core.BaseHandler;
import com.garrevan.base.define.AppConfig;
import com.garrevan.base.define.Server;
import com.garrevan.base.request.BaseRequest;
import com.garrevan.base.util.Util;

import org.json.JSONException;
import org.json.JSONObject;

public class UpdatePasswordRequest extends BaseRequest {

	public static final String TAG = "i";

	private String password = null;
	private String newPassword = null;

	public UpdatePasswordRequest(String password, String newPassword) {
		this.password = password;
		this.newPassword = newPassword;
		this.method = "PUT";
		this.url = "/user/password";
	}

	@Override
	public String getUrl() {
		return Server.httpServer_V20 + "/" + AppConfig.PLATFORM_ID + this.url;
	}

	@Override
	public String getContent() {
		// Hashing happens only here, when the body is built, so both fields hold the plain values
		// given to the constructor.
		return Util.getJsonString(new String[] { "password", "newPassword" }, new Object[] {
				Util.md5(password, 32), Util.md5(newPassword, 32) });
	}

	@Override
	protected void onSuccess(JSONObject result) throws JSONException {
		BaseHandler.sendMsg(1017);
	}

	@Override
	protected void onFail() {
		BaseHandler.sendMsg(1018, error);
	}
	
	@Override
	protected void onTimeout() {
		BaseHandler.sendMsg(1018, error);
	}
	
}
