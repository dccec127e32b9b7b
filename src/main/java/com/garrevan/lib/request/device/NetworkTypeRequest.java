/*
 * Asks the open API server for a model's network type and sends the data object's modelPin as
 * 2108. Every other outcome sends 2109.
 */
package com.garrevan.lib.request.device;

import com.garrevan.base.core.BaseHandler;
import com.garrevan.base.define.Server;
import com.garrevan.base.request.BaseRequest;
import com.garrevan.base.util.Global;
import com.garrevan.lib.R;

import org.json.JSONException;
import org.json.JSONObject;

public class NetworkTypeRequest extends BaseRequest {

	public final static String TAG = "e";

	public NetworkTypeRequest(String modelId) {
		this.method = "GET";
		this.url = "/agent/networkType/" + modelId;
	}

	@Override
	public String getUrl() {
		return Server.openApiHttpServer + url;
	}

	@Override
	protected void onSuccess(JSONObject response) throws JSONException {

		JSONObject data = response.optJSONObject("data");
		// A response with no data object is reported as 2109 with the localized server_unconnect
		// text. A data object with no modelPin yields "" through optString.
		if (data != null)
			BaseHandler.sendMsg(2108, data.optString("modelPin"));
		else
			BaseHandler.sendMsg(2109,
					Global.context.getString(R.string.server_unconnect));
	}

	@Override
	protected void onFail(JSONObject json) {
		BaseHandler.sendMsg(2109, error);
	}

	@Override
	protected void onTimeout() {
		BaseHandler.sendMsg(2109, error);
	}
}
