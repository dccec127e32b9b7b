package com.garrevan.process.message.channel;

import com.garrevan.base.data.DBUtil;
import com.garrevan.base.domain.Connection;
import com.garrevan.base.domain.Device;
import com.garrevan.base.message.ChannelMessage;
import com.garrevan.base.util.Log;
import com.garrevan.base.util.Util;
import com.garrevan.process.AppState;
import com.garrevan.result.LocalLoginResult;

/**
 * 局域网连接的鉴权消息：用设备的局域网密码加密用户ID发给设备，设备回复校验码后上线。
 */
public class AuthMessage extends ChannelMessage {

	private static final String logTag = "c";

	private String deviceId;

	public AuthMessage(String deviceId) {
		super();
		this.deviceId = deviceId;
		this.time = System.currentTimeMillis();
	}

	@Override
	public byte[] getData(Connection connection) {
		Device device = DBUtil.instance().getUserDeviceByDid(deviceId, AppState.user.getUid());
		if (device == null) {
			Log.e(logTag, "设备不存在" + deviceId);
			return null;
		}
		return Util.makeData((byte) 0xA, connection.getSendSerial(), AppState.user.getUid().getBytes(),
				deviceId.getBytes(), device.getFullLanPin());
	}

	@Override
	public boolean handle(byte[] checkData, byte[] data) {
		if (checkData == null || checkData.length != 2 || data == null || data.length < 2) {
			Log.e(logTag, "局域网鉴权失败" + deviceId);
			return false;
		}
		if (Util.getShort(checkData, 0) != Util.getShort(data, 0)) {
			Log.e(logTag, "非法的局域网鉴权返回" + deviceId);
			return false;
		}
		AppState.sendResult(new LocalLoginResult(deviceId, (byte) 0));
		return true;
	}

	@Override
	public void timeout() {
		Log.e(logTag, "局域网鉴权超时" + deviceId);
	}
}
