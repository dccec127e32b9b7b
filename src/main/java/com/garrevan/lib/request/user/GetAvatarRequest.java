/*
 * Fetches an avatar from an absolute URL, returning it unchanged from getUrl instead of adding a
 * server prefix, and sets the inherited path to "Avatar". On success the reply's "fileName" is
 * posted; a reply without it is logged and dropped. Failure and timeout share one error message.
 */
package com.garrevan.lib.request.user;

import com.garrevan.base.core.BaseHandler;
import com.garrevan.base.request.BaseRequest;
import com.garrevan.base.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

public class GetAvatarRequest extends BaseRequest {

	public static final String TAG = "b";

	public GetAvatarRequest(String url) {
		this.method = "GET";
		this.url = url;
		super.path = "Avatar";
	}

	@Override
	public String getUrl() {
		return this.url;
	}

	@Override
	protected void onSuccess(JSONObject result) throws JSONException {
		if (result.has("fileName") == false) {
			Log.e(TAG, "请求启动页未返回文件名称");
			return;
		}
		BaseHandler.sendMsg(1031,
				result.getString("fileName"));
	}

	@Override
	protected void onFail() {
		BaseHandler.sendMsg(1032, error);
	}
	
	@Override
	protected void onTimeout() {
		BaseHandler.sendMsg(1032, error);
	}
	
}
