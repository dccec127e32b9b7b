package com.garrevan.process.message.push;

/**
 * 通知推送消息。
 */
public class NotifyMessage extends PushMessage {

	public NotifyMessage() {
		super("msgNotify");
	}
}
