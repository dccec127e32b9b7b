/*
 * Posts the model ids of several device types to /config/md5 and passes the returned checksum
 * array to DeviceLoadUtil.compareMd5. Failures and malformed replies are only logged.
 */
package com.garrevan.view.request;

import com.garrevan.base.request.BaseRequest;
import com.garrevan.base.util.Log;
import com.garrevan.base.util.Util;
import com.garrevan.view.domain.DeviceType;
import com.garrevan.view.util.DeviceLoadUtil;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DeviceMd5Request extends BaseRequest {
	public static final String TAG = "a";
	
	/**
	 * Must hold at least one entry when getContent runs, because the trailing comma is removed by
	 * index.
	 */
	private ArrayList<DeviceType> deviceTypes = null;
	
	public DeviceMd5Request(ArrayList<DeviceType> deviceTypes) {
		this.deviceTypes = deviceTypes;
		
		method = "POST";
		url = "/config/md5";
	}

	@Override
	public String getContent() {
		if(deviceTypes == null){
			Log.e(TAG, "查询所有设备MD5值，数据异常");
			return null;
		}
		// Joins the ids with commas: ids 7 and 9 give "7,9" once deleteCharAt drops the last
		// comma, and that string is sent as the models field.
		StringBuilder builder = new StringBuilder();
		for(DeviceType deviceType : deviceTypes){
			builder.append(deviceType.getModelId());
			builder.append(",");
		}
		builder.deleteCharAt(builder.length() - 1);
		return Util.getJsonString(new String[] { "models" }, new Object[] { builder.toString() });
	}

	protected void onSuccess(JSONObject json) throws JSONException {
		if(!json.has("models")){
			Log.e(TAG, "请求多个设备MD5值返回结果异常.");
			return;
		}
		
		JSONArray models = json.getJSONArray("models");
		if(models == null || models.length() <= 0){
			Log.e(TAG, "请求多个设备MD5值返回结果异常.");
			return;
		}
		
		// compareMd5 runs only when exactly one entry comes back per requested type; a count
		// mismatch is logged and nothing is compared.
		if(models.length() != deviceTypes.size()){
			Log.e(TAG, "查询所有设备MD5请求与返回结果的MD5个数不同");
		}else{
			DeviceLoadUtil.compareMd5(deviceTypes, models);
		}
	}
	
	@Override
	protected void onFail() {
		Log.e(TAG, "请求所有设备Md5失败 - " + error);
	}

	@Override
	protected void onTimeout() {
		Log.e(TAG, "请求所有设备Md5失败 - " + error);
	}
}
