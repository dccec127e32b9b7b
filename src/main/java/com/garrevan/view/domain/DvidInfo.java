/*
 * Describes one dvid: its id, current value, level, target and the Condition and XmlContainer used
 * to update the panel. Fields can be set by name through reflection. updateValue stores a new
 * value and calls refresh, which passes container and condition to ActionUtil, choosing the notify
 * path or the plain action path by level.
 */
package com.garrevan.view.domain;

import com.garrevan.base.util.Log;
import com.garrevan.view.core.XmlContainer;
import com.garrevan.view.util.ActionUtil;

import java.lang.reflect.Field;

/**
 * 控制，view发送消息的时候，带上此信息，用来判断是否需要刷新界面，需要刷新的话，如何刷新
 */
public class DvidInfo {

	private static final String TAG = DvidInfo.class.getSimpleName();

	private String id;// 属性对应的dvid

	private String value;// 属性的值

	/**
	 * Defaults to "0", which selects the plain action path in refresh.
	 */
	private String level = "0";

	private String target;// 如果属性值变了，需要动态更新的view

	private Condition condition = null;

	private XmlContainer container;// 对应界面对应的dvid

	public DvidInfo() {
		super();
	}

	public DvidInfo(String id, String value) {
		super();
		this.id = id;
		this.value = value;
	}

	/**
	 * Same reflective lookup as Config.setAttribute: unknown or incompatible keys are logged and
	 * skipped.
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

	public void setCondition(Condition r) {
		this.condition = r;
	}

	public XmlContainer getXmlContainer() {
		return container;
	}

	public void setXmlContainer(XmlContainer vx) {
		this.container = vx;
	}

	public String getLevel() {
		return level;
	}

	public void setLevel(String level) {
		this.level = level;
	}

	public String getDvid() {
		return id;
	}

	public String getValue() {
		return value;
	}

	/**
	 * Unlike setValue, it also runs refresh at once.
	 */
	public void updateValue(String value) {
		this.value = value;
		refresh();
	}

	public void setValue(String value) {
		this.value = value;
	}

	public String getTarget() {
		return target;
	}

	/**
	 * Levels "levelNotify", "5" and "6" take the notify path, which also receives this object; any
	 * other level runs the plain action. Always returns true.
	 */
	public boolean refresh() {
		if ("levelNotify".equals(level) || "5".equals(level) || "6".equals(level)) {
			ActionUtil.performNotifyAction(container, this, condition);
		} else {
			ActionUtil.performAction(container, condition);
		}
		return true;
	}
}
