/*
 * Fetches a product catalog by file name in one of two variants chosen by type, and routes the
 * success and error replies to a message code pair that depends on that type.
 */
package com.garrevan.lib.request.catalog;

import com.garrevan.base.core.BaseHandler;
import com.garrevan.base.request.BaseRequest;

import org.json.JSONException;
import org.json.JSONObject;

public class CatalogRequest extends BaseRequest {

    /**
     * The two checks differ: the URL gets "/2" only when type is 2, while replies use 2019/2020
     * only when type is 1 and 2091/2092 for any other value.
     */
    private int type = 1;

    public CatalogRequest(String zipFileName, int type) {
        method = "GET";
        url = "/catalog/" + zipFileName;
        if (type == 2) {
            url += "/2";
        }
        isLocale = true;
        this.type = type;
    }

    @Override
    protected void onSuccess(JSONObject jo) throws JSONException {
        if (type == 1) {
            BaseHandler.sendMsg(2019, jo);
        } else {
            BaseHandler.sendMsg(2091, jo);
        }
    }

    @Override
    protected void onFail() {
        if (type == 1) {
            BaseHandler.sendMsg(2020, error);
        } else {
            BaseHandler.sendMsg(2092, error);
        }
    }

    @Override
    protected void onTimeout() {
        if (type == 1) {
            BaseHandler.sendMsg(2020, error);
        } else {
            BaseHandler.sendMsg(2092, error);
        }
    }
}
