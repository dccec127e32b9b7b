/*
 * Posts a caller-built JSON object to /device/sort. Message 3028 reports success, and 3029 reports
 * failure or timeout.
 */
package com.garrevan.lib.request.device;

import com.garrevan.base.core.BaseHandler;
import com.garrevan.base.request.BaseRequest;

import org.json.JSONException;
import org.json.JSONObject;

public class SortDevicesRequest extends BaseRequest {

	private JSONObject sortData;
	
	public SortDevicesRequest(JSONObject data) {
		this.sortData = data;
		this.method = "POST";
		this.url = "/device/sort";
	}

	@Override
	public String getContent() {
		// The object is sent as-is, so its shape is up to the caller. A null object throws
		// NullPointerException here.
		return sortData.toString();
	}
	
	@Override
	protected void onSuccess(JSONObject response) throws JSONException {
		BaseHandler.sendMsg(3028);
	}
	
	@Override
	protected void onFail() {
		BaseHandler.sendMsg(3029, error);
	}

	@Override
	protected void onTimeout() {
		BaseHandler.sendMsg(3029, error);
	}
}
