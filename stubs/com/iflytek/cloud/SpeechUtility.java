// Stand-in for the iFlytek speech SDK (not served): CloudWindowApp only creates the utility
// with its app id; the stand-in keeps the parameters and does no speech work.
package com.iflytek.cloud;

import android.content.Context;

public class SpeechUtility {
	private static SpeechUtility utility;
	private final String params;

	private SpeechUtility(String params) {
		this.params = params;
	}

	public static synchronized SpeechUtility createUtility(Context context, String params) {
		utility = new SpeechUtility(params);
		return utility;
	}

	public static SpeechUtility getUtility() {
		return utility;
	}

	public String getParameter(String key) {
		for (String pair : params.split(",")) {
			String[] kv = pair.split("=", 2);
			if (kv.length == 2 && kv[0].equals(key)) {
				return kv[1];
			}
		}
		return null;
	}
}
