/*
 * Performs login against the login server. `getData` frames a body holding the third-party user's
 * name, fixed flags, an optional IMEI and the app id, signed with that user's password. It also
 * attaches an extension with login type, platform id and name. `handle` checks the reply and
 * extracts the session id, uid, API key and long-connection server address. It then stores them in
 * `AppState` and `SharedPreferences` and sends a `LoginResult`. Failures and `timeout` send codes
 * 1009, 1008 or 1010 and then run `resetOnFailure`. `serverIp`, `serverPort` and `sessionId` are
 * filled only by a successful `handle`.
 */
package com.garrevan.process.message.channel;

import android.Manifest;
import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.garrevan.base.define.AppConfig;
import com.garrevan.base.define.Constant;
import com.garrevan.base.domain.Connection;
import com.garrevan.base.domain.User;
import com.garrevan.base.message.ChannelMessage;
import com.garrevan.base.util.Global;
import com.garrevan.base.util.Log;
import com.garrevan.base.util.PermissionUtil;
import com.garrevan.base.util.Util;
import com.garrevan.lib.R;
import com.garrevan.process.AppState;
import com.garrevan.process.ConnectionManager;
import com.garrevan.result.LoginResult;

public class LoginMessage extends ChannelMessage{
	
	private static final String logTag = "e";
	
	private String serverIp = null;
	private int serverPort ;
	private User thirdPartyUser ;
	/**
	 * May be null; then the third-party user alone is the account reported and stored.
	 */
	private User platformUser ;
	private String sessionId = null;
	
	public LoginMessage(User sourceUser,User targetUser) {
		super() ;
		this.platformUser = sourceUser ;
		this.thirdPartyUser = targetUser ;
		this.time = System.currentTimeMillis() ;
	}

	@Override
	public byte[] getData(Connection connection) {
		
		// Byte length of the login name in the default charset, used for both the extension and
		// the body.
		int opusLen = thirdPartyUser.getLoginName().getBytes().length  ; 
	
		// Extension layout: type byte, two-byte big-endian platform id, then the name bytes; the
		// name "abc" gives 6 bytes.
		byte[] opus = new byte[3 + opusLen] ;
		int i = 0 ;
		
		opus[i++] = (byte) (thirdPartyUser.getUserType().getType() & 0xFF) ;
		int platformId = thirdPartyUser.getPlatformId() ;
		// -1 marks a user without its own platform id, so the configured one is sent instead.
		if(platformId == -1) platformId = AppConfig.PLATFORM_ID ;  
		opus[i++] = (byte) ((platformId >> 8) & 0xFF) ;
		opus[i++] = (byte) (platformId & 0xFF) ;
		
		System.arraycopy(thirdPartyUser.getLoginName().getBytes(), 0, opus, i, opusLen);
		
		String imei = null ;
		// The IMEI is read only when `READ_PHONE_STATE` is granted. Otherwise `imeiLen` stays 0
		// and only a zero length byte is written.
		if(PermissionUtil.checkPermission(Global.context, Manifest.permission.READ_PHONE_STATE)){
			imei =  Util.getPhoneIMEI(Global.context);
		}
		int imeiLen = 0 ;
		if(!TextUtils.isEmpty(imei)){
			imeiLen =  imei.length() ;
		}
		
		// Size is 1 name-length byte + name + 6 fixed bytes + 1 IMEI length byte + IMEI + 3 fixed
		// bytes + app id + app type = 13 + opusLen + imeiLen.
		byte[] context = new byte[10 + opusLen + 3 + imeiLen] ;	// 内容
		i = 0 ;
		context[i++] = (byte) (opusLen & 0xFF) ;	// 附加长度
		System.arraycopy(thirdPartyUser.getLoginName().getBytes(), 0, context, i, opusLen);
		i += opusLen ;
		context[i++] = 0x1 ;  // 系统
		context[i++] = 0x0 ;
		context[i++] = 0x0 ;  // 表示不加密
		context[i++] = 0x0 ;  // 空密钥
		context[i++] = 0x1  ;	// 设备手机
		context[i++] = 0x1 ;  // 渠道号固定为01
		
		context[i++] = (byte) (imeiLen & 0xFF);
		if(imeiLen > 0){
			System.arraycopy(imei.getBytes(), 0, context, i, imeiLen);
			i += imeiLen ;
		}
		context[i++] = 0x0 ;	//表示公网
		context[i++] = 0x0 ;
		context[i++] = 0x0  ;	//表示初关
		
		// Only the low byte of the numeric app id is sent, and `APP_ID` must parse as an integer
		// or `Integer.valueOf` throws.
		context[i++] = (byte)((Integer.valueOf(AppConfig.APP_ID)) & 0xFF);	// 应用ID
		context[i++] = 0x01 ;	//app类型为1 固定

		Log.d(logTag, "getData ：" + opus[0]);
		return Util.makeData((byte)0x9, connection.getSendSerial(), context, opus,thirdPartyUser.getPassword());
	}

	@Override
	public boolean handle(byte[] checkData, byte[] data) {
		
		// Null `data` means the login was refused, and the first two bytes of `checkData` carry
		// the error code. Codes 9991–9995 also disconnect before the result is sent.
		if(data == null){
			// 连接失败
			int errorCode = Util.getShort(checkData, 0) ;
			boolean needdiscon = false ;
			switch(errorCode){ //9991-9995 服务端断开连接情况下，客户端主动断开连接
			case 9991:case 9992:case 9993:case 9994:case 9995:
			needdiscon = true;break;
			default:break;
			}
			if(needdiscon){
				ConnectionManager.getInstance().disconnect();
			}
			AppState.sendResult(new LoginResult(ConnectionManager.connectReason,1009,errorCode));	
			resetOnFailure(1009);
			Log.e(logTag, "登陆失败 ：" + errorCode);
			return false ;
		}
		
		// A success body needs 2 check-code bytes, 32 each for session, uid and API key, 4 for
		// IPv4 and 2 for port: 104 bytes.
		if(data.length < 104){
			Log.e(logTag, "登陆返回数据有误");
			AppState.sendResult(new LoginResult(ConnectionManager.connectReason,1008, Util.getString(R.string.error_response)));
			resetOnFailure(1008);
			return false ;
		}
		
		int serverChkCode = Util.getShort(checkData, 0) ;
		int respChkCode = Util.getShort(data, 0) ;
		if(serverChkCode != respChkCode){
			Log.e(logTag, "非法的登陆服务器返回" + serverChkCode + "   " + respChkCode) ;
			AppState.sendResult(new LoginResult(ConnectionManager.connectReason,1008,Util.getString(R.string.error_response)));
			resetOnFailure(1008);
			return false ;
		}
		
		sessionId = new String(data, 2, 32) ;
		String uid = new String(data, 34, 32) ;

		String APIKey = new String(data, 66, 32) ;
		Log.e(logTag, "UID:" + uid);
		serverIp = (data[98]&0xFF) + "." + (data[99]&0xFF) + "." + (data[100]&0xFF) + "." + (data[101]&0xFF);
		serverPort = Util.getShort(data, 102);
		
		Log.i(logTag, "长连接服务器的IP地址：" + serverIp + "  端口：" + serverPort) ;
		
		AppState.setLoginInfo(thirdPartyUser.getLoginName(), thirdPartyUser.getPassword(), uid, APIKey);	
		LoginResult rs = new LoginResult(ConnectionManager.connectReason, 1007,0);
		// The account is the platform user when present. The token is that user's password;
		// without one, it is the MD5 of the API key for VALCODE logins and the third-party
		// password otherwise.
		User tmpUser = (this.platformUser == null) ? thirdPartyUser : platformUser ;
		String loginName = tmpUser.getLoginName();
		String password = this.platformUser == null ? (thirdPartyUser.getUserType() == Constant.USER_LOGIN_TYPE.VALCODE ? Util.md5(APIKey, 32) : thirdPartyUser.getPassword()) : platformUser.getPassword() ;
		rs.setAccount(loginName);
		rs.setToken(password);
		rs.setStatus(thirdPartyUser.getUserType().getType());
		
		SharedPreferences sharedPreferences = Global.context.getSharedPreferences("cloudwindow_SERVICE", Context.MODE_PRIVATE);	
		SharedPreferences.Editor editor = sharedPreferences.edit();
		Log.d(logTag, "login 用户登录类型 ： " + thirdPartyUser.getUserType().getType());
		// Without a platform user the third-party entries are cleared. With one, the third-party
		// name and password are stored and also carried in the mobile and email fields.
		if(this.platformUser == null) {			
			editor.putString("username", thirdPartyUser.getLoginName());
			editor.putInt("userLoginFrom", thirdPartyUser.getUserType().getType());
			editor.putString("third_username", null);
			editor.putString("third_password", null);
			rs.setMobile(null);
			rs.setEmail(null);
		} else {
			editor.putString("username", platformUser.getLoginName());
			editor.putString("third_username", thirdPartyUser.getLoginName());
			editor.putString("third_password", thirdPartyUser.getPassword());
			rs.setMobile(thirdPartyUser.getLoginName());
			rs.setEmail(thirdPartyUser.getPassword());
		}
		editor.putString("userId", uid);
		editor.commit();
		// The nickname field carries the API key and the secret field carries the uid.
		rs.setNickname(APIKey);			
		rs.setSecret(uid);
		AppState.sendResult(rs);
		return true ;
	}

	//登录失败(1009)时清空密码，连接原因为10002时还要重置用户
	private void resetOnFailure(int errorCode){
		// Only code 1009 clears the stored password, and under connect reason 10002 it also resets
		// the user; codes 1008 and 1010 change nothing here.
		if(ConnectionManager.connectReason == 10002){
			if(errorCode == 1009){
				AppState.setPassword("");
                AppState.resetUser();
			}
		}else{
			if(errorCode == 1009){
                AppState.setPassword("");
			}
		}
	}
	
	@Override
	public void timeout() {
	    // A missing reply reports 1010, which leaves the password and user untouched.
	    AppState.sendResult(new LoginResult(ConnectionManager.connectReason,1010,Util.getString(R.string.tip_server_unconnect)));
	    resetOnFailure(1010);
	}

	public String getServerIp() {
		return serverIp;
	}

	public int getServerPort() {
		return serverPort;
	}

	public String getSessionId() {
		return sessionId;
	}

}
