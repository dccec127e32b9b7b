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

	protected long time;				// 发送的时间
	protected boolean isSend = false;	// 是否已发送

	public void setFrom(String from) {
		this.from = from;
	}

	public long getTime() {
		return time;
	}

	public void setTime(long time) {
		this.time = time;
	}

	/** Handles the answer to this message; true when it was valid. */
	public boolean handle(byte[] checkData, byte[] data) {
		return true;
	}

	/** Called when no answer came in time. */
	public void timeout() {
	}
}
