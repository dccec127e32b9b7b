/*
 * Sends a request to an absolute URL and reports the outcome to a Handler supplied by the caller.
 * DWONLOAD_SUCCESS carries the fileName from the response, and DWONLOAD_FAIL carries the error
 * text for both failure and timeout.
 */
package com.garrevan.base.request;

import android.os.Handler;
import android.os.Message;

import com.garrevan.base.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

public class CommonFileRequest extends BaseRequest {
    private Handler handler;
    public static final String TAG = CommonFileRequest.class.getSimpleName();

    public static final int DWONLOAD_FAIL = 0;
    public static final int DWONLOAD_SUCCESS = 1;

    public CommonFileRequest(String url, Handler handler) {
        this.method = "GET";
        this.needLogin = false;
        this.url = url;
        this.handler = handler;
    }

    @Override
    public String getUrl() {
        // Returns the URL exactly as given, with no server prefix, unlike the base class.
        return url;
    }

    @Override
    protected void onSuccess(JSONObject json) throws JSONException {
        // A response without fileName is only logged, so the handler receives no message in that
        // case.
        if (json.has("fileName")) {
            Message msg = Message.obtain();
            msg.what = DWONLOAD_SUCCESS;
            msg.obj = json.getString("fileName");
            handler.sendMessage(msg);
        } else {
            Log.e(TAG, "请求错误码文件返回结果异常.");
        }

    }

    @Override
    protected void onFail() {
        // error has already been set by handle, fail or timeout when this hook runs.
        Log.e(TAG, "文件下载失败 - " + error);
        Message msg = Message.obtain();
        msg.what = DWONLOAD_FAIL;
        msg.obj = error;
        handler.sendMessage(msg);
    }

    @Override
    protected void onTimeout() {
        Log.e(TAG, "文件下载失败 - " + error);
        Message msg = Message.obtain();
        msg.what = DWONLOAD_FAIL;
        msg.obj = error;
        handler.sendMessage(msg);
    }
}
