package com.garrevan.process.message.request;

import com.garrevan.process.message.channel.DeviceSubscribe;

/**
 * 回到前台后重新订阅设备状态消息。
 */
public class DeviceSubscribeMessage extends DeviceSubscribe {
}
