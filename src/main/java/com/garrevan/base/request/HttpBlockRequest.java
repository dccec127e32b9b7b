/*
 * Keeps the outcome on the object instead of posting messages, so the caller sends the request and
 * then reads isSuccess, getData and isTimeout. Success and failure both store the response JSON in
 * data. A timeout sets the timeout flag and leaves data as it was.
 */
package com.garrevan.base.request;

import com.garrevan.base.define.Server;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * HTTP请求，结果保存在本对象中供调用方读取
 */
public class HttpBlockRequest extends BaseRequest {

    public static final String TAG = HttpBlockRequest.class.getSimpleName();

    private String params;
    private boolean success;
    private JSONObject data;
    private boolean timeout;

    public HttpBlockRequest(String url, String method, String params) {
        this.method = method;
        this.url = url;
        this.params = params;
    }

    public HttpBlockRequest(String url, String method) {
        this.method = method;
        this.url = url;
    }

    @Override
    public String getUrl() {
        // Absolute URLs pass through unchanged, and relative ones get the server base without
        // "/app".
        if (!url.contains("http://") && !url.contains("https://")) {
            return Server.httpServer_V20 + url;
        }
        return url;
    }

    @Override
    public String getContent() {
        return params;
    }

    @Override
    protected void onSuccess(JSONObject json) throws JSONException {
        success = true;
        data = json;
    }

    @Override
    protected void onFail(JSONObject json) {
        // A failure reported through fail() takes the base no-argument path, so success and data
        // keep their defaults.
        success = false;
        data = json;
    }

    @Override
    protected void onTimeout() {
        success = false;
        timeout = true;
    }

    public boolean isSuccess() {
        return success;
    }

    public JSONObject getData() {
        return data;
    }

    public boolean isTimeout() {
        return timeout;
    }
}
