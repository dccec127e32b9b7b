/*
 * Uploads a new avatar with a PUT to /user/avatar on the V20 server, sending the file name and the
 * image as a base64 string in one JSON body. Success posts a bare message without touching the
 * session. Failure and timeout post the inherited error under one shared code.
 */
package com.garrevan.lib.request.user;

import com.garrevan.base.core.BaseHandler;
import com.garrevan.base.define.AppConfig;
import com.garrevan.base.define.Server;
import com.garrevan.base.request.BaseRequest;
import com.garrevan.base.util.Util;

import org.json.JSONException;
import org.json.JSONObject;

public class UpdateAvatarRequest extends BaseRequest {

	public static final String TAG = "a";
	private String filename = null;
	private String base64 = null;

	public UpdateAvatarRequest(String filename, String base64) {
		this.filename = filename;
		this.base64 = base64;
		this.method = "PUT";
		this.url = "/user/avatar";
	}

	@Override
	public String getUrl() {
		return Server.httpServer_V20 + "/" + AppConfig.PLATFORM_ID + this.url;
	}

	@Override
	public String getContent() {
		// Both values are read from the fields when the body is built, so they go out exactly as
		// passed to the constructor.
		return Util.getJsonString(new String[] { "filename", "base64" },
				new Object[] { filename, base64 });
	}

	@Override
	protected void onSuccess(JSONObject result) throws JSONException {
		BaseHandler.sendMsg(9025);
	}

	@Override
	protected void onFail() {
		BaseHandler.sendMsg(9026, error);
	}
	
	@Override
	protected void onTimeout() {
		BaseHandler.sendMsg(9026, error);
	}
	
}
