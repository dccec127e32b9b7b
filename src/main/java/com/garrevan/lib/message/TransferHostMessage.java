/*
 * Sends a "transfer" request for device did to the user in to, and checks the reply itself without
 * calling the base handle. The reply must have cmd and mid, its mid must equal this request's mid,
 * and cmd must be "resp" with a success field. success 1 posts 2058 and returns true. Every other
 * path posts 2059 with an error text and returns false.
 */
package com.garrevan.lib.message;

import com.garrevan.lib.R;
import com.garrevan.lib.util.Errors;
import com.garrevan.lib.util.Global;
import com.garrevan.lib.util.Util;

import org.json.JSONException;
import org.json.JSONObject;

public class TransferHostMessage extends Message {
	
	public TransferHostMessage(String did, String to){
		this.cmd = "transfer";
		this.did = did;
		this.to = to;
	}

	@Override
	public String getJson() {
		return Util.getJsonString(new String[] { "cmd", "mid", "did", "to" },
				new Object[] { cmd, mid, did, to });
	}

	@Override
	public boolean handle(JSONObject obj) throws JSONException {
		// Replies missing either key are reported as no server connection, with errorcode "-1".
		if (!(obj.has("cmd") && obj.has("mid"))) {
			this.error = Util.getString(R.string.tip_server_unconnect);
			this.errorcode = "-1";
			Global.instance().sendMsg(2059, this.error);
			return false;
		}

		String midc = obj.getString("mid");
		// Requires mid to be set before the reply arrives, since equals is called on it.
		if (!this.mid.equals(midc)) {
			this.error = Util.getString(R.string.error_response);
			this.errorcode = "-1";
			Global.instance().sendMsg(2059, this.error);
			return false;
		}

		String cmdc = obj.getString("cmd");
		if ("resp".equals(cmdc) && obj.has("success")) {
			success = obj.getInt("success");
			if (success == 1) {
				Global.instance().sendMsg(2058);
				return true;
			} else {
				// errorcode is read with getString, so a failure reply without it throws
				// JSONException out of handle.
				this.errorcode = obj.getString("errorcode");
				this.error = Errors.instance().getError(errorcode);
				Global.instance().sendMsg(2059, this.error);
				return false;
			}
		} else {
			this.error = Util.getString(R.string.tip_server_unconnect);
			this.errorcode = "-1";
			Global.instance().sendMsg(2059, this.error);
		}
		return false;
	}

	@Override
	public void timeout() {
		super.timeout();
		// Unlike the failure paths in handle, the timeout posts 2059 with no error text.
		Global.instance().sendMsg(2059);

	}

}
