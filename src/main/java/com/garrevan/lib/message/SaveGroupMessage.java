/*
 * Sends a "saveGroup" request with a group id and a JSON array of device ids. It posts 2047 when
 * the base handle returns true and 2048 otherwise, passing this message so receivers can read id
 * and dids. The base result is returned unchanged.
 */
package com.garrevan.lib.message;

import com.garrevan.lib.util.Global;
import com.garrevan.lib.util.Util;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SaveGroupMessage extends Message {

	/**
	 * Stays 0 until setId is called.
	 */
	private int id;
	private JSONArray dids;

	@Override
	public String getJson() {
		return Util.getJsonString(new String[] { "cmd", "id", "dids", "mid" }, new Object[] { "saveGroup", id, dids, mid });
	}

	@Override
	public boolean handle(JSONObject obj) throws JSONException {
		boolean handle = super.handle(obj);
		if(handle){
			// 保存分组成功
			Global.instance().sendMsg(2047, this);
		}else{
			// 保存分组失败
			Global.instance().sendMsg(2048, this);
		}
		return handle;
	}

	public void setId(int id) {
		this.id = id;
	}

	public int getId() {
		return this.id;
	}

	public void setDids(JSONArray dids) {
		this.dids = dids;
	}

	public JSONArray getDids() {
		return this.dids;
	}

}
