package com.garrevan.process.message.push;

/**
 * 文本推送消息。
 */
public class TextMessage extends PushMessage {

	public TextMessage() {
		super("msgOfficial");
	}
}
