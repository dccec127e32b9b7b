/*
 * Runs a single login attempt on a worker thread and reports failures to the rest of the app. The
 * login step opens a socket to the login server and sends the user's name, password and platform
 * id as JSON. On success it stores the account with the returned api key and makes sure user info
 * is loaded, first from the database and then by a blocking query. It then hands the returned ip
 * and port to the message service for the long connection. It returns null on success and an error
 * message otherwise, which userLogin turns into a notification or a logout.
 */
package com.garrevan.lib.service;

import android.text.TextUtils;

import com.garrevan.lib.CloudWindowApp;
import com.garrevan.lib.R;
import com.garrevan.lib.core.ActionControl;
import com.garrevan.lib.data.DBUtil;
import com.garrevan.lib.domain.User;
import com.garrevan.lib.message.LoginMessage;
import com.garrevan.lib.message.Message;
import com.garrevan.view.util.ActionUtil;
import com.garrevan.lib.util.Constant;
import com.garrevan.lib.util.Global;
import com.garrevan.lib.util.Log;
import com.garrevan.lib.util.SocketUtil;
import com.garrevan.lib.util.Util;

import org.json.JSONObject;

public class UserLoginService extends BaseThread{
	
	private static final String TAG = UserLoginService.class.getSimpleName();
	
	/**
	 * Replaced by the constructor; the value 10002 suppresses error text and changes how failures
	 * are reported.
	 */
	private int loginFrom = 10000;
	
	private User user = null;
	

	public UserLoginService(int loginFrom,User user){
		this.loginFrom = loginFrom;
		this.user = user;
	}

	@Override
	protected void loop() throws InterruptedException {
		// One attempt, then the thread is stopped, so loop does not repeat.
		userLogin();
		stopThread();
	}
	
	public Message login(){
		LoginMessage loginMsg = null;
		try{
			// The connecting flag stays true on success; userLogin clears it only when login
			// returns a message.
			Global.instance().setConnecting(true);
			Global.instance().setGetOffline(false);
			SocketUtil socketUtil = new SocketUtil();
			loginMsg = new LoginMessage();
			// An empty password short-circuits before any network use and yields the same "-1"
			// result as an unreachable server.
			if(TextUtils.isEmpty(user.getPassword()) || !socketUtil.connect(Constant.LOGIN_SERVER_ADDR, Constant.LOGIN_SERVER_PORT)){
				loginMsg.setErrorcode("-1");	//连接登录服务器错误
				loginMsg.setSuccess(0);
				if(loginFrom != 10002){
					loginMsg.setError(Util.getString(R.string.tip_server_unconnect));
				}
				return loginMsg;
			}
			loginMsg.setUsr(user.getLoginName());
			loginMsg.setPwd(user.getPassword());
			loginMsg.setPlatformId(Global.instance().getPlatformId());
			Log.i(TAG, "Global.instance().getPlatformId():"+Global.instance().getPlatformId());
			socketUtil.sendData(loginMsg.getJson());
			String response = socketUtil.receiveData();
			// A reply that does not parse as JSON throws into the catch below, giving the generic
			// "-1" failure.
			JSONObject json = new JSONObject(response);
			socketUtil.closeSocket();
			// When handle returns false, the message is returned with whatever handle filled in,
			// and userLogin reads its error code.
			if(loginMsg.handle(json)){
				
				Global.instance().addOrUpdateUser(user.getLoginName(), user.getPassword(), loginMsg.getApiKey());
				Global.instance().setShouldEncrypt(false);
				
				// A missing username means the global user is not filled yet; the database is
				// tried before the slower blocking query.
				if(Global.instance().getUser().getUsername() == null){
					DBUtil.getInstance().loadUser(Global.instance().getUser(), user.getLoginName());
					if(Global.instance().getUser().getUsername() == null){
						Log.i(TAG, "尚未获取到用户，查询用户");
						if(!ActionControl.getUserInfoBlock()){
							Log.e(TAG, "Get user info fail");
							loginMsg.setErrorcode("-1");	//连接登录服务器错误
							loginMsg.setSuccess(0);
							if(loginFrom != 10002){
								loginMsg.setError(Util.getString(R.string.tip_server_unconnect));
							}
							return loginMsg;
						}
					}
				}
				
				if(CloudWindowApp.msgService == null){
					Log.e(TAG, "application exception, exit!");
					Global.instance().setConnecting(false);
					System.exit(0);
					System.gc();
				}else{
					Log.i(TAG, "登录成功，调用服务，尝试与长连接服务器建立连接");
					CloudWindowApp.msgService.connectLongServer(loginMsg.getIp(), loginMsg.getPort());
				}
				
				// Clearing the message is the success signal: userLogin treats null as nothing to
				// report.
				loginMsg = null;
			}
		}catch(Exception e){
			Log.e(TAG,"登录失败");
			e.printStackTrace();
			
			loginMsg = new LoginMessage();
			loginMsg.setErrorcode("-1");	//连接登录服务器错误
			loginMsg.setSuccess(0);
			if(loginFrom != 10002){
				loginMsg.setError(Util.getString(R.string.tip_server_unconnect));
			}
		}
		return loginMsg;
	}
	
	public void userLogin(){
		Log.i(TAG, "Thread running in " + Thread.currentThread().getName());
		Message msg = login();
		if(msg != null){
			Global.instance().setConnecting(false);
			Log.e(TAG, "登录登录服务器错误");
			if(loginFrom != 10002){
				// "-1" marks a connection-level failure set by this class; it is only reported
				// when the failing login is the current global user.
				if(msg.getErrorcode().equals("-1")){
					if(Global.instance().getUser() != null && user.getLoginName().equals(Global.instance().getUser().getLoginName())){
						Global.instance().sendMsg(1008, msg.getError());
					}else{
						Log.e(TAG,"用户"+user+"从未登录过！");
					}
				}else{
					// Any other code came from the server reply, so the stored password is cleared
					// before reporting.
					Global.instance().updatePassword("");
					Global.instance().sendMsg(1009, msg.getError());
				}
			}else{
				// For 10002, connection failures are silent and only a server-side rejection
				// triggers logout.
				if(!msg.getErrorcode().equals("-1")){
					ActionUtil.logout(msg.getError());
				}
			}
		}
	}
}
