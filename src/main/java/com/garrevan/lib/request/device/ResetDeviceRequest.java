/*
 * Resets one device with POST /reset/{deviceId}, sending pin and timestamp in the body. Success
 * sends 9027 with the device id, and failure and timeout both send 9028 with the error.
 */
package com.garrevan.lib.request.device;

import com.garrevan.base.core.BaseHandler;
import com.garrevan.base.request.BaseRequest;
import com.garrevan.base.util.Util;

import org.json.JSONException;
import org.json.JSONObject;

public class ResetDeviceRequest extends BaseRequest {

	private String deviceId;
	private String pin;
	private String timestamp;
	
	public ResetDeviceRequest() {
		this.method = "POST";
		this.url = "/reset/" + deviceId;
	}
	
	public ResetDeviceRequest(String deviceId, String pin, String timestamp) {
		this.deviceId = deviceId;
		this.pin = pin;
		this.timestamp = timestamp;
		this.method = "POST";
		this.url = "/reset/" + deviceId;
	}
	
	@Override
	public String getContent() {
		return Util.getJsonString(new String[] {"pin", "timestamp"}, new Object[] {pin, timestamp});
	}

	@Override
	protected void onSuccess(JSONObject response) throws JSONException {
		// The id comes from this request's field, not from the response.
		BaseHandler.sendMsg(9027, deviceId);
	}
	
	@Override
	protected void onFail() {
		BaseHandler.sendMsg(9028, error);
	}
	
	@Override
	protected void onTimeout() {
		BaseHandler.sendMsg(9028, error);
	}
}
