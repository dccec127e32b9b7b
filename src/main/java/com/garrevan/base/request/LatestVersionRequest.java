/*
 * Asks for the newest Android version of an app id. A response with a version key is copied into a
 * new AppVersion, stored in Global.appVersion, and then 9000 is posted. A failure or timeout posts
 * 9029 with the error text.
 */
package com.garrevan.base.request;

import com.garrevan.base.core.BaseHandler;
import com.garrevan.base.domain.AppVersion;
import com.garrevan.base.util.Global;
import com.garrevan.base.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

public class LatestVersionRequest extends BaseRequest {

    public static final String TAG = LatestVersionRequest.class.getSimpleName();

    public LatestVersionRequest(String id) {
        this.method = "GET";
        this.url = "/version/" + id + "/android";
        this.needLogin = false;
        this.isLocale = true;
    }

    @Override
    protected void onSuccess(JSONObject json) throws JSONException {
        // Without a version key only a log is written, so listeners waiting on 9000 or 9029
        // receive neither.
        if (json.has("version")) {
            AppVersion version = new AppVersion();
            version.setVersion(json.optString("version"));
            version.setVersionCode(json.optInt("versionCode"));
            version.setNote(json.optString("note"));
            // The download link comes from the url key.
            version.setDownloadUrl(json.optString("url"));
            version.setMd5(json.optString("md5"));
            version.setForce(json.optInt("force"));
            Global.appVersion = version;
            BaseHandler.sendMsg(9000);
        } else {
            Log.e(TAG, "查询版本信息结果未返回最新版本号.");
        }

    }

    @Override
    protected void onFail() {
        BaseHandler.sendMsg(9029, error);
    }

    @Override
    protected void onTimeout() {
        BaseHandler.sendMsg(9029, error);
    }
}
