/*
 * Loads the logged-in user's profile from the V20 server and maps the reply onto a new User. It
 * stores that User through UserSession.updateUser and then posts it. A reply without "uid" is
 * logged and dropped, leaving the session unchanged. Failure and timeout post the inherited error.
 */
package com.garrevan.lib.request.user;

import com.garrevan.base.core.BaseHandler;
import com.garrevan.base.define.AppConfig;
import com.garrevan.base.define.Server;
import com.garrevan.base.domain.User;
import com.garrevan.base.request.BaseRequest;
import com.garrevan.base.util.Log;
import com.garrevan.lib.service.UserSession;

import org.json.JSONException;
import org.json.JSONObject;

/***
 * 查询用户信息
 * 
 */
public class GetUserRequest extends BaseRequest {

	public static final String TAG = "j";

	public GetUserRequest() {
		this.method = "GET";
		this.url = "/user";
	}

	@Override
	public String getUrl() {
		return Server.httpServer_V20 + "/" + AppConfig.PLATFORM_ID + this.url;
	}

	@Override
	protected void onSuccess(JSONObject result) throws JSONException {

		if (result.has("uid") == false) {
			Log.e(TAG, "查询用户信息成功，但是没有返回UID.");
			return;
		}

		User user = new User();
		// Only uid uses getString, since its presence was just checked; the other fields use opt
		// variants, so missing strings become "" instead of throwing.
		user.setUid(result.getString("uid"));
		user.setUsername(result.optString("username"));
		user.setTelephone(result.optString("telephone"));
		user.setEmail(result.optString("email"));
		user.setNickname(result.optString("nickname"));
		user.setAvatar(result.optString("avatar"));
		// Sex is read as an int and stored as text; a missing or non-numeric value gives 0, so the
		// stored sex is "0".
		user.setSex(String.valueOf(result.optInt("sex")));
		user.setBirthday(result.optString("birthday"));
		user.setExtend(result.optString("extend"));
		user.setWeiXinOpenId(result.optString("openid"));
		// hasPassword defaults to true when absent, so only an explicit false marks the account as
		// having no password.
		user.setHasPassword(result.optBoolean("hasPassword", true));
		user.setWeiXinNickName(result.optString("weixinNickname"));

		// The session is updated before the message is posted, so handlers already see the new
		// user.
		UserSession.updateUser(user);
		BaseHandler.sendMsg(1003, user);
	}

	@Override
	protected void onFail() {
		BaseHandler.sendMsg(1004, error);
	}

	@Override
	protected void onTimeout() {
		BaseHandler.sendMsg(1004, error);
	}

}
