/*
 * Posts a phone number and template id to /sms/send on the V20 server, and success posts 2086.
 * Failure and timeout only log, so no handler message is posted for them.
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
 * 短信验证请求.
 */
public class SmsRequest extends BaseRequest {

    public static final String TAG = "d";

    private String telephone;
    private String templateId;

    /**
     * 短信请求.
     * 
     * @param telephone 电话号码
     * @param templateId 模版ID
     */
    public SmsRequest(String telephone, String templateId) {
        method = "POST";
        url = "/sms/send";
        this.telephone = telephone;
        this.templateId = templateId;
    }

    @Override
    public String getUrl() {
        // The full URL is the V20 server plus the relative path.
        return Server.httpServer_V20 + url;
    }

    @Override
    public String getContent() {
        // Both values go into the JSON body unchanged.
        return Util.getJsonString(new String[] { "telephone", "templateId" }, new Object[] { telephone, templateId });
    }

    @Override
    protected void onSuccess(JSONObject jo) throws JSONException {
        Log.i(TAG, "SMS send request success!");
        BaseHandler.sendMsg(2086);
    }

    @Override
    protected void onFail() {
        Log.e(TAG, "SMS send request fail!");
    }

    @Override
    protected void onTimeout() {
        // Like onFail, posts nothing; only the log records the timeout.
        Log.e(TAG, "SMS send request timeout!");
    }

}
