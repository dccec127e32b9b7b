/*
 * Posts a device-binding request to /bind/{deviceId} and reports the result as handler messages.
 * The constructor fixes the method and path, and getContent builds the JSON body from the stored
 * fields plus the current global coordinates. The callbacks send 3014 on success, 3015 on failure
 * and 3018 on timeout. A successful bind also starts a new device-list request.
 */
package com.garrevan.lib.request.device;

import com.garrevan.base.core.BaseHandler;
import com.garrevan.base.request.BaseRequest;
import com.garrevan.base.util.Global;
import com.garrevan.base.util.Log;
import com.garrevan.base.util.Util;
import com.garrevan.lib.service.ServiceRequests;

import org.json.JSONException;
import org.json.JSONObject;

public class BindDeviceRequest extends BaseRequest {

	private static final String TAG = ServiceRequests.class.getSimpleName();
	private String pin = null;
	private String model = null;
	private String deviceName = null;
	private String timestamp = null;
	
	public BindDeviceRequest(String deviceId, String pin, String model, String timestamp, String deviceName) {
		this.pin = pin;
		this.model = model;
		this.timestamp = timestamp;
		this.method = "POST";
		this.url = "/bind/" + deviceId;
		this.isLocale = true;
		this.deviceName = deviceName;
	}

	@Override
	public String getContent() {
		Log.e(TAG, "接口-经纬度为：" + Global.longitude + ", " + Global.latitude);
		// The coordinates are read from Global when the body is built, not when the request is
		// constructed, so they are the latest values held at send time.
		return Util.getJsonString(new String[] {"pin", "model", "name", "timestamp", "longitude", "latitude"}, new Object[] {pin, model, deviceName, timestamp, Global.longitude, Global.latitude});
	}
	
	@Override
	protected void onSuccess(JSONObject response) throws JSONException {
		BaseHandler.sendMsg(3014);
		Log.i(TAG, "设备绑定成功，发送设备列表查询命令");
		ServiceRequests.startDeviceListRequest();
	}
	
	@Override
	protected void onFail() {
		BaseHandler.sendMsg(3015, error);
	}
	
	@Override
	protected void onFail(JSONObject json) {
		if (json.optInt("code") == 20069) {
			// 将该错误对象透传到上层处理
			BaseHandler.sendMsg(3015, json);
		} else {
			onFail();
		}
		
	}
	
	@Override
	protected void onTimeout() {
		BaseHandler.sendMsg(3018, error);
	}
}
