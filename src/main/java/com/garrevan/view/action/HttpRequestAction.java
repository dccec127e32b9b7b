/*
 * Sends an HTTP request on a background thread, stores the JSON response and a result string, then
 * fires the callback condition through ActionUtil. perform resets the clear flag and appends the
 * resolved url to Server.httpServer_V20. requestData checks the network first and retries timeouts
 * for up to three attempts. Request parameters come from makeIRJsonParam for 16A socket devices
 * when needTransfer is "true", and from makeJsonParam otherwise. The IR builder can swap the
 * dvid/value pair for a third-party IR command, which getOptCodeStr builds from the device's mode
 * and temperature. clear() makes a running request drop its result; getValue and getData expose
 * the outcome.
 */
package com.garrevan.view.action;

import android.content.Context;
import android.text.TextUtils;

import com.garrevan.base.define.Constant;
import com.garrevan.base.define.Constant.IR_KTB_AID;
import com.garrevan.base.define.Constant.IR_KTB_AID_VALUE;
import com.garrevan.base.define.Server;
import com.garrevan.base.domain.Device;
import com.garrevan.base.request.HttpBlockRequest;
import com.garrevan.base.util.HttpHelper;
import com.garrevan.base.util.IRDeviceGlobal;
import com.garrevan.base.util.IRDeviceGlobal.IR_YAOKAN_KEY_VERSION_1;
import com.garrevan.base.util.Log;
import com.garrevan.base.util.NetworkUtil;
import com.garrevan.base.util.Util;
import com.garrevan.view.R;
import com.garrevan.view.binding.DataProvider;
import com.garrevan.view.core.XmlContainer;
import com.garrevan.view.domain.Condition;
import com.garrevan.view.util.ActionUtil;
import com.garrevan.view.util.ViewUtil;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HttpRequestAction extends BaseAction implements DataProvider {
	private static final String TAG = "HttpRequestAction";
	private String url;
	private String method = "post";
	private String params;
	private String values;

	private Condition callbackCondition;
	private JSONObject data;
	
	private boolean clearFlag = false;
	
	/**
	 * 16A插座IR设备是否按IR方式组装http参数
	 * 默认true
	 */
	private String needTransfer = "true";
	
	public void setCallbackCondition(Condition callbackCondition) {
		this.callbackCondition = callbackCondition;
	}

	@Override
	public boolean perform(final XmlContainer container, Context context,
			final Object... args) {
		// Reset so that a request started after an earlier clear() is not discarded.
		clearFlag = false;
 		// Returns true at once because the outcome arrives later through the callback condition,
 		// not through this return value.
 		requestData(container, context, Server.httpServer_V20 + getRealValue(container, url, "0", "down", args), args);
 		return true;
	}

	private void requestData(final XmlContainer container, Context context, final String url, final Object... args) {
		// With no network, no thread is started: value becomes the tip text and the callback runs
		// on the calling thread.
		if (!NetworkUtil.isNetworkAvailable(context)) {
			this.value = Util.getString(R.string.tip_network_unavailable);
			Log.i(TAG, "Request data fail:" + this.value);
			ActionUtil.performAction(container, callbackCondition, this.name);
			return;
		}
		// The request runs off the calling thread; results are read right after sendRequest
		// returns, so the callback runs on this worker thread.
		Thread requestThread = new Thread() {

			@Override
			public void run() {
				// If clear() ran before the thread started, nothing is sent and no callback fires.
				if(clearFlag){
					return;
				}
				request(1);
			}

			//timeOutNum 超时次数
			private void request(int timeOutNum) {
				// The method and parameters are resolved again on every attempt, so a retry uses
				// the current values.
				String httpMethod = getRealValue(container, method, "0", "down", args);
				Log.i(TAG, "url： " + url + " method: " + httpMethod);
				String param = null;
				if(ViewUtil.is16ASocketType(container.getDevice()) && needTransfer.equals("true")) {
					 param = makeIRJsonParam(container, args);
				}else{
					 param = makeJsonParam(container, args);
				}
				HttpBlockRequest request = new HttpBlockRequest(url, httpMethod, param);
				HttpHelper.sendRequest(request);
				// Checked after the response arrives, so a clear() during the request discards
				// both data and callback.
				if(clearFlag){
					return;
				}
				// Assigned before the status check, so getData also exposes the body of a failed
				// response.
				data = request.getData();
				if (request.isSuccess()) {
					value = "1";
					Log.i(TAG, "Request data ok");
					ActionUtil.performAction(container, callbackCondition, name);
				} else if (request.isTimeout()) {
					Log.e(TAG, "Request data error, try again:" + timeOutNum);
					timeOutNum ++;
					if (timeOutNum <= 3) {// 最多请求3次
						request(timeOutNum);
					} else {
						value = Util.getString(R.string.tip_server_unconnect);
						Log.i(TAG, "Request data fail:" + value);
						ActionUtil.performAction(container, callbackCondition, name);
					}
				} else {
					// Any other failure passes the request's error text to the callback as value.
					value = request.getError();
					Log.i(TAG, "Request data fail:" + value);
					ActionUtil.performAction(container, callbackCondition, name);
				}
			}
		};
		requestThread.start();
	}

	
	/**
	 * Pairs comma-separated names in params with resolved values and returns null if either is
	 * unset. For example, names "a,b,c" and values "1,2" give {"a":"1","b":"2","c":""}. Names
	 * "a,b,c,d" with value "1" give {"a":"1","b":""}, since only the first unmatched name gets an
	 * empty string. More values than names gives "{}".
	 */
	private String makeJsonParam(XmlContainer container, Object... args) {
		if (params == null || values == null) {
			return null;
		}
		String jsonParam = getRealValue(container, values, "0", "down", args);
		String[] split = params.split(",");
		JSONObject jsonObject = new JSONObject();
		try {
			// A '#' means the value carries JSON with '#' for '{' and '$' for '}': "#\"k\":1$"
			// becomes {"k":1}, stored under the first name. Text that doesn't parse is stored as a
			// plain string.
			if (jsonParam.contains("#")) {// json格式交换
				jsonParam = jsonParam.replace("#", "{")
						.replace("$", "}");
				Object jsonObj = isJson(jsonParam);
				if (jsonObj == null) {
					jsonObject.put(split[0], jsonParam);
				} else {
					jsonObject.put(split[0], jsonObj);
				}
			} else {
				String values[] = jsonParam.split(",");
				if (split.length < values.length) {
					return jsonObject.toString();
				}
				for (int i = 0; i < values.length; i++) {
					jsonObject.put(split[i], values[i]);
				}
				if (split.length > values.length) {
					jsonObject.put(split[values.length], "");
				}
			}
		} catch (JSONException e) {
			Log.e(TAG, "xml中http参数解析异常，请检查");
			e.printStackTrace();
		}
		return jsonObject.toString();
	}
	
	/**
	 * 组装IR设备http参数
	 */
	private String  makeIRJsonParam(XmlContainer container, Object... args) {
		// Same pairing as makeJsonParam, but when needConvertCode holds, the dvid and value pairs
		// are replaced by a third-party command. If more values than names are given, the result
		// is "{}". If conversion fails, the result is null.
		if (params == null || values == null) {
			return null;
		}
		String jsonParam = getRealValue(container, values, "0", "down", args);
		String[] split = params.split(",");
		String[] values = jsonParam.split(",");
		JSONObject jsonObject = new JSONObject();
		try {
			if (split.length >= values.length) {
				String dvidValue = null;
				String dataValue = null;
				boolean needConvertCode = needConvertCode(container.getDevice());
				for (int i = 0; i < values.length; i++) {
					// Both fields are held back here. If only one of them is present, neither is
					// written, because the check below needs both.
					if(needConvertCode && ("dvid".equals(split[i]) || "value".equals(split[i]))) {
						if("dvid".equals(split[i])) {
							dvidValue = values[i];
						} else if("value".equals(split[i])) {
							dataValue = values[i];
						}
						continue;
					} else {
						jsonObject.put(split[i], values[i]);
					}
				}
				
				if(dvidValue != null && dataValue != null) {
					String optCodeStr = getOptCodeStr(container.getDevice(), dvidValue, dataValue);
					// A null return means the request is sent with no parameters.
					if(optCodeStr == null) {
						return null;
					}
					//转换第三方ID dvid
					jsonObject.put("dvid", Constant.IR_KTB_AID.SEND_THIRD_OPT_CODE.getAid());
					//jsonStr 格式转换
					jsonObject.put("value", Util.convertJsonStrToMoudleType(optCodeStr));
				} 
				
				// As in makeJsonParam, only the first unmatched name gets an empty string.
				if (split.length > values.length) {
					jsonObject.put(split[values.length], "");
				}
			}
		} catch (Exception e) {
			Log.e(TAG, "xml中IR http参数解析异常，请检查");
			e.printStackTrace();
		}
		return jsonObject.toString();
	}
	
	/**
	 * Returns a JSONArray or JSONObject chosen by the first character. Returns null for any other
	 * start or on a parse error.
	 */
	private Object isJson(String str) {
		if (str == null) {
			return null;
		}
		Object result = null;
		try {
			if (str.startsWith("[")) {
				result = new JSONArray(str);
			} else if (str.startsWith("{")) {
				result = new JSONObject(str);
			}			
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return result;
	}
	
	@Override
	public String getValue() {
		// "0" until some result has been set.
		if (value == null) {
			return "0";
		}
		return value;
	}

	@Override
	public JSONObject getData() {
		// Unwraps a non-empty "data" object; otherwise returns the whole response, or null before
		// any response.
		if (data != null) {
			if (data.has("data")) {
				JSONObject innerData = data.optJSONObject("data");
				if (innerData != null && innerData.length() > 0) {
					return innerData;
				}
			}
		}
		return data;
	}

	@Override
	public void clear() {
		// Does not abort a request in flight; its result is only ignored when it returns.
		clearFlag = true;
	}

	public void removeData() {
	}
	
	/**
	 * 是否需要IR 设备的第三方指令转换
	 */
	private boolean needConvertCode(Device device) {
		// True only for a 16A socket whose status "as" holds the self-id equal to its none value
		// and a third id that differs from its none value.
		boolean flag = false;
		//只针对16A智能插座IR设备
		if(ViewUtil.is16ASocketType(device)) {
			//自有ID为none且第三方ID不为none时需要转换第三方指令
			JSONObject statusJson = device.getStatus();
			if(statusJson != null) {
				JSONObject asJson = statusJson.optJSONObject("as");
				if(asJson != null) {
					String currentSelfId = asJson.optString(IR_KTB_AID.CURRENT_SELF_ID.getAid(), "");
					String currentThirdId = asJson.optString(IR_KTB_AID.CURRENT_THIRD_ID.getAid(), "");
					if(currentSelfId.equals(IR_KTB_AID_VALUE.CURRENT_SELF_ID_NONE.getValue()) && !currentThirdId.equals(IR_KTB_AID_VALUE.CURRENT_THIRD_ID_NONE.getValue())) {
						flag = true;
					} 
				}
			}
		}
		return flag;
	}
	
	/**
	 * 指令转换第三方指令
	 * @param device 
	 * @param aid 操作的aid
	 * @param aidValue  aid 对应的值
	 * @return  指令内容(JSONObject)转成String
	 */
	private String getOptCodeStr(Device device, String aid, String aidValue) {
		// Builds a key from the operated aid and the device's current mode and temperature, then
		// looks it up in the IR library's rc_command. Switch-on uses the current mode's key, with
		// the temperature appended for cold and hot. Switch-off uses the OFF key. A mode change
		// uses the new mode's key, with the temperature for cold and hot. A temperature change
		// uses the cold or hot key plus the new value, e.g. the AR key plus "26". Returns null for
		// any unsupported case.
		String optCodeResultStr = null;
		if(device == null || aid == null || aidValue == null) {
			return optCodeResultStr;
		}
		
		JSONObject irLibJson = IRDeviceGlobal.getIRLib(device);
		if(irLibJson == null) {
			return optCodeResultStr;
		}
		
		JSONObject rc_commandJson = irLibJson.optJSONObject("rc_command");
		JSONObject statusJson = device.getStatus();
		String currentTemp = null; // 设备当前的温度
		String currentMode = null;  //设备当前的模式
		if(statusJson != null) {
			JSONObject asJson = statusJson.optJSONObject("as");
			if(asJson != null) {
				currentTemp = asJson.optString(IR_KTB_AID.CURRENT_TEMP.getAid(), "");
				currentMode = asJson.optString(IR_KTB_AID.MODE.getAid(), "");
			}
		}
		Log.i(TAG, "getOptCodeStr currentTemp,currentMode:" + currentTemp + "," + currentMode);
		// Both values are required even for switch-off, which doesn't use them.
		if(TextUtils.isEmpty(currentTemp) || TextUtils.isEmpty(currentMode)) {
			return optCodeResultStr;
		}
	
		//key值 转发的指令
		String key = null;
		//按钮操作
		if(aid.equals(IR_KTB_AID.SWITCH.getAid())) {
			//开关 开
			if(aidValue.equals(IR_KTB_AID_VALUE.SWITCH_ON.getValue())) {
				if(currentMode.equals(IR_KTB_AID_VALUE.MODE_COLD.getValue())) {
					key = IR_YAOKAN_KEY_VERSION_1.AR.getKey() + currentTemp;
				}else if(currentMode.equals(IR_KTB_AID_VALUE.MODE_HOT.getValue())) {
					key = IR_YAOKAN_KEY_VERSION_1.AH.getKey() + currentTemp;
				}else if(currentMode.equals(IR_KTB_AID_VALUE.MODE_AUTO.getValue())) {
					key = IR_YAOKAN_KEY_VERSION_1.AA.getKey();
				}else if(currentMode.equals(IR_KTB_AID_VALUE.MODE_BLAST.getValue())) {
					key = IR_YAOKAN_KEY_VERSION_1.AW.getKey();
				}else if(currentMode.equals(IR_KTB_AID_VALUE.MODE_DEHUMIDIFICATION.getValue())) {
					key = IR_YAOKAN_KEY_VERSION_1.AD.getKey();
				} else {
					Log.e(TAG, "getOptCodeStr 模式暂不支持 aid,value:" + aid + "," + aidValue);
				}
				
			}else if(aidValue.equals(IR_KTB_AID_VALUE.SWITCH_OFF.getValue())) {
				//开关 关
				key = IR_YAOKAN_KEY_VERSION_1.OFF.getKey();
			}
		}else if(aid.equals(IR_KTB_AID.MODE.getAid())) {
			//模式  
			boolean needTemp = false;
			if(aidValue.equals(IR_KTB_AID_VALUE.MODE_COLD.getValue())) {
				key = IR_YAOKAN_KEY_VERSION_1.AR.getKey();
				needTemp = true;
			}else if(aidValue.equals(IR_KTB_AID_VALUE.MODE_HOT.getValue())) {
				key = IR_YAOKAN_KEY_VERSION_1.AH.getKey();
				needTemp = true;
			}else if(aidValue.equals(IR_KTB_AID_VALUE.MODE_AUTO.getValue())) {
				key = IR_YAOKAN_KEY_VERSION_1.AA.getKey();
			}else if(aidValue.equals(IR_KTB_AID_VALUE.MODE_BLAST.getValue())) {
				key = IR_YAOKAN_KEY_VERSION_1.AW.getKey();
			}else if(aidValue.equals(IR_KTB_AID_VALUE.MODE_DEHUMIDIFICATION.getValue())) {
				key = IR_YAOKAN_KEY_VERSION_1.AD.getKey();
			} else {
				Log.e(TAG, "getOptCodeStr 模式暂不支持 aid,value:" + aid + "," + aidValue);
			}
			if(key != null && needTemp) {
				key += currentTemp;
			}
		}else if(aid.equals(IR_KTB_AID.CURRENT_TEMP.getAid())) {
			//温度 
			if(currentMode.equals(IR_KTB_AID_VALUE.MODE_COLD.getValue())) {
				key = IR_YAOKAN_KEY_VERSION_1.AR.getKey();
			}else if(currentMode.equals(IR_KTB_AID_VALUE.MODE_HOT.getValue())) {
				key = IR_YAOKAN_KEY_VERSION_1.AH.getKey();
			}else{
				Log.e(TAG, "getOptCodeStr 模式暂不支持 aid,value:" + aid + "," + aidValue);
			}
			if(key != null) {
				key += aidValue;
			}
		}
		//获取转发的自定义指令
		JSONObject optCode = null;
		// A missing rc_command or an unknown key leaves the result null.
		if(key != null && rc_commandJson != null) {
			optCode = rc_commandJson.optJSONObject(key);
			if(optCode != null) {
				try {
					//获取发送第三方指令
					JSONObject resultJson = new JSONObject();
					// zip and "v" (renamed version) default to 1. rc_command keeps only the chosen
					// key, and "as" echoes the original aid and value.
					resultJson.put("zip", irLibJson.optInt("zip", 1));
					resultJson.put("version", irLibJson.optInt("v", 1));
					
					JSONObject rc_commandJson_new = new JSONObject();
					rc_commandJson_new.put(key, optCode);
					resultJson.put("rc_command", rc_commandJson_new);
					
					JSONObject as_new = new JSONObject();
					as_new.put(aid, aidValue);
					
					resultJson.put("as", as_new);
					
					optCodeResultStr = resultJson.toString();
				} catch (JSONException e) {
					Log.e(TAG, "JSONException:" + e.getMessage());
				}
			}
		}
		
		return optCodeResultStr;
	}
}
