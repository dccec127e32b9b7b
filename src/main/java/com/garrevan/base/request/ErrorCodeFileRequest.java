/*
 * Requests the error-code file for a tag. When the response names a fileName, Errors reloads its
 * table. ErrorCodeMd5Request sends this request when the local copy is out of date. Failures and
 * timeouts are only logged.
 */
package com.garrevan.base.request;

import com.garrevan.base.tools.Errors;
import com.garrevan.base.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

public class ErrorCodeFileRequest extends BaseRequest {

    public static final String TAG = ErrorCodeFileRequest.class.getSimpleName();

    public ErrorCodeFileRequest(String errorTag) {
        this.method = "GET";
        this.url = "/error/" + errorTag + "/file";
        this.needLogin = false;
        // Marked as a local-server request, like the md5 check that triggers it.
        this.isLocale = true;
    }

    @Override
    protected void onSuccess(JSONObject json) throws JSONException {
        if (json.has("fileName")) {
            Log.i(TAG, "错误码文件下载成功.");
            Errors.instance().readErrors();
        } else {
            Log.e(TAG, "请求错误码文件返回结果异常.");
        }

    }

    @Override
    protected void onFail() {
        Log.e(TAG, "错误码文件下载失败 - " + error);
    }

    @Override
    protected void onTimeout() {
        Log.e(TAG, "错误码文件下载失败 - " + error);
    }
}
