/*
 * Static helpers over the "cloudwindow" SharedPreferences. initCache must run first: it stores the
 * preferences in sp and, if a username was saved, sets it as the login name and loads that user
 * through DBUtil. Until then the getters return their defaults and remove returns false. addCache
 * opens the preferences on its own, so it works before initCache.
 */
package com.garrevan.lib.service;

import android.content.Context;
import android.content.SharedPreferences;

import com.garrevan.lib.data.DBUtil;
import com.garrevan.lib.util.Global;

/**
 * 用户设置保存
 */
public class CacheManager {

	/**
	 * Null until initCache runs.
	 */
	private static SharedPreferences sp = null;
	
	public static void initCache() {
		sp = Global.instance().getContext().getSharedPreferences("cloudwindow",
				0);
		String username = sp.getString("username", null);
		if (username != null) {
			Global.instance().getUser().setLoginName(username);
			DBUtil.getInstance().loadUser(Global.instance().getUser(), username);
		}
	}
	
	public static boolean addCache(String[] key, Object[] value){
		// Arrays of different lengths write nothing and return false.
		if(!(key.length == value.length)){
			return false;
		}
		SharedPreferences sp = Global.instance().getContext().getSharedPreferences("cloudwindow", 0);
		SharedPreferences.Editor editor = sp.edit();
		for (int i = 0; i < key.length; i++) {
			// Values of any other type, or null, are skipped without error.
			if(value[i] instanceof String){
				editor.putString(key[i], (String) value[i]);
			}else if(value[i] instanceof Boolean){
				editor.putBoolean(key[i], (Boolean) value[i]);
			} else if (value[i] instanceof Integer){
				editor.putInt(key[i], (Integer) value[i]);
			} else if (value[i] instanceof Long){
				editor.putLong(key[i], (Long) value[i]);
			} else if (value[i] instanceof Float){
				editor.putFloat(key[i], (Float) value[i]);
			}
		}
		// commit writes synchronously before the method returns true.
		editor.commit();
		return true;
	}
	
	public static String getString(String key, String defValue){
		if(sp == null){
			return defValue;
		}else{
			return sp.getString(key, defValue);
		}
	}
	
	public static boolean getBoolean(String key, boolean defValue){
		if(sp == null){
			return defValue;
		}else{
			return sp.getBoolean(key, defValue);
		}
	}
	
	/**
	 * A missing key and an uninitialised cache both give 0.
	 */
	public static int getInt(String key){
		if(sp == null){
			return 0;
		}else{
			return sp.getInt(key, 0);
		}
	}
	
	public static long getLong(String key){
		if(sp == null){
			return 0;
		}else{
			return sp.getLong(key, 0);
		}
	}

	public static boolean remove(String key) {
		if (sp == null) {
			return false;
		} else {
			SharedPreferences.Editor edit = sp.edit();
			edit.remove(key);
			edit.commit();
		}
		return true;
	}
	
	public static boolean readSharepreferences(Context context, String key[], String[] value){
		
		return false;
	}

}
