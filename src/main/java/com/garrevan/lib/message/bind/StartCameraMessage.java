/*
 * Requests a camera session. The constructor addresses the device and passes the camera number as
 * sid, and getJson sends "startCamera". handle, on a "connectNotify" reply, stores the p2p and
 * relay endpoints and the session, then posts 2065 with this message. Failure and timeout both
 * post 2066, and a timeout also shows the server-unconnected string.
 */
package com.garrevan.lib.message.bind;

import com.garrevan.base.core.BaseHandler;
import com.garrevan.base.util.Global;
import com.garrevan.base.util.Util;
import com.garrevan.lib.R;
import com.garrevan.lib.message.DeviceMessage;
import com.garrevan.view.util.ActionUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 开始摄像头 消息
 */
public class StartCameraMessage extends DeviceMessage {
	private static final String TAG = "c";
	private String p2pIp;
	private int p2pPort;
	private String relayIp;
	private int relayPort;
	private String session;
	
	public StartCameraMessage(String deviceId, int cameraNum) {
		this.to = deviceId;
		this.cmd = "startCamera";
		// The camera number is kept as text, and "0" means no sid is sent.
		this.sid = String.valueOf(cameraNum);
	}
	
	@Override
	public String getJson() {
		// Camera 0 omits sid. The device is sent under "did" rather than "to".
		if ("0".equals(this.sid)) {
			return Util.getJsonString(
					new String[] {"did", "cmd", "mid"}, 
					new Object[] {to, cmd, mid});
		} else {
			return Util.getJsonString(
					new String[] {"did", "cmd", "mid", "sid"}, 
					new Object[] {to, cmd, mid, sid});
		}
    }

	@Override
	public boolean handle(JSONObject json) throws JSONException {
		// Replies with any other cmd are ignored but still return true.
		this.cmd = json.optString("cmd");
		if ("connectNotify".equals(cmd)) {	// 获取到设备的ip地址
			setP2pIp(json.optString("p2pIp"));
			// optInt gives 0 for a missing port.
			setP2pPort(json.optInt("p2pPort"));
			setRelayIp(json.optString("relayIp"));
			setRelayPort(json.optInt("relayPort"));
			setSession(json.optString("session"));
			BaseHandler.sendMsg(2065, this);
		}
		return true;
	}

	public void setP2pIp(String p2pIp) {
		this.p2pIp = p2pIp;
	}

	public void setP2pPort(int p2pPort) {
		this.p2pPort = p2pPort;
	}

	public void setRelayIp(String relayIp) {
		this.relayIp = relayIp;
	}

	public void setRelayPort(int relayPort) {
		this.relayPort = relayPort;
	}

	public void setSession(String session) {
		this.session = session;
	}
	
	@Override
	protected void onFail() {
		// The base class shows the error text first, then 2066 is posted.
		super.onFail();
		BaseHandler.sendMsg(2066);
	}
	
	@Override
	public void timeout() {
		BaseHandler.sendMsg(2066);
		ActionUtil.showResponse(Global.context.getString(R.string.server_unconnect));
	}

}
