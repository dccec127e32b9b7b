/*
 * Posts the app id to the fault-file save endpoint on the open API server and reports the outcome
 * through handler codes: 9050 on success, 9051 with the error on failure or timeout.
 */
package com.garrevan.lib.request.common;

import com.garrevan.base.core.BaseHandler;
import com.garrevan.base.define.Server;
import com.garrevan.base.request.BaseRequest;
import com.garrevan.base.util.Log;
import com.garrevan.base.util.Util;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 故障时上传故障信息文件.
 */
public class FaultFileRequest extends BaseRequest {

    public static final String TAG = "e";

    private String appId;

    public FaultFileRequest(String appId) {
        method = "POST";
        // appId appears both in this path and in the request body.
        url = "/app/faultFile/save/" + appId;
        this.appId = appId;
    }

    @Override
    public String getContent() {
        return Util.getJsonString(new String[] { "appId" }, new Object[] { appId });
    }

    @Override
    public String getUrl() {
        // The full URL is the open API server plus the relative path.
        return Server.openApiHttpServer + url;
    }

    @Override
    protected void onSuccess(JSONObject jo) throws JSONException {
        Log.e(TAG, "发送文件成功");
        BaseHandler.sendMsg(9050);
    }

    @Override
    protected void onFail() {
        Log.e(TAG, "发送文件 - " + error);
        BaseHandler.sendMsg(9051, error);
    }

    @Override
    protected void onTimeout() {
        // A timeout posts the same 9051 code as a failure.
        Log.e(TAG, "发送文件 - " + error);
        BaseHandler.sendMsg(9051, error);
    }

}
