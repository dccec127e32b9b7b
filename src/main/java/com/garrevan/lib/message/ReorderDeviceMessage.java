/*
 * Sends a "setOrder" request carrying the caller's order JSON and reports the outcome. After base
 * handling, success == 1 posts 3028; anything else posts 3029 with the error text. A timeout also
 * posts 3029.
 */
package com.garrevan.lib.message;

import com.garrevan.lib.util.Global;
import com.garrevan.lib.util.Util;

import org.json.JSONException;
import org.json.JSONObject;

public class ReorderDeviceMessage extends Message{
	private JSONObject orderInfo;
	

	public ReorderDeviceMessage(JSONObject orderInfo){
		this.orderInfo = orderInfo;
	}
	
	@Override
	public String getJson() {
		return Util.getJsonString(new String[] { "cmd", "orderInfo", "mid" }, new Object[] { "setOrder", orderInfo, mid });
	}

	@Override
	public void timeout() {
		super.timeout();
		Global.instance().sendMsg(3029);
	}

	@Override
	public boolean handle(JSONObject obj) throws JSONException {
		super.handle(obj);

		// success and error are read only after super.handle has processed the reply.
		if (success == 1) {
			Global.instance().sendMsg(3028);
		} else {
			Global.instance().sendMsg(3029, error);
		}

		return true;
	}
	
}
