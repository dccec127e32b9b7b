package com.garrevan.process.message.push;

/**
 * 告警推送消息。
 */
public class AlarmMessage extends PushMessage {

	public AlarmMessage() {
		super("msgAlarm");
	}
}
