/*
 * Fetches one message by id and repackages its title, content and time into an ActionParams posted
 * with 9030; failure and timeout post 9031 with the error.
 */
package com.garrevan.lib.request.common;

import com.garrevan.base.core.BaseHandler;
import com.garrevan.base.request.BaseRequest;
import com.garrevan.lib.category.ActionParams;

import org.json.JSONException;
import org.json.JSONObject;

public class MessageDetailRequest extends BaseRequest {

    public static final String TAG = "c";

    public MessageDetailRequest(String id) {
        method = "GET";
        url = "/message/" + id;
    }

    @Override
    protected void onSuccess(JSONObject jo) throws JSONException {
        ActionParams params = new ActionParams();
        params.setKey(jo.optString("title"));
        params.setValue(jo.optString("content"));
        // The type field carries the time string in this generic holder.
        params.setType(jo.optString("time"));
        BaseHandler.sendMsg(9030, params);
    }

    @Override
    protected void onFail() {
        BaseHandler.sendMsg(9031, error);
    }

    @Override
    protected void onTimeout() {
        BaseHandler.sendMsg(9031, error);
    }
}
