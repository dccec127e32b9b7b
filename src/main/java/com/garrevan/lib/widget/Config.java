/*
 * Holds app settings as strings, plus a map from dvid to DvidInfo. setAttribute assigns a declared
 * field by its name through reflection. A name with no matching field, or a field that cannot take
 * a String, is logged and ignored.
 */
package com.garrevan.lib.widget;

import com.garrevan.lib.action.DvidInfo;
import com.garrevan.lib.util.Log;

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.Map;

/**
 * 应用配置文件
 */
public class Config {
	private static final String TAG = Config.class.getSimpleName();
	private String logo;
	private String name;
	private String guide;
	private String help;
	/**
	 * Stays "false" until it is set.
	 */
	private String keepGuide = "false";
	private Map<String, DvidInfo> dvids = null;


	public void setAttribute(String name, String value) {
		try {
			Field filed = getClass().getDeclaredField(name);
			filed.setAccessible(true);
			filed.set(this, value);
		} catch (Exception e) {
			Log.e(TAG, name + " 没有找到对应的字段信息。");
		}
	}

	/**
	 * 获取UI引导图片
	 */
	public String getGuide() {
		return guide;
	}

	/**
	 * 获取应用图标
	 */
	public String getLogo() {
		return logo;
	}

	/**
	 * 帮助链接
	 */
	public String getHelp() {
		return help;
	}

	/**
	 * 每次是否都需要引导页面
	 */
	public String getKeepGuide() {
		return keepGuide;
	}

	/**
	 * 应用名称
	 */
	public String getName() {
		return name;
	}

	public void setHelp(String help) {
		this.help = help;
	}
	
	public void addDvid(DvidInfo dvidInfo) {
		// The map is created on the first addDvid. A later DvidInfo with the same dvid replaces
		// the earlier one, and getDvid returns null before anything is added.
		if (dvids == null) {
			dvids = new HashMap<String, DvidInfo>();
		}
		dvids.put(dvidInfo.getDvid(), dvidInfo);
	}
	
	public DvidInfo getDvid(String dvid) {
		return dvids == null ? null : dvids.get(dvid);
	}

}
