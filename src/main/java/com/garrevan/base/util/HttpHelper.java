/*
 * Checks a request's URL against an http/https pattern before handing the request to OkHttpUtil,
 * either synchronously, asynchronously or as a file upload. A URL that fails the check is only
 * logged, and nothing is sent.
 */
package com.garrevan.base.util;

import com.garrevan.base.request.BaseRequest;

import java.io.File;
import java.io.IOException;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class HttpHelper {

	private static Pattern sUrlPattern = Pattern
			.compile(
					"^([hH][tT]{2}[pP]://|[hH][tT]{2}[pP][sS]://)[A-Za-z0-9-~].*$",
					Pattern.CASE_INSENSITIVE);

	public static void sendRequest(BaseRequest request) {
		sendRequest(request, null);
	}

	/**
	 * The map is passed through unchanged to requestSync. An IOException is printed and swallowed,
	 * so the caller is not told the request failed.
	 */
	public static void sendRequest(BaseRequest request, Map<String, String> map) {
		if (validateUrl(request.getUrl())) {
			try {
				OkHttpUtil.getInstance().requestSync(request, map);
			} catch (IOException e) {
				e.printStackTrace();
			}
		} else {
			Log.e("Http", "invalidate url:" + request.getUrl());
		}
	}

	public static void send(BaseRequest request) {
		if (validateUrl(request.getUrl())) {
			OkHttpUtil.getInstance().requestAsync(request);
		} else {
			Log.e("Http", "invalidate url:" + request.getUrl());
		}
	}

	/**
	 * matches() requires the whole string to fit the pattern, not just a prefix.
	 */
	private static boolean validateUrl(String url) {
		Matcher matcher = sUrlPattern.matcher(url);
		return matcher.matches();
	}

	/**
	 * A null file is rejected before the URL is checked, so it is logged and nothing is sent.
	 */
	public static void uploadFile(File file, BaseRequest request) {
		if (null == file) {
			Log.e("Http", "uploadFile file null:");
			return;
		}
		if (validateUrl(request.getUrl())) {
			OkHttpUtil.getInstance().uploadFile(file, request);
		} else {
			Log.e("Http", "uploadFile invalidate url:" + request.getUrl());
		}
	}

}
