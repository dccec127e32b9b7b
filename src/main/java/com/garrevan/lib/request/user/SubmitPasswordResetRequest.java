/*
 * Completes a password reset without requiring login by POSTing the account, a token and the new
 * password hashed with Util.md5. The account key is "email" when the locale string is "en_US" and
 * "telephone" otherwise. Success clears the stored password through UserSession.updatePassword("")
 * and posts a bare message. Failure and timeout share one error message.
 */
package com.garrevan.lib.request.user;

import com.garrevan.base.core.BaseHandler;
import com.garrevan.base.define.AppConfig;
import com.garrevan.base.define.Server;
import com.garrevan.base.request.BaseRequest;
import com.garrevan.base.util.Global;
import com.garrevan.base.util.Util;
import com.garrevan.lib.service.UserSession;

import org.json.JSONException;
import org.json.JSONObject;

public class SubmitPasswordResetRequest extends BaseRequest {

	public static final String TAG = "e";

	private String account = null;
	private String token = null;
	private String newPassword = null;

	public SubmitPasswordResetRequest(String account, String token, String newPassword) {
		this.account = account;
		this.token = token;
		this.newPassword = newPassword;
		this.method = "POST";
		this.url = "/user/password/submit";
		this.needLogin = false;
	}

	@Override
	public String getUrl() {
		return Server.httpServer_V20 + "/" + AppConfig.PLATFORM_ID + this.url;
	}

	@Override
	public String getContent() {
		// The locale is read when the body is built, not at construction, so the key follows the
		// locale in effect at send time.
		if (Global.locale().toString().equals("en_US")) {
			return Util.getJsonString(new String[] { "email", "token", "newPassword" },
					new Object[] { account, token, Util.md5(newPassword, 32) });
		} else {
			return Util.getJsonString(new String[] { "telephone", "token", "newPassword" },
					new Object[] { account, token, Util.md5(newPassword, 32) });
		}
	}

	@Override
	protected void onSuccess(JSONObject result) throws JSONException {
		// Clearing the stored password on success means no password from before the reset stays in
		// the session.
		UserSession.updatePassword("");
		BaseHandler.sendMsg(1015);
	}

	@Override
	protected void onFail() {
		BaseHandler.sendMsg(1016, error);
	}
	
	@Override
	protected void onTimeout() {
		BaseHandler.sendMsg(1016, error);
	}
	
}
