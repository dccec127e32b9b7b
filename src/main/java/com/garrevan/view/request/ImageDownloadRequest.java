/*
 * Performs a GET on the full URL given by the caller, with no server prefix, and posts 10018 with
 * the returned file name or 10019 with the error text.
 */
package com.garrevan.view.request;

import com.garrevan.base.core.BaseHandler;
import com.garrevan.base.request.BaseRequest;
import com.garrevan.base.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

public class ImageDownloadRequest extends BaseRequest {
	public static final String TAG = "g";
	
	public ImageDownloadRequest(String url) {
		method = "GET";
		this.url = url;
	}
	
	@Override
	public String getUrl() {
		return url;
	}

	protected void onSuccess(JSONObject json) throws JSONException {
		// A reply without fileName posts neither 10018 nor 10019.
		if(!json.has("fileName")) {
			Log.e(TAG, "请求启动页未返回文件名称");
			return;
		}

		String fileName = json.getString("fileName");
		BaseHandler.sendMsg(10018, fileName);
	}
	
	@Override
	protected void onFail() {
		BaseHandler.sendMsg(10019, error);
	}
	
	@Override
	protected void onTimeout() {
		BaseHandler.sendMsg(10019, error);
	}
}
