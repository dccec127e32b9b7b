/*
 * Turns a "message" push into an OfficialInfo, copying type, msgid, title, url and timestamp when
 * each is present, and posts it to Global with code 9006. A present key of the wrong type, such as
 * a non-integer "type", throws out of handle before anything is sent.
 */
package com.garrevan.lib.message;

import com.garrevan.lib.domain.OfficialInfo;
import com.garrevan.lib.util.Global;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 期刊推送消息
 */
public class OfficialMessage extends Message {
	public static final String TAG = OfficialMessage.class.getSimpleName();
	
	public OfficialMessage() {
		cmd = "message";
	}

	@Override
	public boolean handle(JSONObject json) throws JSONException {
		OfficialInfo off = new OfficialInfo();
		if (json.has("type"))
			off.setType(json.getInt("type"));
		if (json.has("msgid"))
			off.setMsgId(json.getString("msgid"));
		if (json.has("title"))
			off.setTitle(json.getString("title"));
		if (json.has("url"))
			off.setUrl(json.getString("url"));
		if (json.has("timestamp"))
			off.setTime(json.getString("timestamp"));
		Global.instance().sendMsg(9006, off);
		return true;
	}
}
