package com.garrevan.base.message;

/**
 * 消息基类: a message addressed to a device or to the cloud.
 */
public abstract class Message {

	protected String to;	// 目标设备id
	protected String from;	// 来源设备id
	protected boolean isWan;	// 是否经由云端（外网）传来

	public String getTo() {
		return to;
	}

	public void setTo(String to) {
		this.to = to;
	}

	public String getFrom() {
		return from;
	}

	public void setWan(boolean isWan) {
		this.isWan = isWan;
	}
}
