/*
 * Holds one dvid's id, current value, update level, owning XML container and the <set> condition,
 * and refreshes by running that condition through ActionUtil. Fields are filled either by the
 * two-argument constructor or by name through setAttribute, and the container and condition by
 * their setters. updateValue stores a new value and refreshes at once, while setValue only stores
 * it. Levels "3" to "7" take the notify path, which also passes this object along; any other
 * level, including the default "0", takes the plain path.
 */
package com.garrevan.lib.action;

import com.garrevan.lib.service.XmlContainer;
import com.garrevan.lib.util.ActionUtil;
import com.garrevan.lib.util.Log;

import java.lang.reflect.Field;

/**
 * @Title: DvidInfo.java
 * @Description: dvid信息，用于中介者模式中接收事件，存取所需的dvid值
 */
public class DvidInfo {
	private static final String TAG = DvidInfo.class.getSimpleName();
	
	/** 更新级别，"3"~"7" 时按通知方式刷新，其余按普通方式刷新 */
	private String level = "0";
	
	/** 所属的xml容器 */
	private XmlContainer container;
	/** <set>容器条件 */
	private Condition condition = null;
	/** 此dvid对应的DeviceInfo的值 */
	private String value;
	/** 此dvid */
	private String id;
	/** 此dvid对应的target控件 */
	private String target;
	

	public DvidInfo() {
		
	}
	
	public DvidInfo(String id, String value) {
		this.id = id;
		this.value = value;
	}
	/**
	 * 通过反射把字段设置进对象.
	 */
	public void setAttribute(String field, String value) {
		try {
			// Looks the field up by name among this class's own declared fields and writes the
			// string into it. A name that does not exist, or a field that cannot hold a String,
			// lands in the catch and is only logged.
			Field f = getClass().getDeclaredField(field);
			f.setAccessible(true);
			f.set(this, value);
			
		} catch (Exception e) {
			Log.e(TAG, field + " 没有找到对应的字段信息。");
		}
	}
	/**
	 * 设置dvid对应的<set>容器条件
	 */
	public void setCondition(Condition condition) {
		this.condition = condition;
	}
	/**
	 * 获取此dvid对应的xml容器
	 * @return
	 */
	public XmlContainer getXmlContainer() {
		return container;
	}
	/**
	 * 设置此dvid对应的xml容器
	 */
	public void setXmlContainer(XmlContainer container) {
		this.container = container;
	}
	/**
	 * 获取更新级别
	 */
	public String getLevel() {
		return level;
	}
	/**
	 * 设置更新级别
	 */
	public void setLevel(String level) {
		this.level = level;
	}
	/**
	 * 获取dvid.
	 */
	public String getDvid() {
		return id;
	}
	/**
	 * 获取dvid对应的值.
	 */
	public String getValue() {
		return value;
	}
	/**
	 * 更新dvid对应的值并刷新.
	 */
	public void updateValue(String value) {
		this.value = value;
		// Refresh runs right after the assignment, so the condition sees the new value.
		refresh();
	}
	/**
	 * 设置dvid对应的值.
	 */
	public void setValue(String value) {
		this.value = value;
	}
	/**
	 * 获取此dvid对映的target控件
	 */
	public String getTarget() {
		return target;
	}
	/**
	 * 按当前的更新级别刷新
	 */
	public boolean refresh() {
		// Only exact string matches count, so a level such as " 3" or "03" falls through to the
		// plain action.
		if(!"3".equals(level) && !"4".equals(level) && 
				!"5".equals(level) && !"6".equals(level) && !"7".equals(level)) {
			ActionUtil.performAction(container, condition);
		} else {
			ActionUtil.performNotifyAction(container, this, condition);
		}
		return true;
	}
}
