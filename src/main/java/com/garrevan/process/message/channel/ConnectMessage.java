/*
 * Performs the handshake with the long-connection server. `getData` frames the device id with a
 * four-byte extension carrying the protocol version, signed with the user's password. `handle`
 * validates the reply, applies the heartbeat interval and reports a `ConnectResult` through
 * `AppState`. Every rejected reply reports code 1008 and returns false, and a missing reply
 * reports code 1010 from `timeout`.
 */
package com.garrevan.process.message.channel;

import com.garrevan.base.domain.Connection;
import com.garrevan.base.message.ChannelMessage;
import com.garrevan.base.util.Log;
import com.garrevan.base.util.Util;
import com.garrevan.lib.R;
import com.garrevan.process.AppState;
import com.garrevan.process.ConnectionManager;
import com.garrevan.result.ConnectResult;
import com.garrevan.result.Result;

/**
 * 连接长连接服务器的消息
 */
public class ConnectMessage extends ChannelMessage{

	private static final String logTag = "b";
	
	private String deviceId = null ;
	private int protocolVersion = 0x28 ;
	
	public ConnectMessage(String deviceId) {
		super() ;
		this.deviceId = deviceId;
		this.time = System.currentTimeMillis();
	}

	@Override
	public byte[] getData(Connection connection) {
		// Two zero bytes followed by the version in big-endian order; with 0x28 this gives {0, 0,
		// 0x00, 0x28}.
		byte[] extend = {0,0,(byte) ((protocolVersion >> 8)&0xFF),(byte) (protocolVersion & 0xFF)} ;
		Log.d(logTag, "getData 验证码连接");
		return Util.makeData((byte)0xA, connection.getSendSerial(), extend, deviceId.getBytes(),AppState.user.getPassword());
	}

	@Override
	public boolean handle(byte[] checkData, byte[] data) {
		// `checkData` must be exactly two bytes. It holds an error code when `data` is null, and
		// otherwise a check code that the reply body must echo in its first two bytes.
		if(checkData.length != 2){
			Log.e(logTag, "无效的连接返回");
			AppState.sendResult(new ConnectResult(ConnectionManager.connectReason,1008,Util.getString(R.string.error_response)));
			return false ;
		}
		
		if(data == null){
			// 连接失败
			int errorCode = Util.getShort(checkData, 0) ;
			Log.e(logTag, "连接长连接服务器错误：" + errorCode);
			AppState.sendResult(new ConnectResult(ConnectionManager.connectReason,1008, errorCode));
			return false ;
		}
			
		
		int serverChkCode = Util.getShort(checkData, 0) ;
		int respChkCode = Util.getShort(data, 0) ;
		if(serverChkCode != respChkCode){
			Log.e(logTag, "非法的连接服务器返回" + serverChkCode + "   " + respChkCode) ;
			AppState.sendResult(new ConnectResult(ConnectionManager.connectReason,1008,Util.getString(R.string.error_response)));
			return false ;
		}
		
		// Bytes 2–3 of the body are the heartbeat interval handed to `ConnectionManager`, and the
		// byte at offset 9 is passed into the success result.
		int interval = Util.getShort(data, 2) ;
		ConnectionManager.getInstance().setHeartbeatInterval(interval);

		AppState.sendResult(new ConnectResult(ConnectionManager.connectReason,data[9]));

		return true  ;
	}

	@Override
	public void timeout() {
		Log.e(logTag, "连接回复消息接收超时.") ;
		AppState.sendResult(new Result(-1,1010));
	}

}
