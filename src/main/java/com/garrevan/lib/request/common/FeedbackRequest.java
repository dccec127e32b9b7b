/*
 * Sends user feedback in one of two forms: app feedback to /feedback/{appId} or device feedback to
 * /device/feedback/{model}. getContent chooses the body by whether model is empty. Success posts
 * 1023; failure or timeout posts 1024 with the error.
 */
package com.garrevan.lib.request.common;

import android.text.TextUtils;

import com.garrevan.base.core.BaseHandler;
import com.garrevan.base.request.BaseRequest;
import com.garrevan.base.util.Util;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 用户反馈请求.
 */
public class FeedbackRequest extends BaseRequest {

    public static final String TAG = "b";

    private String appId;
    private String model;
    private String content;
    private String contact;

    /**
     * Sent only with device feedback, and only when all three are non-null.
     */
    private String name;
    private String email;
    private String address;

    /**
     * APP反馈.
     */
    public FeedbackRequest(String appId, String content, String contact) {
        this.appId = appId;
        this.content = content;
        this.contact = contact;
        method = "POST";
        // This form leaves model null, so getContent sends only content and contact, with appId
        // only in the path.
        url = "/feedback/" + appId;
    }

    /**
     * 设备反馈.
     */
    public FeedbackRequest(String appId, String model, String content, String contact) {
        this.appId = appId;
        this.model = model;
        this.content = content;
        this.contact = contact;
        method = "POST";
        // An empty model here would make getContent send the app-feedback body.
        url = "/device/feedback/" + model;
    }

    @Override
    public String getContent() {
        // device/feedback可额外带上name、email、address字段
        if (TextUtils.isEmpty(model)) {
            return Util.getJsonString(new String[] { "content", "contact" }, new Object[] { content, contact });
        } else {
            // One null among name, email and address drops all three from the body.
            if (name != null && email != null && address != null) {
                return Util.getJsonString(new String[] { "appId", "model", "content", "contact", "name", "email",
                        "address" }, new Object[] { appId, model, content, contact, name, email, address });
            } else {
                return Util.getJsonString(new String[] { "appId", "model", "content", "contact" }, new Object[] {
                        appId, model, content, contact });
            }
        }
    }

    @Override
    protected void onSuccess(JSONObject jo) throws JSONException {
        BaseHandler.sendMsg(1023);
    }

    @Override
    protected void onFail() {
        BaseHandler.sendMsg(1024, error);
    }

    @Override
    protected void onTimeout() {
        // A timeout posts the same 1024 code as a failure.
        BaseHandler.sendMsg(1024, error);
    }

}
