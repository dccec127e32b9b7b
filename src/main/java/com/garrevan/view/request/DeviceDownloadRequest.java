/*
 * Fetches a device type's resource package from /config/<modelId> and reports download progress on
 * the DeviceType. On success the returned file name goes to DeviceLoadUtil.unZipConfig. Failure
 * and timeout both call DeviceLoadUtil.loadFinished with false.
 */
package com.garrevan.view.request;

import com.garrevan.base.request.BaseRequest;
import com.garrevan.base.util.Log;
import com.garrevan.view.domain.DeviceType;
import com.garrevan.view.util.DeviceLoadUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class DeviceDownloadRequest extends BaseRequest {
	public static final String TAG = "b";

	private DeviceType deviceType;

	public DeviceDownloadRequest(DeviceType deviceType) {
		this.deviceType = deviceType;

		method = "GET";
		url = "/config/" + deviceType.getModelId();
	}

	/**
	 * A reply without fileName is neither unzipped nor reported through loadFinished.
	 */
	protected void onSuccess(JSONObject json) throws JSONException {
		if (!json.has("fileName")) {
			Log.e(TAG, "设备资源包下载异常，未返回文件名称.");
			return;
		}

		fileName = json.getString("fileName");
		Log.i(TAG, "设备资源文件" + deviceType.getFolder() + "下载成功，准备解压..." + Thread.currentThread().getName());
		DeviceLoadUtil.unZipConfig(deviceType, fileName);
	}
	
	@Override
	public void onProgress(int progress) {
		// Forwards the percentage straight to the DeviceType.
		deviceType.setPercent(progress);
	}
	
	protected void onFail() {
		Log.e(TAG, "设备资源文件" + deviceType.getFolder() + "下载失败，如果有旧的则使用旧的 - " + error);
		DeviceLoadUtil.loadFinished(deviceType,false);
	}

	@Override
	protected void onTimeout() {
		Log.e(TAG, "设备资源文件" + deviceType.getFolder() + "下载失败，如果有旧的则使用旧的 - " + error);
		DeviceLoadUtil.loadFinished(deviceType,false);
	}
}
