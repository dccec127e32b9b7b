package com.garrevan.process.message.channel;

import com.garrevan.base.data.DBUtil;
import com.garrevan.base.domain.Connection;
import com.garrevan.base.domain.Device;
import com.garrevan.base.message.ChannelMessage;
import com.garrevan.base.util.Util;
import com.garrevan.process.AppState;

/**
 * 心跳包：长时间没有发送数据时发给长连接服务器或局域网设备，只发送不等待返回。
 */
public class HeartbeatMessage extends ChannelMessage {

	@Override
	public byte[] getData(Connection connection) {
		if (connection.isOld()) {
			return "{1}\n".getBytes();
		}
		String password;
		if (connection.isServer()) {
			password = AppState.user.getPassword();
		} else {
			Device device = DBUtil.instance().getUserDeviceByDid(connection.getId(), AppState.user.getUid());
			if (device == null) {
				return null;
			}
			password = device.getFullLanPin();
		}
		return Util.makeData((byte) 0x1, connection.getSendSerial(), null, null, password);
	}

	@Override
	public boolean handle(byte[] checkData, byte[] data) {
		return true;
	}

	@Override
	public void timeout() {
	}
}
