/*
 * Wraps a caller-supplied URL and HTTP method as a request, using the URL exactly as given with no
 * server prefix.
 */
package com.garrevan.lib.request.tools;

import com.garrevan.base.request.BaseRequest;

public class CustomRequest extends BaseRequest {
	public final static String TAG = "d";

	public CustomRequest(String url, String method) {
		this.method = method;
		this.url = url;
	}

	@Override
	public String getUrl() {
		return this.url;
	}
}
