/*
 * Wraps one private SharedPreferences file named "cloudwindow" held in a static field that
 * initCache or initDeviceCache must set first. initCache fills the global user, its login type and
 * optional third-party credentials from stored values, while initDeviceCache fills the global
 * device user instead. Until one runs, writes log and return false and reads return defaults or 0.
 */
package com.garrevan.base.manager;

import android.content.Context;
import android.content.SharedPreferences;

import com.garrevan.base.data.DBUtil;
import com.garrevan.base.define.Constant;
import com.garrevan.base.domain.User;
import com.garrevan.base.util.Global;
import com.garrevan.base.util.Log;

public class CacheManager {

	private static String TAG = "CacheManager";
	private static SharedPreferences sp;

	public static void initCache() {
		sp = Global.context.getSharedPreferences("cloudwindow",
				Context.MODE_PRIVATE);
		String userId = sp.getString("userId", null);
		String userName = sp.getString("username", null);
		if (userName != null) {
			Global.user.setLoginName(userName);
		}
		Global.isDeviceUser = false;
		// Without a stored uid the user is loaded by login name, which may itself be null.
		if (userId == null) {
			userId = userName;
			DBUtil.instance().loadUser(Global.user,
					DBUtil.KeyType.USER_NAME, userId);
		} else {
			DBUtil.instance().loadUser(Global.user, DBUtil.KeyType.UID,
					userId);
		}
		String thirdUserName = sp.getString("third_username", null);
		String thirdUserPwd = sp.getString("third_password", null);
		int type = sp.getInt("userLoginFrom", Constant.USER_LOGIN_TYPE.NORMAL.getType());
		Log.e(TAG, "initCache 用户登录类型:" + type);
		// Third-party credentials count only when both name and password are stored; otherwise any
		// earlier value is cleared.
		if(thirdUserName!=null&&thirdUserPwd!=null){
			Global.thirdUser = new User(thirdUserName, thirdUserPwd);
		}else{
			Global.thirdUser = null;
		}
		Global.user.setUserType(Constant.USER_LOGIN_TYPE.valueOf(type));
	}
	
	/**
	 * modelId and modelPin come from the caller, while the device id and pin come from storage and
	 * may be null.
	 */
	public static void initDeviceCache(String modelId, String modelPin){
		sp = Global.context.getSharedPreferences("cloudwindow",
				Context.MODE_PRIVATE);
		String username = sp.getString("DEVICE_ID", null);
		String pwd = sp.getString("DEVICE_PIN", null);
		Global.isDeviceUser = true;
		Global.deviceUser.setId(username);
		Global.deviceUser.setPin(pwd);
		Global.deviceUser.setModelId(modelId);
		Global.deviceUser.setModelPin(modelPin);
	}

	/**
	 * keys and values are parallel arrays; a length mismatch writes nothing and returns false.
	 * Values other than String, Boolean, Integer, Long or Float are skipped without error, and
	 * commit writes synchronously before returning true.
	 */
	public static boolean addCache(String[] keys, Object[] values) {
		if (sp == null) {
			StringBuilder builder = new StringBuilder();
			for(String key : keys){
				builder.append(key);
				builder.append(",");
			}
			Log.e(TAG, "CacheManager未初始化，无法添加key:"+ builder.toString());
			return false;
		}

		if (keys.length != values.length) {
			return false;
		}
		
		SharedPreferences.Editor edit = sp.edit();
		for (int i = 0; i < keys.length; i++) {
			if (values[i] instanceof String) {
				edit.putString(keys[i], (String) values[i]);
			} else if (values[i] instanceof Boolean) {
				edit.putBoolean(keys[i], (Boolean) values[i]);
			} else if (values[i] instanceof Integer) {
				edit.putInt(keys[i], (Integer) values[i]);
			} else if (values[i] instanceof Long) {
				edit.putLong(keys[i], (Long) values[i]);
			} else if (values[i] instanceof Float) {
				edit.putFloat(keys[i], (Float) values[i]);
			}
		}
		edit.commit();
		return true;
	}
	
	public static String getString(String key, String defaultValue) {
		if (sp == null) {
			return defaultValue;
		}
		return sp.getString(key, defaultValue);
	}
	
	public static boolean getBoolean(String key, boolean defaultValue) {
		if (sp == null) {
			return defaultValue;
		}
		
		return sp.getBoolean(key, defaultValue);
	}
	
	public static int getInt(String key) {
		return getInt(key, 0);
	}
	
	public static int getInt(String key, int defaultVal){
		if (sp == null) {
			return 0;
		}
		
		return sp.getInt(key, defaultVal);
	}

	public static long getLong(String key) {
		if (sp == null) {
			return 0;
		}

		return sp.getLong(key, 0);
	}

	/**
	 * Commits synchronously; false only when the preferences were never opened.
	 */
	public static boolean remove(String key) {

		if (sp == null) {
			Log.e(TAG, "CacheManager未初始化，无法删除key:"+ key);
			return false;
		}

		SharedPreferences.Editor edit = sp.edit();
		edit.remove(key);
		edit.commit();
		return true;
	}
}
