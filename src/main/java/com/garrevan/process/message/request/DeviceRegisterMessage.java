package com.garrevan.process.message.request;

import com.garrevan.base.util.Global;
import com.garrevan.process.message.JsonCommandMessage;

/**
 * 在后台停留过久后退订设备状态消息。
 */
public class DeviceRegisterMessage extends JsonCommandMessage {

	public DeviceRegisterMessage() {
		super("{\"cmd\":\"unsubscribe\",\"mid\":\"" + Global.nid() + "\"}");
	}
}
