/*
 * Builds the login request from cmd, mid, type, usr, pwd, platformId and locationInfo, and parses
 * the reply. The caller sets usr, pwd and platformId before getJson. A successful "resp" fills
 * apiKey, ip and port, which the caller reads through the getters once handle has returned true.
 * Failures set error and errorcode instead.
 */
package com.garrevan.lib.message;

import com.garrevan.lib.R;
import com.garrevan.lib.util.Errors;
import com.garrevan.lib.util.Util;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginMessage extends Message {

	/**
	 * Always sent as 1, because no setter exists.
	 */
	private int type = 1;
	private String usr = null;
	private String pwd = null;
	private String ip = null;
	/**
	 * ip and apiKey stay null and port stays -1 until a successful reply fills them.
	 */
	private int port = -1;
	private String apiKey = null;
	private String platformId = null;
	/**
	 * Created in the constructor so getJson can add to it without a null check.
	 */
	private JSONObject locationInfo; 

	public LoginMessage() {
		this.cmd = "login";
		locationInfo = new JSONObject();
	}

	public boolean handle(JSONObject jsonobject) throws JSONException {
		// 判断强制返回的cmd和mid
		if (!jsonobject.has("cmd") || !jsonobject.has("mid"))
		{
			error = Util.getString(R.string.error_response);
			errorcode = "-1";
			return false;
		}

		// 判断mid是否一致
		String strMid = jsonobject.getString("mid");
		if (!mid.equals(strMid)) {
			error = Util.getString(R.string.error_response);
			errorcode = "-1";
			return false;
		}

		String strCmd = jsonobject.getString("cmd");
		if ("resp".equals(strCmd) && jsonobject.has("success"))
		{
			success = jsonobject.getInt("success");
			if (success == 1)
			{
				// All three keys are required. A missing one throws JSONException after success
				// has already been set to 1.
				this.apiKey = jsonobject.getString("apikey");
				this.ip = jsonobject.getString("ip");
				this.port = jsonobject.getInt("port");
				return true;
			}
			else
			{
				errorcode = jsonobject.getString("errorcode");
				error = Errors.instance().getError(errorcode);
				return false;
			}
		}

		error = Util.getString(R.string.error_response);
		errorcode = "-1";
		return false;
	}

	public void setUsr(String usr) {
		this.usr = usr;
	}

	public void setPwd(String pwd) {
		this.pwd = pwd;
	}

	public String getIp() {
		return ip;
	}

	public int getPort() {
		return port;
	}

	public String getApiKey() {
		return apiKey;
	}

	public void setApiKey(String apiKey) {
		this.apiKey = apiKey;
	}
	
	
	
	
	public String getPlatformId() {
		return platformId;
	}

	public void setPlatformId(String platformId) {
		this.platformId = platformId;
	}

	@Override
	public String getJson() {
		try {
			// Each getJson call puts the same "type" key again, overwriting it, so serializing
			// twice gives the same content.
			locationInfo.put("type", "app");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// The key and value arrays are matched by position.
		return Util.getJsonString(new String[] { "cmd", "mid", "type", "usr", "pwd", "platformId", "locationInfo" }, new Object[] { cmd, mid, type, usr, pwd,platformId,locationInfo });
	}

}
