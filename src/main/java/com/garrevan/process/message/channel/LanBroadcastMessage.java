/*
 * Sends LAN discovery broadcasts and parses device replies. `getData` writes an optional session
 * token and the current Unix time, and remembers that time in `timestamp`. `handle` walks a
 * reply's length-prefixed fields and registers the current user's known devices with
 * `ConnectionManager`. While `AppState.isLogined` is true, it also turns a device in pairing state
 * into a `BroadcastResult` and clears the flag. `handleLanDevInfo` does the same registration for
 * a JSON `lanDevInfo` reply, and both use `password`, so it should be set before replies arrive.
 */
package com.garrevan.process.message.channel;

import com.garrevan.base.data.DBUtil;
import com.garrevan.base.define.Constant;
import com.garrevan.base.domain.Connection;
import com.garrevan.base.message.ChannelMessage;
import com.garrevan.base.util.Hex;
import com.garrevan.base.util.Log;
import com.garrevan.base.util.Util;
import com.garrevan.process.AppState;
import com.garrevan.process.ConnectionManager;
import com.garrevan.result.BroadcastResult;

import org.json.JSONException;
import org.json.JSONObject;

public class LanBroadcastMessage extends ChannelMessage{

	private static final String logTag = "a" ;
	
	/**
	 * Given to every connection registered from a reply; it stays null until `setPassword` is
	 * called.
	 */
	private String password ;
	/**
	 * Set by `getData` and read by `handle`, so a pairing result carries the time of the broadcast
	 * sent before it.
	 */
	private String timestamp ;

	public void setPassword(String password) {
		this.password = password;
	}

	@Override
	public byte[] getData(Connection connection) {
		byte[] data ;
		int i = 0 ;
		// Payload layout: token length byte, token bytes, four-byte big-endian Unix seconds, then
		// two zero bytes. For example, token "abc" gives 1+3+4+2 = 10 bytes, and no token gives 7
		// bytes starting with a zero length.
		if(AppState.sessionToken != null ){
			byte[] tokenb = AppState.sessionToken.getBytes() ;
			data = new byte[tokenb.length + 1 + 4 + 2] ;
			data[i++] = (byte) (tokenb.length & 0xFF) ;
			System.arraycopy(AppState.sessionToken.getBytes(), 0, data, i, tokenb.length);
			i += tokenb.length ;
		}else{
			data = new byte[1 + 4 + 2] ;
			data[i++] = 0 ;
		}
		int unixTime = (int) (System.currentTimeMillis() / 1000L) ;
		timestamp = String.valueOf(unixTime);
		data[i++] = (byte) ((unixTime >> 24) & 0xFF) ;
		data[i++] = (byte) ((unixTime >> 16) & 0xFF) ;
		data[i++] = (byte) ((unixTime >> 8) & 0xFF) ;
		data[i++] = (byte) (unixTime & 0xFF) ;
		data[i++] = 0 ;	
		data[i++] = 0 ;
		return Util.makeDataForLocal((byte)0x6,data) ; 
	}

	@Override
	public boolean handle(byte[] data, byte[] checkData) {
		if(data == null){
			Log.e(logTag, "广播数据返回异常");
			return false;
		}
		
		// Replies under 10 bytes are rejected up front, and each later variable-length read is
		// bounds-checked again before use.
		if(data.length < 10){
			Log.e(logTag, "广播包数据返回异常");
			return false;
		}
		int i = 0 ;
		String did = null ;  //设备ID
		int deviceIdLen = data[i] &0xFF ; //设备ID长度
		// Reply layout: device-id length and id, model length and model, three flag bytes (format,
		// LAN control, pairing state), and in pairing state a key length and key.
		if(deviceIdLen == 0){			//若设备ID长度为0则为还没有授权的
			Log.i(logTag, "设备尚未授权，需要进行授权.");
			i += 1 ;
		}else{
			if(i + 1 + deviceIdLen > data.length){
				Log.e(logTag, "广播包数据返回异常");
				return false;
			}
			did = new String(data,i + 1,deviceIdLen) ;
			i += (deviceIdLen + 1) ;		
			// A device already bound to the current user gets a local connection only if none
			// exists yet. While the logged-in flag is false, such a reply ends here with success.
			if(DBUtil.instance().getUserDeviceByDid(did, AppState.user.getUid()) != null){	
				if(ConnectionManager.getInstance().getConnection(did) == null){
					ConnectionManager.getInstance().addConnectInfo(did, password, Constant.LOGIN_LOCAL_PORT,false) ;
				}
				if(!AppState.isLogined){
					return true ;
				}
			}
		}
		StringBuilder builder = new StringBuilder("设备型号：") ;
		if(i >= data.length){
			Log.e(logTag, "广播包数据返回异常");
			return false;
		}
		int modelLen = data[i++] & 0xFF ;
		// Room is needed for the model plus the three flag bytes; for example, with i = 5 and
		// modelLen = 4, the reply must be at least 12 bytes.
		if(i + modelLen + 3 > data.length){
			Log.e(logTag, "广播包数据返回异常");
			return false;
		}
		String model = new String(data,i,modelLen);	
		builder.append(model);	
		i += modelLen ;
		if(did != null){
			builder.append("  ID：") ;
			builder.append(did) ;
		}
		//0x00为json格式，0x01为二进制流
		if((data[i++]&0xFF) == 0){
			builder.append("  数据为JSON") ;
		}else{
			builder.append("  数据为二进制") ;
		}
		//0x01表示支持局域网控制，0x00表示不支持
		if((data[i++]&0xFF) == 1){
			builder.append("  支持局域网控制") ;
		}else{
			builder.append("  不支持局域网控制") ;
		}
		//0x01表示配网状态可以被添加，其它为工作状态
		if((data[i++]&0xFF) == 1){
			builder.append("  配网状态，可被添加") ;		//配网状态
			// 设备key
			if(AppState.isLogined){
				// Checks that both the key length byte and the whole key fit inside the reply
				// before copying.
				if(i >= data.length || i + 1 + (data[i] & 0xFF) > data.length){
					Log.e(logTag, "广播包数据返回异常");
					return false;
				}
				// Clearing the flag before sending means only the first pairing-state reply after
				// the flag is set yields a `BroadcastResult`.
				AppState.isLogined = false ;
				byte[] devKey = new byte[data[i] & 0xFF];
				System.arraycopy(data, i + 1, devKey, 0, devKey.length);
				String devKeyStr = Hex.encodeHexStr(devKey);
				builder.append("  Key为：" + devKeyStr);
				BroadcastResult rs = new BroadcastResult(did,model, devKeyStr, timestamp);
				AppState.sendResult(rs);
			}
		}else{
			builder.append("  工作状态，不能被添加") ;
		}
		
		Log.i(logTag, builder.toString());
		
		return true  ;
	}

	/**
	 * Returns false when `cmd` or `did` is missing, `cmd` is not `lanDevInfo`, or the device does
	 * not belong to the current user. Otherwise it returns true, adding a connection (last
	 * argument true) only if none exists.
	 */
	public boolean handleLanDevInfo(JSONObject json) throws JSONException{
		if(!json.has("cmd") || !json.has("did")){
			return false ;
		}
		String cmd = json.getString("cmd") ;
		String did = json.getString("did") ;
		if(!"lanDevInfo".equals(cmd)){
			return false ;
		}

		if( DBUtil.instance().getUserDeviceByDid(did, AppState.user.getUid())!=null){
			if(ConnectionManager.getInstance().getConnection(did)==null){
				ConnectionManager.getInstance().addConnectInfo(did, password, Constant.LOGIN_LOCAL_PORT, true) ;	
			}
		}else{
			return false ;
		}
		return true ;

	}

	/**
	 * Produces the bytes of {"cmd":"getLanDev"}, or null when `Util` yields no string.
	 */
	public byte[] buildGetLanDevRequest() {
		String json = Util.getJsonString(new String[] { "cmd" }, new Object[] { "getLanDev" });
		if(json != null){
			return json.getBytes() ;
		}
		return null ;
	}

	@Override
	public void timeout() {
		//广播发现没有超时回调
	}

}
