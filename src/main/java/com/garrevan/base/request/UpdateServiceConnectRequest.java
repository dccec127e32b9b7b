/*
 * Posts the given contact's name, phone, region ids and address as a JSON body to the contact save
 * endpoint. It reports 9048 on success, or 9049 with the error text on failure or timeout. email
 * and streetId, which GetServiceConnectRequest reads, are not sent.
 */
package com.garrevan.base.request;

import com.garrevan.base.core.BaseHandler;
import com.garrevan.base.define.Server;
import com.garrevan.base.domain.ServiceContactBean;
import com.garrevan.base.util.Util;

import org.json.JSONException;
import org.json.JSONObject;

public class UpdateServiceConnectRequest extends BaseRequest {

    public static final String TAG = UpdateServiceConnectRequest.class.getSimpleName();
    private ServiceContactBean serviceContactBean;

    public UpdateServiceConnectRequest(ServiceContactBean serviceContactBean) {
        method = "POST";
        url = "/user/contacts/saveOrUpdateContracts";
        this.serviceContactBean = serviceContactBean;
    }

    @Override
    public String getContent() {
        // The bean is read when the body is requested, so changes made after construction but
        // before sending are included. Names and values pair up by array index.
        return Util.getJsonString(new String[]{
                        "realName",
                        "telephone",
                        "provinceId",
                        "cityId",
                        "districtId",
                        "address"},
                new Object[]{
                        serviceContactBean.getRealName(),
                        serviceContactBean.getTelephone(),
                        serviceContactBean.getProvinceId(),
                        serviceContactBean.getCityId(),
                        serviceContactBean.getDistrictId(),
                        serviceContactBean.getAddress()
                });
    }

    @Override
    public String getUrl() {
        // As in the fetch request, the server base is used without "/app".
        return Server.httpServer_V20 + url;
    }

    @Override
    protected void onSuccess(JSONObject json) throws JSONException {
        BaseHandler.sendMsg(9048);
    }

    @Override
    protected void onFail() {
        BaseHandler.sendMsg(9049, error);
    }

    @Override
    protected void onTimeout() {
        BaseHandler.sendMsg(9049, error);
    }

}
