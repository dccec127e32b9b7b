/*
 * Checks whether the local error-code file is current by comparing the server's md5 with a
 * 32-character md5 of the file's text. A match reloads Errors directly. A mismatch sends
 * ErrorCodeFileRequest for the same id, which reloads after its download. Failures and timeouts
 * only log.
 */
package com.garrevan.base.request;

import com.garrevan.base.tools.Errors;
import com.garrevan.base.util.FileUtil;
import com.garrevan.base.util.HttpHelper;
import com.garrevan.base.util.Log;
import com.garrevan.base.util.Util;

import org.json.JSONException;
import org.json.JSONObject;

public class ErrorCodeMd5Request extends BaseRequest {

    public static final String TAG = ErrorCodeMd5Request.class.getSimpleName();

    private String appId;

    public ErrorCodeMd5Request(String id) {
        this.method = "GET";
        this.url = "/error/" + id + "/md5";
        this.needLogin = false;
        this.appId = id;
        this.isLocale = true;
    }

    @Override
    protected void onSuccess(JSONObject json) throws JSONException {
        if (json.has("md5")) {
            String md5 = json.getString("md5");
            // newMd5 holds the file content rather than a hash; it is hashed on the next line.
            String newMd5 = FileUtil.readSdcardFileContent("", Errors.ERROR_FILE_NAME);
            if (md5.equals(Util.md5(newMd5, 32))) {
                Log.i(TAG, "本地错误码文件已经是最新版本.");
                Errors.instance().readErrors();
            } else {
                Log.i(TAG, "错误码文件有更新，需要下载.");
                // appId is kept so that the follow-up download targets the same id.
                HttpHelper.send(new ErrorCodeFileRequest(appId));
            }
        } else {
            Log.e(TAG, "请求错误码md5返回结果异常.");
        }

    }

    @Override
    protected void onFail() {
        Log.e(TAG, "错误码文件Md5请求失败 - " + error);
    }

    @Override
    protected void onTimeout() {
        Log.e(TAG, "错误码文件Md5请求失败 - " + error);
    }
}
