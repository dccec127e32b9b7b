// Stand-in for the Umeng share SDK (not served): nothing is shared; every share is reported as not done.
// The SDK's log switch.
package com.umeng.socialize.utils;

public class Log {
	public static boolean LOG = true;

	public static void d(String tag, String msg) {
		if (LOG) {
			android.util.Log.d(tag, msg);
		}
	}
}
