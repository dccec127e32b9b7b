/*
 * Downloads a food snapshot image by id into the "foodimg" folder and records its file name in
 * CacheManager under the same key. Success posts 10009 with the file name; failure and timeout
 * post 10010.
 */
package com.garrevan.view.request;

import com.garrevan.base.core.BaseHandler;
import com.garrevan.base.define.Server;
import com.garrevan.base.manager.CacheManager;
import com.garrevan.base.request.BaseRequest;
import com.garrevan.base.util.FileUtil;
import com.garrevan.base.util.Log;
import com.garrevan.base.util.Util;

import org.json.JSONException;
import org.json.JSONObject;

public class FoodImageRequest extends BaseRequest {
	private final String tag = FoodImageRequest.class.getSimpleName();
	public FoodImageRequest(String foodid) {
		method = "GET";
		url = "/food/snapshot/"+foodid;
		path = "foodimg";
		exsitNoDown = true;
	}

	
	@Override
	public String getUrl() {
		return Server.httpServer_V20 + url;
	}
	
	@Override
	public String getContent() {
		// The body always carries the same fixed did, whatever food id was requested.
		return Util.getJsonString(new String[] { "did" }, new Object[] { "110000001000000019" });
	}

	protected void onSuccess(JSONObject json) throws JSONException {
		if(!json.has("fileName")) {
			Log.e(tag, "请求启动页未返回文件名称");
			return;
		}

		String fileName = json.getString("fileName");
		this.fileName = fileName;
		// If the previously cached name differs from the new one, that older file is deleted from
		// "foodimg" before the key is overwritten with the new name.
		String nameStr = CacheManager.getString("foodimg", null);
		if(nameStr != null && fileName != null && !fileName.equals(nameStr)) {
			FileUtil.deleteSdcardFile("foodimg", nameStr);
		}
		CacheManager.addCache(new String[] { "foodimg" }, new String[] { fileName });
		BaseHandler.sendMsg(10009, fileName);
	}
	
	@Override
	protected void onFail() {
		BaseHandler.sendMsg(10010);
	}
	
	@Override
	protected void onTimeout() {
		BaseHandler.sendMsg(10010);
	}
}
