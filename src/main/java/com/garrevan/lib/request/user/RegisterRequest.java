/*
 * Submits a new account without requiring login and then signs in with it. getContent hashes the
 * password with Util.md5 and keys the account as "email" or "telephone" by locale, using the same
 * user field as the value in both branches. On success the returned uid is stored on the user and
 * the login name and hashed password are written to the session. Login is then started through
 * cloudService with 10001, and a success message is posted.
 */
package com.garrevan.lib.request.user;

import android.text.TextUtils;

import com.garrevan.base.core.BaseHandler;
import com.garrevan.base.define.AppConfig;
import com.garrevan.base.define.Server;
import com.garrevan.base.domain.User;
import com.garrevan.base.request.BaseRequest;
import com.garrevan.base.util.Global;
import com.garrevan.base.util.Log;
import com.garrevan.base.util.Util;
import com.garrevan.lib.CloudWindowApp;
import com.garrevan.lib.service.UserSession;

import org.json.JSONException;
import org.json.JSONObject;

public class RegisterRequest extends BaseRequest {

	public static final String TAG = "k";

	private User user = null;
	private String token = null;

	public RegisterRequest(User user, String token) {
		this.user = user;
		this.token = token;
		this.method = "POST";
		this.url = "/user/regist/submit";
		this.needLogin = false;
	}

	@Override
	public String getUrl() {
		return Server.httpServer_V20 + "/" + AppConfig.PLATFORM_ID + this.url;
	}

	@Override
	public String getContent() {
		// An empty head photo clears the photo name, so no filename is sent without image data;
		// this changes the caller's User every time the body is built.
		if (TextUtils.isEmpty(user.getHeadPhoto())) {
			user.setPhotoName(null);
		}
		if (Global.locale().toString().equals("en_US")) {
			return Util.getJsonString(new String[] { "email", "password", "nickname",
					"token", "filename", "avatar" }, new Object[] {
					user.getTelephone(), Util.md5(user.getPassword(), 32),
					user.getNickname(), token, user.getPhotoName(),
					user.getHeadPhoto() });
		} else {
			return Util.getJsonString(new String[] { "telephone", "password", "nickname",
					"token", "filename", "avatar" }, new Object[] {
					user.getTelephone(), Util.md5(user.getPassword(), 32),
					user.getNickname(), token, user.getPhotoName(),
					user.getHeadPhoto() });
		}
	}

	@Override
	protected void onSuccess(JSONObject result) throws JSONException {
		// Without a uid nothing is stored, no login starts and no message is posted.
		if (result.has("uid") == false) {
			Log.e(TAG, "用户注册成功，但是没有返回UID.");
			return;
		}

		user.setUid(result.getString("uid"));
		UserSession.setLoginName(user.getTelephone());
		// 存储加密后的密码
		UserSession.currentUser.setPassword(Util.md5(user.getPassword(), 32));
		// log in with the newly registered account
		CloudWindowApp.cloudService.login(UserSession.currentUser, 10001);

		BaseHandler.sendMsg(1019);
	}

	@Override
	protected void onFail() {
		BaseHandler.sendMsg(1020, error);
	}
	
	@Override
	protected void onTimeout() {
		BaseHandler.sendMsg(1020, error);
	}
	
}
