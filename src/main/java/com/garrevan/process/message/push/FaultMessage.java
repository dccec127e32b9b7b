package com.garrevan.process.message.push;

/**
 * 故障推送消息。
 */
public class FaultMessage extends PushMessage {

	public FaultMessage() {
		super("msgFault");
	}
}
