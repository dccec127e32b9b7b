/*
 * Holds process-wide login state in static fields: the current user, an optional second user, a
 * session token and flags that other classes read and write directly. resetUser and setLoginInfo
 * rebuild or fill in the user. sendResult wraps a Result in a Message with code 10001 and hands it
 * to BaseHandler, and CloudService passes messages with that code to each client's onMessage.
 */
package com.garrevan.process;

import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;

import com.garrevan.base.core.BaseHandler;
import com.garrevan.base.domain.User;
import com.garrevan.base.util.Log;
import com.garrevan.base.util.Util;
import com.garrevan.result.Result;

public class AppState {

	public static final String TAG = "d";
	public static boolean isLogined = false;
	public static boolean pending = false;
	public static String sessionToken;
    /**
     * 用户连接标识
     */
	public static User user = new User();
	public static User thirdUser;
	private static int retries = 0;
	private static AppState instance;

	private AppState() {
	}

	public static void resetUser(){
		// Only the login name survives the reset; every other user field starts empty again.
		String loginName = user.getLoginName();
		user = new User();
		user.setLoginName(loginName);
	}
	
	public static boolean hasPassword(){
		return !TextUtils.isEmpty(user.getPassword());
	}
	
	public static void setLoginInfo(String name, String passwd, String uid, String apiKey) {
		// A null name leaves the user unchanged.
		if (name == null) {
			Log.e(TAG, "登录名称为设置");
			return ;
		}
		user.setUid(uid);
		user.setAPIkey(apiKey);
		user.setLoginName(name);
		// The name is filed under one field: a mobile number goes to telephone, an email address
		// goes to email, and anything else goes to username.
		if (Util.isMobileNO(name)) {
			user.setTelephone(name);
		} else if(Util.isEmail(name)){
			user.setEmail(name);
		} else {
			user.setUsername(name);
		}
		user.setPassword(passwd);
	}
	
	public static void setPassword(String passwd) {
		user.setPassword(passwd);
	}

	public static void sendResult(Result result) {
		Message msg = Message.obtain();
		msg.what = 10001;
		Bundle b = new Bundle();
		// The result is stored under the key "message" so that receivers can read it back as a
		// Parcelable.
		b.putParcelable("message", result);
		msg.setData(b);
		BaseHandler.sendMsg(msg);
	}

}
