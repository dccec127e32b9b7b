/*
 * Downloads one message's detail package from /message/<messageId> as a zip under
 * Constant.SOFT_PATH. It extracts the zip into the "leaveMsgDetail" folder there, deletes the zip
 * and posts 10016. Failure and timeout post 10017.
 */
package com.garrevan.view.request;

import com.garrevan.base.core.BaseHandler;
import com.garrevan.base.define.Constant;
import com.garrevan.base.define.Server;
import com.garrevan.base.request.BaseRequest;
import com.garrevan.base.util.FileUtil;
import com.garrevan.base.util.Log;
import com.garrevan.base.util.ZipUtil;

import java.io.File;
import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

public class LeaveMsgDetailRequest extends BaseRequest {
	public static final String TAG = "d";

	/**
	 * Used only to build the url in the constructor.
	 */
	private String messageId;
	
	public LeaveMsgDetailRequest(String messageId) {
		this.method = "GET";
		this.messageId = messageId;
		this.url = "/message/" + messageId;
	}
	
	@Override
	public String getUrl() {
		return Server.httpServer_V20 + url;
	}
	
	protected void onSuccess(JSONObject json) throws JSONException {
		// Without fileName nothing is unzipped and neither 10016 nor 10017 is posted.
		if (!json.has("fileName")) {
			Log.e(TAG, "留言详情下载异常，未返回文件名称.");
			return;
		}
		Log.i(TAG, "json="+json.toString());
		fileName = json.getString("fileName");
		try {
			// On an unzip error the zip is still deleted, and 10017 is sent instead of 10016.
			ZipUtil.unZipFolder(Constant.SOFT_PATH + File.separator + fileName, Constant.SOFT_PATH + File.separator + "leaveMsgDetail");
		} catch (IOException e) {
			e.printStackTrace();
			FileUtil.delZipFolder(Constant.SOFT_PATH + File.separator + fileName);
			BaseHandler.sendMsg(10017);
			return;
		}
		// The zip is removed once extracted, so only the leaveMsgDetail folder remains.
		FileUtil.delZipFolder(Constant.SOFT_PATH + File.separator + fileName);
		BaseHandler.sendMsg(10016);
	}
	
	@Override
	protected void onFail() {
		BaseHandler.sendMsg(10017);
	}
	
	@Override
	protected void onTimeout() {
		BaseHandler.sendMsg(10017);
	}
}
