package com.garrevan.base.util;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Process;

/**
 * 进程工具
 */
public class ProcessUtil {

	private static String sProcessName;

	/**
	 * The name of the process this code runs in; with useCache the name found first is kept.
	 */
	public static String getCurrentProcessName(boolean useCache, Context context) {
		if (useCache && sProcessName != null) {
			return sProcessName;
		}
		ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		if (am != null && am.getRunningAppProcesses() != null) {
			for (ActivityManager.RunningAppProcessInfo info : am.getRunningAppProcesses()) {
				if (info.pid == Process.myPid()) {
					sProcessName = info.processName;
					return sProcessName;
				}
			}
		}
		return null;
	}
}
