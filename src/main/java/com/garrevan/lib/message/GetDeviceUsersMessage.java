/*
 * Asks which users are bound to a device (cmd "getUsers") and checks the reply's cmd, mid and
 * success. On success the "users" array is posted with 2056. Each path that returns false sets
 * error and errorcode and posts the error text with 2057.
 */
package com.garrevan.lib.message;

import com.garrevan.lib.R;
import com.garrevan.lib.util.Errors;
import com.garrevan.lib.util.Global;
import com.garrevan.lib.util.Util;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * <p>查询绑定此设备的用户列表</p>
 */
public class GetDeviceUsersMessage extends Message {
	public GetDeviceUsersMessage(String did) {
		super();
		this.cmd = "getUsers";
		// did is the inherited field and is sent in getJson.
		this.did=did;
	}

	@Override
	public String getJson() {
		return Util.getJsonString(new String[] {
				"cmd", "mid", "did"
		}, new Object[] {
				cmd, mid, did
		});
	}

	@Override
	public boolean handle(JSONObject jsonobject) throws JSONException {
		// A reply missing cmd or mid reports the "server unconnected" text. A mid mismatch reports
		// error_response instead.
		if (!jsonobject.has("cmd") || !jsonobject.has("mid")) {
			error = Util.getString(R.string.tip_server_unconnect);
			errorcode = "-1";
			Global.instance().sendMsg(2057, error);
			return false;
		}
		String strMid = jsonobject.getString("mid");
		if (!mid.equals(strMid)) {
			error = Util.getString(R.string.error_response);
			errorcode = "-1";
			Global.instance().sendMsg(2057, error);
			return false;
		}
		
		String strCmd = jsonobject.getString("cmd");
		if ("resp".equals(strCmd) && jsonobject.has("success")) {
			success = jsonobject.getInt("success");
			if (success == 1) {
				
				// A success reply without "users" throws JSONException, so neither 2056 nor 2057
				// is posted.
				JSONArray userArray=jsonobject.getJSONArray("users");

				Global.instance().sendMsg(2056, userArray);
				
				return true;
			}
			else {
				errorcode = jsonobject.getString("errorcode");
				error = Errors.instance().getError(errorcode);
				Global.instance().sendMsg(2057, error);
				return false;
			}
		}
		else {
			error = Util.getString(R.string.tip_server_unconnect);
			errorcode = "-1";
			Global.instance().sendMsg(2057, error);
			return false;
		}
	}

}
