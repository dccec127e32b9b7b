/*
 * Creates a rule by POSTing its name and the from and to JSON arrays to /rule/add. getContent
 * builds the body from the three fields when the request is sent. Success posts a bare message,
 * and failure and timeout share one error message.
 */
package com.garrevan.lib.request.rule;

import com.garrevan.base.core.BaseHandler;
import com.garrevan.base.request.BaseRequest;
import com.garrevan.base.util.Util;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AddRuleRequest extends BaseRequest {

	private String name;
	private JSONArray fromData;
	private JSONArray toData;

	public AddRuleRequest(String name, JSONArray fromData, JSONArray toData) {
		this.name = name;
		this.fromData = fromData;
		this.toData = toData;
		this.method = "POST";
		this.url = "/rule/add";
	}

	@Override
	public String getContent() {
		// Keys and values are matched by position, so the two arrays must stay in the same order.
		return Util.getJsonString(new String[] { "name", "fromData", "toData" }, new Object[] {
				this.name, this.fromData, this.toData });
	}

	@Override
	protected void onSuccess(JSONObject result) throws JSONException {
		BaseHandler.sendMsg(2021);
	}

	@Override
	protected void onFail() {
		BaseHandler.sendMsg(2022, error);
	}

	@Override
	protected void onTimeout() {
		BaseHandler.sendMsg(2022, error);
	}

}
