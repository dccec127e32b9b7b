/*
 * Fetches the user's service contact and merges it into the first entry of
 * Global.sServiceContactList, creating that entry when the list is empty, then posts 9046. A
 * missing data object posts 9047. A failure or timeout also posts 9047, with the error text.
 */
package com.garrevan.base.request;

import com.garrevan.base.core.BaseHandler;
import com.garrevan.base.define.Server;
import com.garrevan.base.domain.ServiceContactBean;
import com.garrevan.base.util.Global;

import org.json.JSONException;
import org.json.JSONObject;

public class GetServiceConnectRequest extends BaseRequest {

    public static final String TAG = GetServiceConnectRequest.class.getSimpleName();

    public GetServiceConnectRequest() {
        method = "GET";
        url = "/user/contacts/contractsDetail";
    }

    @Override
    public String getUrl() {
        // Uses the server base without the "/app" segment that the base class inserts.
        return Server.httpServer_V20 + url;
    }

    @Override
    protected void onSuccess(JSONObject json) throws JSONException {
        if (json != null) {
            JSONObject jsonObject = json.optJSONObject("data");
            if (jsonObject != null) {
                ServiceContactBean serviceContactBean;
                // The first element of the list is treated as the single contact and updated in
                // place.
                if (!Global.sServiceContactList.isEmpty()) {
                    serviceContactBean = Global.sServiceContactList.get(0);
                    // If any region id changed, the cached region names no longer match and are
                    // blanked. For example, a stored cityId 5 against a returned 6 clears all
                    // three names. streetId is not compared.
                    if (serviceContactBean.getProvinceId() != jsonObject.optInt("provinceId")
                            || serviceContactBean.getCityId() != jsonObject.optInt("cityId")
                            || serviceContactBean.getDistrictId() != jsonObject.optInt("districtId")) {
                        serviceContactBean.setProvinceName("");
                        serviceContactBean.setCityName("");
                        serviceContactBean.setDistrictName("");
                    }
                } else {
                    serviceContactBean = new ServiceContactBean();
                    Global.sServiceContactList.add(serviceContactBean);
                }
                // Absent keys become "" or 0 through the opt calls and overwrite the stored
                // values.
                serviceContactBean.setAddress(jsonObject.optString("address"));
                serviceContactBean.setCityId(jsonObject.optInt("cityId"));
                serviceContactBean.setDistrictId(jsonObject.optInt("districtId"));
                serviceContactBean.setEmail(jsonObject.optString("email"));
                serviceContactBean.setProvinceId(jsonObject.optInt("provinceId"));
                serviceContactBean.setRealName(jsonObject.optString("realName"));
                serviceContactBean.setStreetId(jsonObject.optInt("streetId"));
                serviceContactBean.setTelephone(jsonObject.optString("telephone"));
                BaseHandler.sendMsg(9046);
            } else {
                BaseHandler.sendMsg(9047);
            }
        }
    }

    @Override
    protected void onFail() {
        BaseHandler.sendMsg(9047, error);
    }

    @Override
    protected void onTimeout() {
        BaseHandler.sendMsg(9047, error);
    }

}
