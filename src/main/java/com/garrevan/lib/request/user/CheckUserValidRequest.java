/*
 * Checks an account with the server without requiring login. It picks an email path when the
 * locale string equals Locale.US's and a telephone path otherwise, and also sends the account as a
 * "value" body. Success posts a bare message and failure posts the inherited error. Timeout posts
 * a fixed server-unreachable string resource under the same code.
 */
package com.garrevan.lib.request.user;

import com.garrevan.base.core.BaseHandler;
import com.garrevan.base.define.AppConfig;
import com.garrevan.base.define.Server;
import com.garrevan.base.request.BaseRequest;
import com.garrevan.base.util.Global;
import com.garrevan.base.util.Util;
import com.garrevan.lib.R;

import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class CheckUserValidRequest extends BaseRequest {

	public static final String TAG = "d";

	private String account = null;

	public CheckUserValidRequest(String account) {
		this.account = account;
		this.method = "GET";
		// The path is fixed at construction, so a later locale change does not affect this
		// instance; under en_US the URL becomes /user/valid/email/{account}.
		if (Global.locale().toString().equals(Locale.US.toString()) == true) {
			this.url = "/user/valid/email/" + account;
		} else {
			this.url = "/user/valid/telephone/" + account;
		}
		this.needLogin = false;
	}

	@Override
	public String getUrl() {
		return Server.httpServer_V20 + "/" + AppConfig.PLATFORM_ID + this.url;
	}

	@Override
	public String getContent() {
		return Util.getJsonString(new String[] { "value" },
				new Object[] { account });
	}

	@Override
	protected void onSuccess(JSONObject result) throws JSONException {
		BaseHandler.sendMsg(1013);
	}

	@Override
	protected void onFail() {
		BaseHandler.sendMsg(1014, error);
	}
	
	@Override
	protected void onTimeout() {
		// Unlike onFail, this posts a resource id rather than the inherited error text.
		BaseHandler.sendMsg(1014, R.string.tip_server_unconnect);
	}
	
}
