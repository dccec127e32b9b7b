/*
 * Wraps one JSON command string as a channel message: the constructor parses `mid`, `to` and `cmd`
 * out of it, and `getData` chooses how to encode the string for a given connection. Old-style
 * connections get the raw text; the rest get a `Util.makeData` frame keyed by a password. That
 * password comes from the logged-in user for server connections, or from the stored device's LAN
 * pin otherwise. `timeout` posts a synthetic timeout JSON with the same `mid` to `BaseHandler`.
 */
package com.garrevan.process.message;

import com.garrevan.base.core.BaseHandler;
import com.garrevan.base.data.DBUtil;
import com.garrevan.base.domain.Connection;
import com.garrevan.base.domain.Device;
import com.garrevan.base.message.ChannelMessage;
import com.garrevan.base.util.Log;
import com.garrevan.base.util.Util;
import com.garrevan.process.AppState;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * JSON命令消息发送类
 * 
 */
public class JsonCommandMessage extends ChannelMessage {

	private static final String logTag = "a";
	
	private String json ;
	private String mid ;	//消息的ID 通过json解析后获取
	private String cmd ; 	//命令  通过json解析后获取
	
	@Override
	public byte[] getData(Connection connection) {
		// Old connections receive the plain text terminated by a newline, with no framing and no
		// password.
		if(connection.isOld()){
			return (json+"\n").getBytes() ;
		}
		byte[] jsonBytes = (json == null) ? null : json.getBytes() ;
		String password ;
		if(connection.isServer()){	//表示是向远程服务器发送的指令
			password = AppState.user.getPassword();
		}else{
			// For a non-server connection the connection id is used as a device id and looked up
			// among the current user's devices; if it is not found, no bytes are produced.
			Device device = DBUtil.instance().getUserDeviceByDid(connection.getId(), AppState.user.getUid()); 
			if(device == null){
				Log.e(logTag,"设备不存在" + connection.getId());
				return null ;
			}
			password = device.getFullLanPin();
		}
		
		return Util.makeData((byte)0x11, connection.getSendSerial(), jsonBytes, null,password);
	}
	
	@Override
	public void timeout() {
		//json消息封装
		try {
			JSONObject jobj = new JSONObject(json);
			String mid = jobj.optString("mid");
			// `optString` returns an empty string rather than null for a missing key, so a command
			// without `mid` still posts a timeout, with an empty `mid`.
			if(mid != null){
				BaseHandler.sendMsg(10000,"{\"cmd\":\"timeout\",\"mid\":\""+mid+"\"}");
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	public JsonCommandMessage(String json) {
		super();
		this.json = json;
		JSONObject jobj;
		// If parsing fails, the trace is printed and `mid` and `cmd` stay null, while the raw
		// `json` is still kept for sending.
		try {
			jobj = new JSONObject(json);
			this.mid = jobj.optString("mid");
			this.to = jobj.optString("to");
			this.cmd = jobj.optString("cmd");
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	public JsonCommandMessage() {}

	/**
	 * The only check is for null; any non-null object counts as valid.
	 */
	public boolean isValidJson(JSONObject json) throws JSONException{
		if(json == null){
			Log.e(logTag,"返回的Json数据为空.");
			return false;
		}
		return true;
	}
	
	/**
	 * Forwards a non-null string to `BaseHandler` under the same what-code 10000 that `timeout`
	 * uses.
	 */
	public boolean sendMessage(String json) throws JSONException{
		if(json == null){
			Log.e(logTag,"返回的Json数据为空.");
			return false;
		}
		BaseHandler.sendMsg(10000,json);
		return true;
	}

	public String getMid() {
		return mid;
	}

	public String getJson() {
		return json;
	}

	public String getCmd() {
		return cmd;
	}

}
