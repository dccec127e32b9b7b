/*
 * Fills a device's weather info either from a cached JSON object or, when that cache is missing or
 * stale, from a weather API queried by the client's IP. perform reads the cache from ViewGlobal
 * and either applies it at once or starts a worker thread that resolves the IP, calls reqWeather,
 * applies the result and caches it. In every case where a device is present, the callback
 * Condition is then run through ActionUtil. getWeather is a separate static refresh that only
 * updates the cache and posts message 10041. clear() sets a flag that the worker reads so it can
 * stop early.
 */
package com.garrevan.view.action;

import android.content.Context;
import android.text.TextUtils;

import com.garrevan.base.core.BaseHandler;
import com.garrevan.base.define.AppConfig;
import com.garrevan.base.domain.Device;
import com.garrevan.base.request.HttpBlockRequest;
import com.garrevan.base.util.HttpHelper;
import com.garrevan.base.util.Log;
import com.garrevan.base.util.NetworkUtil;
import com.garrevan.base.util.Util;
import com.garrevan.view.R;
import com.garrevan.view.core.XmlContainer;
import com.garrevan.view.domain.Condition;
import com.garrevan.view.util.ActionUtil;
import com.garrevan.view.util.ViewGlobal;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class WeatherAction extends BaseAction {
	private static final String TAG = WeatherAction.class.getSimpleName();
	
	/**
	 * Handed to ActionUtil.performAction after each outcome (cached, fetched or failed); it stays
	 * null until setCallback is called.
	 */
	private Condition callback;
	/**
	 * Set only by clear() and never reset; the worker checks it before and after the IP lookup and
	 * returns without requesting or running the callback once it is true.
	 */
	private boolean flag = false;
	private Device device;
	
	/**
	 * Kept so the worker thread can load the failure string resource.
	 */
	private Context mContext;

	@Override
	public boolean perform(XmlContainer container, Context context, Object... params) {
		// Without a device there is nothing to update, so perform returns false and runs no
		// callback.
		device = container.getDevice();
		if (device == null) {
			return false;
		}
		this.mContext = context;
		
		JSONObject jsonObject = ViewGlobal.instance().getWeatherInfo();
		// If reading the timestamp throws, it stays 0, so the age check below sees a huge age and
		// forces a refresh.
		long timeCache = 0;
		try {
			timeCache = ViewGlobal.instance().getWeatherReqTime();
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Refreshes when nothing is cached or the cache is more than 3600000 ms (one hour) old;
		// unlike getWeather, this threshold is fixed rather than AppConfig.sWeatherUpdateTime.
		if (jsonObject == null || System.currentTimeMillis() - timeCache > 3600000) {
			new Thread() {
				public void run() {
					if (flag) {
						return;
					}
					// Makes up to three attempts to get the IP, stopping at the first non-null
					// result.
					String clientIp = Util.getClientIp();
					if (clientIp == null) {
						clientIp = Util.getClientIp();
						if (clientIp == null) {
							clientIp = Util.getClientIp();
						}
					}
					if (flag) {
						return;
					}
					JSONObject json = null;
					if (clientIp != null) {
						 json  = reqWeather(clientIp);
						 if(json  != null) {
							 // value becomes "1" before performAction is called; both failure
							 // branches set it to the req_weather_fail string instead.
							 value = "1";
							 try {
								ActionUtil.changeWeatherInfo(container.getDevice() ,json);
							} catch (JSONException e) {
								e.printStackTrace();
							}
							 ActionUtil.performAction(container, callback, WeatherAction.this.getName()); 
							 // The cache and its timestamp are written only after the callback has
							 // run and only for a non-null result, so a failed fetch leaves the
							 // old cache for the next perform to retry.
							 ViewGlobal.instance().setWeatherInfo(json, System.currentTimeMillis());
						 } else {
							 value = mContext.getString(R.string.req_weather_fail);
							 ActionUtil.performAction(container, callback, WeatherAction.this.getName());
						 }
					} else {
						value = mContext.getString(R.string.req_weather_fail);
						ActionUtil.performAction(container, callback, WeatherAction.this.getName()); 
					}
				};
			}.start();
		} else {
			// The cached path runs synchronously on the caller's thread.
			value = "1";
			Log.i(TAG, "天气不需要更新，使用缓存中天气信息");
			try {
				ActionUtil.changeWeatherInfo(container.getDevice() ,jsonObject);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			ActionUtil.performAction(container, callback, getName()); 
		}
		// perform returns false on every path, including after a background fetch has started.
		return false;
	}
	
	/**
	 * Returns showapi_res_body only when showapi_res_code is "0" and the body exists. It returns
	 * null when the app code is unset, the reply is null or carries another code, or encoding
	 * fails. The IP is sent with five flags, all "0".
	 */
	private static JSONObject reqWeather(String ip) {
		JSONObject result = null;
		if(AppConfig.ALI_WEATHER_APPCODE == null) {
			Log.e(TAG, "阿里天气APPCODE未配置，天气无法使用！");
			return null;
		}
		Map<String, String> headers = new HashMap<String, String>();
    	// The credential goes in the Authorization header as "APPCODE " followed by the code.
    	headers.put("Authorization", "APPCODE " + AppConfig.ALI_WEATHER_APPCODE);
    	Map<String, String> params = new HashMap<String, String>();
    	params.put("ip", ip);
    	params.put("need3HourForcast", "0");
    	params.put("needAlarm", "0");
    	params.put("needHourData", "0");
    	params.put("needIndex", "0");
    	params.put("needMoreDay", "0");
    	
    	try {
			String url = buildUrl("https://ali-weather.showapi.com", "/ip-to-weather", params);
			HttpBlockRequest request = new HttpBlockRequest(url, "GET");
			request.setNeedLogin(false);
			HttpHelper.sendRequest(request, headers);
			JSONObject data = request.getData();
			
			if(data != null && data.optString("showapi_res_code").equals("0") ) {
				if(data.has("showapi_res_body")) {
					result = data.optJSONObject("showapi_res_body");
				}
			}else {
				Log.e(TAG, "天气接口异常");
			}
			Log.i(TAG, "请求天气接口返回结果："+(data == null ? "" : data.toString()));
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		return result;
    }
	
	  private static String buildUrl(String host, String path, Map<String, String> querys) throws UnsupportedEncodingException {
	        StringBuilder sbUrl = new StringBuilder();
	        sbUrl.append(host);
	        if (!TextUtils.isEmpty(path)) {
	            sbUrl.append(path);
	        }
	        if (null != querys) {
	            StringBuilder sbQuery = new StringBuilder();
	            for (Map.Entry<String, String> query : querys.entrySet()) {
	                if (0 < sbQuery.length()) {
	                    sbQuery.append("&");
	                }
	                if (TextUtils.isEmpty(query.getKey()) && !TextUtils.isEmpty(query.getValue())) {
	                    sbQuery.append(query.getValue());
	                }
	                if (!TextUtils.isEmpty(query.getKey())) {
	                    sbQuery.append(query.getKey());
	                    if (!TextUtils.isEmpty(query.getValue())) {
	                        sbQuery.append("=");
	                        sbQuery.append(URLEncoder.encode(query.getValue(), "utf-8"));
	                    }
	                }
	            }
	            if (0 < sbQuery.length()) {
	                sbUrl.append("?").append(sbQuery);
	            }
	        }

	        return sbUrl.toString();
	    }

	public Condition getCallback() {
		return callback;
	}

	public void setCallback(Condition callback) {
		this.callback = callback;
	}

	@Override
	public void clear() {
		// Only marks the action cancelled; a request already sent still completes.
		flag = true;
	}
	
	/**
	 * 获取天气接口
	 * @param context
	 */
	public static void getWeather(final Context context) {
		// Without a network the cache is left untouched and no message is sent.
		if(!NetworkUtil.isNetworkAvailable(context)) {
			return;
		}
		JSONObject jsonObject = ViewGlobal.instance().getWeatherInfo();
		long timeCache = 0;
		try {
			timeCache = ViewGlobal.instance().getWeatherReqTime();
		} catch (Exception e) {
			e.printStackTrace();
		}
		// The cache counts as fresh for up to AppConfig.sWeatherUpdateTime ms, and in that case
		// nothing is requested.
		if(jsonObject != null && System.currentTimeMillis() - timeCache <= AppConfig.sWeatherUpdateTime) {
			Log.e(TAG, "天气不需要更新，使用缓存中天气信息");
		}else {
			new Thread() {
				public void run() {
					String clientIp = Util.getClientIp();
					if(clientIp == null) {
						clientIp = Util.getClientIp();
						if(clientIp == null) {
							clientIp = Util.getClientIp();
						}
					}
					JSONObject json = null;
					// The cache is written and 10041 posted only when an IP is found. The result
					// is stored even if reqWeather returned null, and a null cache makes the next
					// check fetch again.
					if(clientIp != null) {
						json = reqWeather(clientIp);
						ViewGlobal.instance().setWeatherInfo(json, System.currentTimeMillis());
						BaseHandler.sendMsg(10041);
					}
				};
			}.start();
		}
	}
}
