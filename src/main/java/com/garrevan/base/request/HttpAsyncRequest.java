/*
 * Carries a request built by the caller, tagged with a device id and a flag, and wraps each
 * outcome into message 10043. The message's map holds did and a JSON string of flag, url and data.
 * On success, data is the response body; on failure or timeout it is an object of code and error.
 * Receivers tell the outcomes apart by the shape of data.
 */
package com.garrevan.base.request;

import com.garrevan.base.core.BaseHandler;
import com.garrevan.base.define.Server;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 异步HTTP请求，结果以消息形式按设备ID分发
 */
public class HttpAsyncRequest extends BaseRequest {

    public static final String TAG = HttpAsyncRequest.class.getSimpleName();

    private String deviceId;
    private String params;
    private String flag;

    public HttpAsyncRequest(String did, String flag, String url, String method, String params) {
        this.deviceId = did;
        this.flag = flag;
        this.url = url;
        this.method = method;
        this.params = params;
    }

    @Override
    public String getUrl() {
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
        JSONObject result = new JSONObject();
        result.put("flag", flag);// 标志
        // This is the raw url field, not the resolved value from getUrl.
        result.put("url", url);// 请求url
        result.put("data", json);// 返回数据
        Map map = new HashMap();
        map.put("did", deviceId);
        map.put("result", result.toString());
        BaseHandler.sendMsg(10043, map);
    }

    @Override
    protected void onFail(JSONObject json) {
        try {
            JSONObject result = new JSONObject();
            result.put("flag", flag);
            result.put("url", url);
            JSONObject errorJson = new JSONObject();
            errorJson.put("code", code);
            errorJson.put("error", error);
            result.put("data", errorJson);
            Map map = new HashMap();
            map.put("did", deviceId);
            map.put("result", result.toString());
            BaseHandler.sendMsg(10043, map);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onTimeout() {
        try {
            JSONObject result = new JSONObject();
            result.put("flag", flag);
            result.put("url", url);
            JSONObject errorJson = new JSONObject();
            // code holds whatever handle last stored, or null if handle never ran. JSONObject.put
            // with a null value leaves the key out.
            errorJson.put("code", code);
            errorJson.put("error", error);
            result.put("data", errorJson);
            Map map = new HashMap();
            map.put("did", deviceId);
            map.put("result", result.toString());
            BaseHandler.sendMsg(10043, map);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
