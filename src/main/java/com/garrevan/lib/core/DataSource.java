package com.garrevan.lib.core;

import org.json.JSONObject;

/** Encapsulates an abstract source of data. */
public interface DataSource {
	/**
	 * Returns the source's current JSON payload.
	 */
	public JSONObject getData();
	public void removeData();
}
