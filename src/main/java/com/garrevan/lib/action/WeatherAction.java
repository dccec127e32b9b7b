/*
 * Gets weather for the client's IP address, caches it in Global for an hour, writes it into the
 * container's device and then performs the callback condition. perform either reuses the cache or
 * starts a worker thread that resolves the IP and calls reqWeather, whose callbacks set value and
 * refresh the cache. clear sets flag, so a pending worker or response returns before acting.
 */
package com.garrevan.lib.action;

import android.content.Context;
import android.os.Looper;

import com.thinkland.sdk.android.DataCallBack;
import com.thinkland.sdk.android.JuheData;
import com.thinkland.sdk.android.Parameters;
import com.garrevan.lib.R;
import com.garrevan.lib.domain.Device;
import com.garrevan.lib.service.DeviceManager;
import com.garrevan.lib.service.XmlContainer;
import com.garrevan.lib.util.ActionUtil;
import com.garrevan.lib.util.Global;
import com.garrevan.lib.util.Log;
import com.garrevan.lib.util.Util;

import org.json.JSONException;
import org.json.JSONObject;

public class WeatherAction extends BaseAction {
	
	private static final String TAG = WeatherAction.class.getSimpleName();

	private boolean flag = false; // 暂停action的标志位
	
	private XmlContainer mContainer;
	
	private Device device;

	private Context mContext;
	
	/**
	 * Run through ActionUtil.performAction once weather is applied or the IP lookup fails.
	 */
	private Condition callback;

	@Override
	public boolean perform(XmlContainer container, Context context, Object... args) {
		// A virtual device is tried when no real device exists; with neither, nothing is
		// requested.
		device = DeviceManager.instance().getDevice(container.getDeviceId());
		if (device == null) {
			device = DeviceManager.instance().getVirtualDevice(container.getDeviceId());
			if (device == null) {
				return false;
			}
		}
		mContext = context;
		mContainer = container;
		JSONObject json = Global.instance().getWeatherInfo();
		long lastReqTime = Global.instance().getWeatherReqTime();
		// 这里控制一下，是否需要重新获取信息
		// 判断标准：当前time减去要求的time
		if (json == null || System.currentTimeMillis() - lastReqTime > 3600 * 1000) {
			new Thread() {
				@Override
				public void run() {
					if (flag) return;
					String ip = Util.getClientIp();
					// The IP lookup is tried up to three times.
					if (ip == null) {
						ip = Util.getClientIp();
						if (ip == null) {
							ip = Util.getClientIp();
						}
					}
					if (flag) return;
					if (ip != null) {
						// The worker gets its own Looper so the asynchronous request's callbacks
						// have a loop to run on; Looper.loop() blocks until onFinish quits it.
						Looper.prepare();
						reqWeather(ip);
						Looper.loop();
					} else {
						// With no IP, the failure text is set and the callback still runs.
						value = mContext.getString(R.string.req_weather_fail);
						ActionUtil.performAction(container, callback, getName());
					}
				}
			}.start();
		} else {
			value = "1";
			Log.i(TAG, "天气不需要更新，使用缓存中天气信息");
			try {
				ActionUtil.changeWeatherInfo(device, json);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			ActionUtil.performAction(container, callback, getName());
		}
		// Returns false on every path; results arrive later through callback.
		return false;
	}
	
	private void reqWeather(String ip) {
		Parameters params = new Parameters();
		params.add("ip", ip);
		params.add("format", 2);
		JuheData.executeWithAPI(mContext, 39, "http://v.juhe.cn/weather/ip", "get", params, new DataCallBack() {
			@Override
			public void onSuccess(int statusCode, String responseString) {
				if (flag) return;
				if (statusCode == 200) {
					Log.i(TAG, "weather=" + responseString);// 显示输出
					try {
						JSONObject json = new JSONObject(responseString);
						// Only a 200 status with error_code 0 updates the cache and device and
						// runs the callback. Other replies fall through to the failure text
						// without running it.
						if (json.getInt("error_code") == 0) {
							value = "1";
							JSONObject weather = json.getJSONObject("result");
							
							Global.instance().setWeatherReqTime(System.currentTimeMillis());
							Global.instance().setWeatherInfo(weather);
							
							ActionUtil.changeWeatherInfo(device, weather);
							ActionUtil.performAction(mContainer, callback, getName());
							return;
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				value = mContext.getString(R.string.req_weather_fail);
			}

			@Override
			public void onFinish() {
				Log.i(TAG, "request weather finish");// 显示输出
				// Quitting this looper lets Looper.loop() in the worker return, so the thread can
				// end.
				Looper.myLooper().quit();
			}

			@Override
			public void onFailure(int statusCode, String responseString, Throwable throwable) {
				// Keeps the status code in value; the callback is not run here.
				value = String.valueOf(statusCode);
				Log.e(TAG, "request weather fail, statusCode=" + statusCode + " responseString=" + responseString);
			}
		});
	}

	public Condition getCallback() {
		return callback;
	}

	public void setCallback(Condition callback) {
		this.callback = callback;
	}

	@Override
	public void clear() {
		// Only raises the flag; a request already sent is not cancelled.
		flag = true;
	}

}
