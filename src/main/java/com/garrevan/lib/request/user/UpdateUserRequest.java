/*
 * Saves profile edits with a PUT to /user on the V20 server, sending nickname, sex, birthday and
 * extend from the given User. No other User field is sent. Success posts a bare message without
 * updating UserSession, and failure and timeout share one error message.
 */
package com.garrevan.lib.request.user;

import com.garrevan.base.core.BaseHandler;
import com.garrevan.base.define.AppConfig;
import com.garrevan.base.define.Server;
import com.garrevan.base.domain.User;
import com.garrevan.base.request.BaseRequest;
import com.garrevan.base.util.Util;

import org.json.JSONException;
import org.json.JSONObject;

/***
 * 修改用户信息
 */
public class UpdateUserRequest extends BaseRequest {

	public static final String TAG = "h";
	private User user = null;

	public UpdateUserRequest(User user) {
		this.user = user;
		this.method = "PUT";
		this.url = "/user";
	}

	@Override
	public String getUrl() {
		return Server.httpServer_V20 + "/" + AppConfig.PLATFORM_ID + this.url;
	}

	@Override
	public String getContent() {
		// Values are read from the User when the body is built, so edits made after construction
		// but before sending are included.
		return Util.getJsonString(new String[] { "nickname", "sex", "birthday", "extend" },
				new Object[] { user.getNickname(), user.getSex(), user.getBirthday(),
						user.getExtend() });
	}

	@Override
	protected void onSuccess(JSONObject result) throws JSONException {
		BaseHandler.sendMsg(1005);
	}

	@Override
	protected void onFail() {
		BaseHandler.sendMsg(1006, error);
	}
	
	@Override
	protected void onTimeout() {
		BaseHandler.sendMsg(1006, error);
	}
	
}
