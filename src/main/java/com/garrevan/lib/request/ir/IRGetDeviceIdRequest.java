/*
 * Asks the IR service for an id. It either broadcasts that id under 2076 or, during a passive
 * library download, chains an IRDetailLibraryRequest for the same device and category, with type
 * "1" and the id as manufacturer. Failures and timeouts clear the passive flag or report 2077.
 */
package com.garrevan.lib.request.ir;

import com.garrevan.base.core.BaseHandler;
import com.garrevan.base.define.Server;
import com.garrevan.base.request.BaseRequest;
import com.garrevan.base.util.HttpHelper;
import com.garrevan.base.util.IRDeviceGlobal;
import com.garrevan.base.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

public class IRGetDeviceIdRequest extends BaseRequest {
    String category;
    String deviceKey;

    /**
     * Leaves category and deviceKey null, and the passive path would pass those nulls on to the
     * chained request.
     */
    public IRGetDeviceIdRequest() {
        method = "GET";
        url = "/yaokan/request";
    }

    public IRGetDeviceIdRequest(String dk, String category) {
        method = "GET";
        url = "/yaokan/request";
        this.category = category;
        this.deviceKey = dk;
    }

    @Override
    public String getUrl() {
        return Server.httpServer_V20 + url;
    }

    @Override
    protected void onSuccess(JSONObject jo) throws JSONException {
        if (IRDeviceGlobal.sIsIRLibDownloadingPassive) {
            JSONObject rData = jo;
            IRDetailLibraryRequest request = new IRDetailLibraryRequest(deviceKey, category, "1",
                    rData.optString("id"));
            // The passive flag is left set here, so the chained request takes its own passive
            // path.
            HttpHelper.send(request);
        } else {
            BaseHandler.sendMsg(2076, jo.optString("id"));
        }
    }

    /**
     * Unlike the JSONObject overload below, this one reports 2077 without checking or clearing the
     * passive flag.
     */
    @Override
    protected void onFail() {
        // 获取红外设备接口失败
        BaseHandler.sendMsg(2077, error);
    }

    @Override
    protected void onFail(JSONObject jo) {
        if (IRDeviceGlobal.sIsIRLibDownloadingPassive) {
            IRDeviceGlobal.sIsIRLibDownloadingPassive = false;
            Log.i("IRGetDeviceIdRequest", "onFail download lib passive");
        } else {
            BaseHandler.sendMsg(2077, error);
        }
    }

    @Override
    protected void onTimeout() {
        if (IRDeviceGlobal.sIsIRLibDownloadingPassive) {
            IRDeviceGlobal.sIsIRLibDownloadingPassive = false;
            Log.i("IRGetDeviceIdRequest", "onTimeout download lib passive");
        } else {
            BaseHandler.sendMsg(2077, error);
        }
    }

}
