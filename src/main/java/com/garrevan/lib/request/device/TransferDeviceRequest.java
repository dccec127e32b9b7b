/*
 * Transfers a device to a recipient by posting {"did", "to"} to /transfer. Message 2058 reports
 * success, and 2059 reports failure or timeout with the error.
 */
package com.garrevan.lib.request.device;

import com.garrevan.base.core.BaseHandler;
import com.garrevan.base.request.BaseRequest;
import com.garrevan.base.util.Util;

import org.json.JSONException;
import org.json.JSONObject;

public class TransferDeviceRequest extends BaseRequest {

	private String deviceId;
	private String recipient;
	
	public TransferDeviceRequest(String deviceId, String recipient) {
		this.deviceId = deviceId;
		this.recipient = recipient;
		this.method = "POST";
		this.url = "/transfer";
	}
	
	@Override
	public String getContent() {
		// The device id goes in the body rather than in the path.
		return Util.getJsonString(new String[] {"did", "to"}, new Object[] {deviceId, recipient});
	}
	
	@Override
	protected void onSuccess(JSONObject response) throws JSONException {
		BaseHandler.sendMsg(2058);
	}

	@Override
	protected void onFail() {
		BaseHandler.sendMsg(2059, error);
	}
	
	@Override
	protected void onTimeout() {
		BaseHandler.sendMsg(2059, error);
	}
}
