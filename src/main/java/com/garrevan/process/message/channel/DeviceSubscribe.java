package com.garrevan.process.message.channel;

import com.garrevan.base.util.Global;
import com.garrevan.process.message.JsonCommandMessage;

/**
 * 连上长连接服务器后订阅设备状态消息。
 */
public class DeviceSubscribe extends JsonCommandMessage {

	public DeviceSubscribe() {
		super("{\"cmd\":\"subscribe\",\"mid\":\"" + Global.nid() + "\"}");
	}
}
