// Stand-in for the thinkland Juhe data SDK (not served). executeWithAPI sends the request
// itself over HTTP and reports the answer to the callback (onSuccess or onFailure, then
// onFinish) on the calling thread. setServer points every request at another scheme and host
// (e.g. a server on this machine); the path and query of the given URL are kept.
package com.thinkland.sdk.android;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class JuheData {
	private static String server;

	public static void setServer(String schemeAndHost) {
		server = schemeAndHost;
	}

	public static void executeWithAPI(Context context, int apiId, String url, String method, Parameters params, DataCallBack callback) {
		int status = -1;
		String body = null;
		try {
			URL u = new URL(url);
			String target = (server != null ? server : u.getProtocol() + "://" + u.getAuthority()) + u.getPath();
			boolean get = "get".equalsIgnoreCase(method);
			String query = params == null ? "" : params.toQuery();
			HttpURLConnection conn = (HttpURLConnection) new URL(get && !query.isEmpty() ? target + "?" + query : target).openConnection();
			conn.setConnectTimeout(10000);
			conn.setReadTimeout(10000);
			if (!get) {
				conn.setRequestMethod("POST");
				conn.setDoOutput(true);
				conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
				OutputStream out = conn.getOutputStream();
				out.write(query.getBytes("UTF-8"));
				out.close();
			}
			status = conn.getResponseCode();
			InputStream in = status < 400 ? conn.getInputStream() : conn.getErrorStream();
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			if (in != null) {
				byte[] buf = new byte[4096];
				for (int n; (n = in.read(buf)) > 0; ) bytes.write(buf, 0, n);
				in.close();
			}
			body = bytes.toString("UTF-8");
			if (status == 200) {
				callback.onSuccess(status, body);
			} else {
				callback.onFailure(status, body, null);
			}
		} catch (Exception e) {
			callback.onFailure(status, body, e);
		}
		callback.onFinish();
	}
}
