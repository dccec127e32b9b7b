/*
 * Holds a panel's display settings as strings, plus a lookup of DvidInfo entries by id. String
 * settings are filled by field name through reflection in setAttribute and read through getters;
 * entries are added one at a time with addDvid.
 */
package com.garrevan.view.domain;

import com.garrevan.base.util.Log;

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.Map;

//panel的配置信息
public class Config {

	private static final String TAG = Config.class.getSimpleName();

	private String gradientColors;// 背景渐变色

	private String bgColor;// 背景色

	private String help;// 帮助界面背景色

	private String logo;// logo图片

	private String guide;// 引导界面背景色

	private String name;// 设备名

	/**
	 * Defaults to the string "false" until set.
	 */
	private String keepGuide = "false";// 是否保留引导界面

	private Map<String, DvidInfo> dvids = null;

	/**
	 * Sets the declared field whose name equals key. A key with no such field, or a field that
	 * cannot take a String, is logged and skipped.
	 */
	public void setAttribute(String key, String value) {
		Field f;
		try {
			f = this.getClass().getDeclaredField(key);
			f.setAccessible(true);
			f.set(this, value);
		} catch (Exception e) {
			Log.e(TAG, key + " 没有找到对应的字段信息。");
		}
	}

	public String getGuide() {
		return guide;
	}

	public String getLogo() {
		return logo;
	}

	public String getHelp() {
		return help;
	}

	public String getKeepGuide() {
		return keepGuide;
	}

	public String getName() {
		return name;
	}

	public String getBgColor() {
		return bgColor;
	}

	public String getGradientColors() {
		return gradientColors;
	}

	public void setHelp(String help) {
		this.help = help;
	}

	/**
	 * The map is created on first add; an entry with an id already present replaces the earlier
	 * one.
	 */
	public void addDvid(DvidInfo d) {
		if (dvids == null) {
			dvids = new HashMap<String, DvidInfo>();
		}
		dvids.put(d.getDvid(), d);
	}

	/**
	 * Returns null before any entry has been added, as well as for unknown ids.
	 */
	public DvidInfo getDvid(String id) {
		if (dvids == null) {
			return null;
		}
		return dvids.get(id);
	}

}
