/*
 * Handshake for a local connection. It sends JSON holding only cmd "connect" and returns true only
 * for a reply whose cmd is "ok". A reply with no cmd or any other cmd gives false.
 */
package com.garrevan.lib.message;

import com.garrevan.lib.util.Util;

import org.json.JSONException;
import org.json.JSONObject;

public class LocalLoginMessage extends Message {

	public LocalLoginMessage() {
		cmd = "connect";
	}

	public boolean handle(JSONObject jsonobject) throws JSONException {
		if (jsonobject.has("cmd")) {
			String strCmd = jsonobject.getString("cmd");
			if (strCmd.equals("ok")) {
				return true;
			}
		}
		return false;
	}

	@Override
	public String getJson() {
		return Util.getJsonString(new String[] { "cmd" }, new Object[] { cmd });
	}

}
