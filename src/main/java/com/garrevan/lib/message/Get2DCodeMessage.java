/*
 * Asks the server for a device's 2D code with cmd "getCode" and the device id. The reply must
 * carry cmd and this message's mid and be a "resp" with "success". Success 1 posts the "value"
 * string with 2015. Any other success value maps "errorcode" through Errors and posts the text
 * with 2016.
 */
package com.garrevan.lib.message;

import com.garrevan.lib.R;
import com.garrevan.lib.util.Errors;
import com.garrevan.lib.util.Global;
import com.garrevan.base.util.Log;
import com.garrevan.lib.util.Util;

import org.json.JSONException;
import org.json.JSONObject;

public class Get2DCodeMessage extends Message {
	/**
	 * 设备id
	 */
	String did;
	
	public Get2DCodeMessage(String did){
		super();
		cmd = "getCode";//获取设备二维码
		this.did = did;
	}
	
	@Override
	public String getJson() {
		// The keys and values arrays are paired by position, so both must keep the same order.
		return Util.getJsonString(new String[] { "cmd", "mid", "did"},
				new Object[] { cmd, mid, did });
	}
	
	@Override
	public boolean handle(JSONObject jsonobject) throws JSONException {
		

		// 判断强制返回的cmd和mid
		if (!jsonobject.has("cmd") || !jsonobject.has("mid")){
			error = Util.getString(R.string.error_response);
			errorcode = "-1";
			return false;
		}

		// 判断mid是否一致
		String strMid = jsonobject.getString("mid");
		// A different mid means the reply answers another request, so it is rejected with the
		// generic error.
		if (!mid.equals(strMid)) {
			error = Util.getString(R.string.error_response);
			errorcode = "-1";
			return false;
		}

		String strCmd = jsonobject.getString("cmd");
		if ("resp".equals(strCmd) && jsonobject.has("success")) {
			
			success = jsonobject.getInt("success");
			if (success == 1) {
				
				String code = jsonobject.getString("value");
				Log.i("Get2DCodeMessage", "二维码返回："+code);
			
				Global.instance().sendMsg(2015,code);
				return true;
				
			} else {
				// "errorcode" is read with getString, so a failure reply without it throws
				// JSONException instead of posting 2016.
				errorcode = jsonobject.getString("errorcode");
				error = Errors.instance().getError(errorcode);
				
				// 错误提示
				Global.instance().sendMsg(2016,error);
				return false;
			}
		}
		
		// Replies that are not a "resp" carrying "success" get the generic error and errorcode
		// "-1", and nothing is posted.
		error = Util.getString(R.string.error_response);
		errorcode = "-1";
		return false;
	}
}
