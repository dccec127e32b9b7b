/*
 * Holds process-wide state as public static fields that any class can read or overwrite: the
 * logged-in user, a second user, a device user, the application context, location strings,
 * connectivity and update flags, and a service contact list. Besides that state, it offers three
 * helpers. One persists the device user's credentials, one hands out sequential string ids from a
 * counter, and one resolves the display locale. The locale helper reads the shared context, so
 * context must be set before it is called.
 */
package com.garrevan.base.util;

import android.app.Application;
import android.content.Context;
import android.text.TextUtils;

import com.garrevan.base.define.AppConfig;
import com.garrevan.base.define.Constant;
import com.garrevan.base.domain.AppVersion;
import com.garrevan.base.domain.DeviceUser;
import com.garrevan.base.domain.ServiceContactBean;
import com.garrevan.base.domain.User;
import com.garrevan.base.manager.CacheManager;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class Global {
	public static User user = new User();

	public static User thirdUser = new User();

	public static DeviceUser deviceUser = new DeviceUser();

	public static boolean isDeviceUser = false;

	public static boolean needHideNav = false;

	public static Application sMyApplication;

	public static int sUserLoginType = Constant.USER_LOGIN_TYPE.NORMAL.getType();

	public static String sProjectWholePath = "file:///mnt/sdcard/garrevan/cloudWindow";

	public static boolean notSupportMultiLan = false;

	public static Context context;

	public static boolean SplashActivityIsFinished = false;

	public static String latitude;

	public static String longitude;

	public static String curDid;

	public static String galanzSession;

	public static AppVersion appVersion;

	public static boolean isConnected = false;

	public static boolean sNeedInstallNewVersion = false;

	public static List<ServiceContactBean> sServiceContactList = new ArrayList<ServiceContactBean>();

	private static int id;
	
	public static boolean isRemote = true;//默认云控

	/**
	 * The id and pin go both onto the in-memory device user and into CacheManager under
	 * "DEVICE_ID" and "DEVICE_PIN". The key and value arrays are matched by position.
	 */
	public static void initDeviceUser(String deviceId, String pin) {
		deviceUser.setId(deviceId);
		deviceUser.setPin(pin);
		CacheManager.addCache(new String[] { "DEVICE_ID", "DEVICE_PIN" }, new Object[] {
				deviceId, pin });
	}

	/**
	 * A login counts as saved only when the current user's password is non-empty, so a null or
	 * blank password both give false.
	 */
	public static boolean isSaveLogin() {
		return !TextUtils.isEmpty(user.getPassword());
	}

	/**
	 * The counter starts at 0 and is pre-incremented, so the first call returns "1" and the next
	 * "2". The counter is not persisted, so numbering restarts with the process.
	 */
	public static String nid() {
		id++;
		return String.valueOf(id);
	}

	/**
	 * Reads the last value handed out by nid() without advancing it; before any nid() call it
	 * returns "0".
	 */
	public static String id() {
		return String.valueOf(id);
	}

	/**
	 * When multi-language support is off, sAppLanguage 1 forces Locale.CHINA and 2 forces
	 * Locale.US. Any other value, or the flag being off, falls through to the locale of the shared
	 * context's current configuration.
	 */
	public static Locale locale() {
		if (notSupportMultiLan) {
			if (AppConfig.sAppLanguage == 1) {
				return Locale.CHINA;
			} else if (AppConfig.sAppLanguage == 2) {
				return Locale.US;
			}
		}
		return context.getResources().getConfiguration().locale;
	}
}
