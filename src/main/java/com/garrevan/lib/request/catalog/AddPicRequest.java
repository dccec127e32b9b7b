/*
 * Requests a device guide picture by its full URL and, on success, broadcasts the returned file
 * name tagged with the slot position it was requested for. Failures and timeouts both report the
 * error under 9008.
 */
package com.garrevan.lib.request.catalog;

import com.garrevan.base.core.BaseHandler;
import com.garrevan.base.request.BaseRequest;
import com.garrevan.base.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

public class AddPicRequest extends BaseRequest {
    /**
     * Slot index added to the reply so the receiver knows which picture slot it belongs to.
     */
    private int position ;

    public AddPicRequest(int position , String url) {
        this.position = position;
        this.url=url;
        path = "AddPic";
        method = "GET";
    }
    @Override
    public String getUrl() {
        return url;
    }

    @Override
    protected void onSuccess(JSONObject jo) throws JSONException {
        // Without a fileName nothing is broadcast, so listeners get neither 9007 nor 9008 for this
        // reply.
        if (!jo.has("fileName")) {
            Log.e(TAG, "设备引导图片下载异常，未返回文件名称.");
            return;
        }
        fileName = jo.getString("fileName");
        jo.put("position",position);
        BaseHandler.sendMsg(9007, jo);
    }

    @Override
    protected void onFail() {
        BaseHandler.sendMsg(9008, error);
    }

    @Override
    protected void onTimeout() {
        BaseHandler.sendMsg(9008, error);
    }

}
