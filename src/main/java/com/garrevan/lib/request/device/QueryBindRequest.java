/*
 * Checks a device's binding with GET /bind/{deviceId}. Success sends 3014 and starts a device-list
 * request, as BindDeviceRequest does. Failure sends 3032 with the JSON or the error, and timeout
 * sends 3018.
 */
package com.garrevan.lib.request.device;

import com.garrevan.base.core.BaseHandler;
import com.garrevan.base.request.BaseRequest;
import com.garrevan.base.util.Log;
import com.garrevan.lib.service.ServiceRequests;

import org.json.JSONException;
import org.json.JSONObject;

public class QueryBindRequest extends BaseRequest {

	public QueryBindRequest(String deviceId) {
		this.method = "GET";
		this.url = "/bind/" + deviceId;
		this.isLocale = true;
	}
	
	@Override
	protected void onSuccess(JSONObject response) throws JSONException {
		BaseHandler.sendMsg(3014);
		Log.i(TAG, "设备绑定成功，发送设备列表查询命令");
		ServiceRequests.startDeviceListRequest();
	}
	
	@Override
	protected void onFail(JSONObject json) {
		BaseHandler.sendMsg(3032, json);
	}
	
	@Override
	protected void onTimeout() {
		BaseHandler.sendMsg(3018, error);
	}
	
	@Override
	protected void onFail() {
		BaseHandler.sendMsg(3032, error);
	}
	
}
