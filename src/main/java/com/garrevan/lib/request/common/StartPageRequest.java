/*
 * Fetches start-page info for the given type without login. On success it caches the returned file
 * name under "adFileName" and posts 9005 with it; failure and timeout post 9006 with the error.
 */
package com.garrevan.lib.request.common;

import com.garrevan.base.core.BaseHandler;
import com.garrevan.base.manager.CacheManager;
import com.garrevan.base.request.BaseRequest;
import com.garrevan.base.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

public class StartPageRequest extends BaseRequest {

    public static final String TAG = "f";

    /**
     * @param type 启动页类型
     */
    public StartPageRequest(String type) {
        method = "GET";
        url = "/startpage/" + type;
        needLogin = false;
        exsitNoDown = true;
        path = "AdPic";
    }

    @Override
    protected void onSuccess(JSONObject jo) throws JSONException {
        // With no fileName, the request only logs: nothing is cached and neither 9005 nor 9006 is
        // posted.
        if (!jo.has("fileName")) {
            Log.e(TAG, "请求启动页未返回文件名称");
            return;
        }
        String adFileName = jo.getString("fileName");
        // The file name is cached before 9005 is posted.
        CacheManager.addCache(new String[] { "adFileName" }, new String[] { adFileName });
        BaseHandler.sendMsg(9005, adFileName);
    }

    @Override
    protected void onFail() {
        BaseHandler.sendMsg(9006, error);
    }

    @Override
    protected void onTimeout() {
        BaseHandler.sendMsg(9006, error);
    }

}
