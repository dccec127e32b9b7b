/*
 * Downloads the product catalog archive without requiring login, then unzips and loads it and
 * broadcasts the response. A static flag shared by every instance records whether a download is in
 * progress.
 */
package com.garrevan.lib.request.catalog;

import com.garrevan.base.core.BaseHandler;
import com.garrevan.base.request.BaseRequest;
import com.garrevan.base.util.Log;
import com.garrevan.lib.service.ProductCatalog;

import org.json.JSONException;
import org.json.JSONObject;

public class CatalogZipRequest extends BaseRequest {

    public static final String LOG_TAG = "a";
    /**
     * Cleared here on success, failure and timeout, but left unchanged when the reply lacks
     * fileName; this class never sets it to true.
     */
    public static boolean downloading;

    public static boolean isDownloading() {
        return downloading;
    }

    public static void setDownloading(boolean ing) {
        downloading = ing;
    }

    public CatalogZipRequest(String zipFileName) {
        method = "GET";
        needLogin = false;
        url = "/catalog/" + zipFileName + "/zip";
        isLocale = true;
    }

    @Override
    protected void onSuccess(JSONObject jo) throws JSONException {
        if (!jo.has("fileName")) {
            Log.e(LOG_TAG, "请求产品分类文件返回结果异常.");
            return;
        }
        Log.i(LOG_TAG, "产品分类包下载成功.");
        // Loading runs before the flag is cleared and 2017 is sent, so a 2017 listener sees the
        // catalog already loaded.
        ProductCatalog.getInstance().unzipAndLoad();
        downloading = false;
        BaseHandler.sendMsg(2017, jo);
    }

    @Override
    protected void onFail() {
        Log.e(LOG_TAG, "产品分类包下载失败 - " + error);
        downloading = false;
    }

    @Override
    protected void onTimeout() {
        Log.e(LOG_TAG, "产品分类包下载失败 - " + error);
        downloading = false;
    }
}
