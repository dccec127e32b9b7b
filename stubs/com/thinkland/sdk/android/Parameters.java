// Stand-in for the thinkland Juhe data SDK (not served): the request parameters.
package com.thinkland.sdk.android;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

public class Parameters {
	private final List<String[]> params = new ArrayList<String[]>();

	public void add(String key, String value) {
		params.add(new String[]{key, value});
	}

	public void add(String key, int value) {
		add(key, String.valueOf(value));
	}

	/** key=value pairs joined with '&amp;', URL-encoded. */
	public String toQuery() {
		StringBuilder sb = new StringBuilder();
		try {
			for (String[] p : params) {
				if (sb.length() > 0) sb.append('&');
				sb.append(URLEncoder.encode(p[0], "UTF-8")).append('=').append(URLEncoder.encode(p[1], "UTF-8"));
			}
		} catch (UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
		return sb.toString();
	}
}
