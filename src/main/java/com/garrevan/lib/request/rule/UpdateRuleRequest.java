/*
 * Updates a rule by id with PUT, sending either only the enable state or the name with the from
 * and to arrays, depending on enableOnly. On success it rebuilds the rule from its own fields
 * rather than from the reply, adds enable and the list position pos, and posts that object.
 */
package com.garrevan.lib.request.rule;

import com.garrevan.base.core.BaseHandler;
import com.garrevan.base.request.BaseRequest;
import com.garrevan.base.util.Util;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UpdateRuleRequest extends BaseRequest {

	private String name;
	private JSONArray fromData;
	private JSONArray toData;
	private int enable;
	// when set, only the enable state is sent
	private boolean enableOnly = false;
	/**
	 * Position supplied by the caller; it is never sent to the server and only appears in the
	 * success payload.
	 */
	private int pos;
	
	public UpdateRuleRequest(String id, int pos, String name, JSONArray fromData, JSONArray toData, int enable) {
		this.name = name;
		this.fromData = fromData;
		this.toData = toData;
		this.enable = enable;
		this.pos = pos;
		this.method = "PUT";
		this.url = "/rule/" + id;
	}

	@Override
	public String getContent() {
		// The enable-only body omits name and both arrays; the full body omits enable, which still
		// appears in the success payload.
		if(enableOnly){
			return Util.getJsonString(new String[] { "enable" }, new Object[] {this.enable});
		}else{
			return Util.getJsonString(new String[] { "name", "fromData", "toData" }, new Object[] {
				this.name, this.fromData, this.toData });
		}
	}

	@Override
	protected void onSuccess(JSONObject result) throws JSONException {
		// The reply is ignored, so the posted rule carries exactly the values this instance held
		// when it was sent.
		JSONObject jsonRule = new JSONObject();
		jsonRule.put("fromData", this.fromData);
		jsonRule.put("toData", this.toData);
		jsonRule.put("name", this.name);
		jsonRule.put("enable", enable);
		jsonRule.put("pos", pos);
		BaseHandler.sendMsg(2027, jsonRule);
	}

	@Override
	protected void onFail() {
		BaseHandler.sendMsg(2028, error);
	}

	@Override
	protected void onTimeout() {
		BaseHandler.sendMsg(2028, error);
	}

}
