/*
 * Asks the server at /base, without login, for the app's version info and the MD5s of the
 * error-code file and the product catalog zip. On success it stores the version in
 * Global.appVersion. A worker thread then compares each MD5 with the local file, loading the local
 * copy on a match and requesting a download otherwise. Failure and timeout fall back to loading
 * the local error codes and catalog.
 */
package com.garrevan.lib.request.common;

import com.garrevan.base.domain.AppVersion;
import com.garrevan.base.request.BaseRequest;
import com.garrevan.base.tools.Errors;
import com.garrevan.base.util.FileUtil;
import com.garrevan.base.util.Global;
import com.garrevan.base.util.Log;
import com.garrevan.base.util.Util;
import com.garrevan.lib.service.ProductCatalog;
import com.garrevan.lib.service.ServiceRequests;
import com.garrevan.lib.service.ThreadManagerHolder;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * APP版本信息请求.
 */
public class AppInfoRequest extends BaseRequest {

    public static final String TAG = "a";

    private String appId;
    private String cid;

    public AppInfoRequest(String appId, String cid) {
        method = "POST";
        url = "/base";
        needLogin = false;
        this.appId = appId;
        this.cid = cid;
        isLocale = true; // 国际化
    }

    @Override
    public String getContent() {
        // lang is Global.locale().toString(), for example "zh_CN".
        return Util.getJsonString(new String[] { "appId", "osName", "cid", "lang" }, new Object[] { appId, "android",
                cid, Global.locale().toString() });
    }

    @Override
    protected void onSuccess(JSONObject jo) throws JSONException {
        // All three keys are required; if any is missing, Global.appVersion is left unchanged and
        // no file checks run.
        if (!jo.has("version") || !jo.has("errorMd5") || !jo.has("catalogMd5")) {
            Log.e(TAG, "查询APP基本信息结果异常.");
            return;
        }

        AppVersion appVersion = new AppVersion();
        appVersion.setVersion(jo.optString("version"));
        appVersion.setVersionCode(jo.optInt("versionCode"));
        appVersion.setNote(jo.optString("note"));
        appVersion.setDownloadUrl(jo.optString("url"));
        appVersion.setMd5(jo.optString("versionMd5"));
        // 是否强制升级
        appVersion.setForce(jo.optInt("force"));
        Global.appVersion = appVersion;

        final String errorMd5 = jo.optString("errorMd5");
        final String catalogMd5 = jo.optString("catalogMd5");
        // File hashing and any downloads run on the shared thread pool, off the thread that
        // handles the response.
        ThreadManagerHolder.getThreadManager().execute(new Runnable() {

            @Override
            public void run() {

                if (errorMd5 != null) {
                    // The error file is hashed from its content string with argument 32, while the
                    // catalog below is hashed from the file object.
                    String localMd5 = Util.md5(FileUtil.readSdcardFileContent("", Errors.ERROR_FILE_NAME), 32);
                    if (errorMd5.equals(localMd5)) {
                        Log.i(TAG, "本地错误码文件已经是最新版本.");
                        Errors.instance().readErrors();
                    } else {
                        Log.i(TAG, "错误码文件有更新，需要下载.");
                        ServiceRequests.requestErrorCodeFile(appId);
                    }
                }

                if (catalogMd5 != null) {
                    String localMd5 = Util.md5(FileUtil.getSdcardFile("", cid + ".zip"));
                    if (catalogMd5.equals(localMd5)) {
                        Log.i(TAG, "本地产品分类包文件已经是最新版本.");
                        ProductCatalog.getInstance().refresh();
                    } else {
                        Log.i(TAG, "产品分类文件有更新，需要下载.");
                        try {
                            // 下载前先休眠一下
                            Thread.sleep(200);
                        } catch (Exception e) {
                            Log.e(TAG, e.getMessage());
                        } finally {
                            ServiceRequests.requestCategoryZip(cid);
                        }
                    }
                }
            }
        });
    }

    @Override
    protected void onFail() {
        Log.e(TAG, "APP基本信息请求失败 - " + error);
        // Loads local data on a worker thread: error codes for appId, and the catalog config only
        // when ensureUnzipped returns true.
        ThreadManagerHolder.getThreadManager().execute(new Runnable() {

            @Override
            public void run() {
                Errors.instance().initErrors(appId);
                if (ProductCatalog.getInstance().ensureUnzipped()) {
                    ProductCatalog.getInstance().loadConfig();
                }
            }
        });

    }

    @Override
    protected void onTimeout() {
        // A timeout is handled the same as a failure.
        onFail();
    }

}
