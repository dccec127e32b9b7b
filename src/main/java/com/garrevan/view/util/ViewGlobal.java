/*
 * Holds app-wide UI state in one shared instance: per-key variable maps for the main and preview
 * pages, the open dialogs, a cover view, and weather and air-quality data. Variables go through
 * addVar, getVar and clearVars, and each of them picks its map by the isMain flag. Weather JSON
 * and both request times are mirrored into CacheManager, so they can be read back once the
 * in-memory copy is gone; air-quality data itself is kept only in memory.
 */
package com.garrevan.view.util;

import android.app.Dialog;
import android.content.Context;
import android.view.View;

import com.garrevan.base.core.CloudDialog;
import com.garrevan.base.manager.CacheManager;
import com.garrevan.base.util.Log;
import com.garrevan.view.action.BaseAction;
import com.garrevan.view.action.VarAction;
import com.garrevan.view.binding.ViewCallback;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/** 全局变量 **/
public class ViewGlobal {
	private static ViewGlobal global;
	public static ViewCallback viewAction;
	public static Context currentPage; //当前显示的页面
	private CloudDialog dialog = null;
	
	/*程序弹出对话框*/
	private Dialog appDialog = null;
	
	/**缓存操作的变量**/
	private Map<String, Map<String, String>> mainVarMap = new HashMap<String, Map<String, String>>();
	/**
	 * Used when isMain is false; the outer key groups variables, and the inner map goes from
	 * variable name to value.
	 */
	private Map<String, Map<String, String>> previewVarMap = new HashMap<String, Map<String, String>>();
	private View coverView; //覆盖在整个页面上的view
	private JSONObject weatherInfo;
	private JSONArray airQualityInfo;
	
	private ViewGlobal() {}
	
	public static ViewGlobal instance() {
		// Created on the first call only, so every caller shares the same maps and dialog fields.
		if(global == null) {
			global = new ViewGlobal();
		}
		
		return global;
	}
	
	/****变量处理，isMain是否是主页变量****/
	
	/**缓存临时变量 **/
	public void addVar(String name, String value, String key, boolean isMain) {
		Map<String, Map<String, String>> map = isMain ? mainVarMap : previewVarMap;
		// The inner map is created the first time a key is used; writing a name that already
		// exists overwrites it, so the last value wins.
		Map<String, String> vars = map.get(key) == null ? new HashMap<String, String>() : map.get(key);
		vars.put(name, value);
		map.put(key, vars);
	}
	
	/**通过名字获取临时变量 **/
	public String getVar(String name, String key, boolean isMain) {
		Map<String, Map<String, String>> map = isMain ? mainVarMap : previewVarMap;
		Map<String, String> vars = map.get(key);
		if(vars != null) {			
			return vars.get(name);
		}
		
		return null;
	}
	
	/**清除变量 **/
	public void clearVars(List<BaseAction> actions, String key, boolean isMain) {
		Map<String, Map<String, String>> map = isMain ? mainVarMap : previewVarMap;
		
		if(actions==null){
			return;
		}
		
		Map<String, String> vars = map.get(key);
		for(BaseAction action : actions) {
			if(!(action instanceof VarAction)) {
				continue;
			}
			
			if(vars == null) {
				return;
			}
			String name = action.getName();
			vars.remove(name);
		}
		
		// After the named variables are removed, the whole entry for the key is dropped too, so
		// later getVar calls on this key return null for every name.
		if(map.get(key) != null) {			
			map.remove(key);
		}
	}
	
	/****变量处理****/
	/**获取coverView **/
	public View getCoverView() {
		return coverView;
	}
	
	/**设置coverView **/
	public void setCoverView(View coverView) {
		this.coverView = coverView;
	}
	/**获取dialog **/
	public CloudDialog getDialog() {
		return dialog;
	}
	
	/**设置dialog **/
	public void setDialog(CloudDialog dialog) {
		this.dialog = dialog;
	}
	
	public void closeDialog() {
		if(dialog == null) {
			return;
		}
		
		dialog.dismiss();
		// Cleared after dismissing so a second closeDialog call returns early.
		dialog = null;
	}
	
	public void closeAppDialog() {
		if(appDialog == null) {
			return;
		}
		
		appDialog.cancel();
		appDialog = null;
	}
	
	public void setAppDialog(Dialog dialog) {
		this.appDialog = dialog;
	}

	/**获取天气信息 **/
	public JSONObject getWeatherInfo() {
		if(weatherInfo == null) {
			// Parsed from the cached "weather" string on first read; if it is absent or does not
			// parse, null is returned and the load is tried again on the next call.
			String w = CacheManager.getString("weather", null);
			if(w != null) {
				try {
					weatherInfo = new JSONObject(w);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
		
		return weatherInfo;
	}
	
	/**设置天气信息 **/
	public void setWeatherInfo(JSONObject weatherInfo, long reqTime) {
		if(weatherInfo == null) {
			Log.e("ViewGlobal","天气信息为null，不能缓存");
			return;
		}
		
		this.weatherInfo = weatherInfo;
		CacheManager.addCache(new String[]{"weather", "weather_req_time"}, new String[]{weatherInfo.toString(), String.valueOf(reqTime)});
	}
	
	/**获取空气质量 **/
	public JSONArray getAirQualityInfo() {
		return airQualityInfo;
	}
	
	/**设置空气质量 **/
	public void setAirQualityInfo(JSONArray airQualityInfo) {
		this.airQualityInfo = airQualityInfo;
	}
	
	/**天气请求时间 **/
	public long getWeatherReqTime() {
		try {
			// Read as a string first, which gives 0 when nothing is cached; if the string does not
			// parse as a number, getLong is used instead.
			return Long.valueOf(CacheManager.getString("weather_req_time", "0"));
		} catch (Exception e) {
			return CacheManager.getLong("weather_req_time");
		}
	}
	
	/**天气请求时间 **/
	public void setWeatherReqTime(long weatherReqTime) {
		CacheManager.addCache(new String[]{"weather_req_time"}, new String[]{String.valueOf(weatherReqTime)});
	}
	
	/**空气质量请求时间 **/
	public long getAirQualityReqTime() {
		return CacheManager.getLong("air_quality_req_time");
	}
	
	/**空气质量请求时间 **/
	public void setAirQualityReqTime(long airQualityReqTime) {
		// Stored as a Long, matching the getLong read in getAirQualityReqTime.
		CacheManager.addCache(new String[]{"air_quality_req_time"}, new Long[]{airQualityReqTime});
	}

}
