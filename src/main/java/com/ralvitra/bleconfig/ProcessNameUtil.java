/*
 * Finds the current process name and caches it in a static field. It tries three sources in turn:
 * the /proc cmdline file, ActivityThread.currentProcessName reached by reflection, and the
 * running-process list from ActivityManager. A later source is tried only when the one before gave
 * an empty or null result. The first non-empty answer is returned on every later call.
 */
package com.ralvitra.bleconfig;

import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.lang.reflect.Method;
import java.util.List;

public class ProcessNameUtil {

	private static String cachedProcessName;

	@Nullable
	public static String getProcessName(boolean loop, Context context){
		// An empty or null cached value counts as not found, so the next call tries all three
		// sources again.
		if(!TextUtils.isEmpty(cachedProcessName))
			return cachedProcessName;

		//first.
		cachedProcessName = getProcessNameFromProc();
		if(!TextUtils.isEmpty(cachedProcessName))
			return cachedProcessName;

		//try again.
		cachedProcessName = getCurrentProcessName();
		if(!TextUtils.isEmpty(cachedProcessName))
			return cachedProcessName;

		//third.
		cachedProcessName = getProcessNameFromActivityManager(context);

		return cachedProcessName;
	}

	/**
	 * intro get current process name.
	 *
	 * @return null if not found.
	 */
	public static String getCurrentProcessName(){
		String currentProcessName = null;
		try {
			// Any failure here, such as a missing class or method, is caught and leaves the result
			// null.
			Class<?> activityThreadClass = Class.forName("android.app.ActivityThread", false, Application.class
					.getClassLoader());
			Method declaredMethod = activityThreadClass.getDeclaredMethod("currentProcessName", new Class[0]);
			declaredMethod.setAccessible(true);
			Object result = declaredMethod.invoke(null, new Object[0]);
			if(result instanceof String){
				currentProcessName = (String) result;
			}
		} catch (Throwable e) {
			e.printStackTrace();
		}

		return currentProcessName;
	}

	/**
	 * summary: get process name by ActivityManager, it need context.
	 *
	 * @param context  is the instance of an Application or Activity.
	 * @return null if not found.
	 */
	public static String getProcessNameFromActivityManager(@NonNull Context context) {
		if (context == null) {
			return null;
		}
		// Matches this process's pid against the running processes. The result is null when the
		// service, the list or a matching entry is missing.
		int pid = android.os.Process.myPid();
		ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		if (manager != null) {
			List<ActivityManager.RunningAppProcessInfo> processInfos = manager.getRunningAppProcesses();
			if(processInfos == null || processInfos.isEmpty()){
				return null;
			}
			for (ActivityManager.RunningAppProcessInfo processInfo : processInfos) {
				if (processInfo.pid == pid) {
					return processInfo.processName;
				}
			}
		}

		return null;
	}

	/**
	 * summary: get current process name by reading file "/proc/pid/cmdline".
	 *
	 * @return never null.
	 */
	public static String getProcessNameFromProc(){
		try
		{
			File file = new File("/proc/" + android.os.Process.myPid() + "/" + "cmdline");
			BufferedReader bufferedReader = new BufferedReader(new FileReader(file));
			// cmdline has no newline, so readLine returns its whole content, and trim removes the
			// trailing NUL padding. An empty file makes readLine return null, and the resulting
			// exception leads to the empty-string return.
			String processName = bufferedReader.readLine().trim();
			bufferedReader.close();
			return processName;
		} catch (Exception e){
			e.printStackTrace();
			return "";
		}
	}
}
