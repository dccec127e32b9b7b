/*
 * Submits an account and the code the user entered for checking. It uses the same ValCodeType
 * ordinal flag and the same email-or-telephone choice as the send request. A response containing a
 * token sends that token as message 1029, and failure or timeout sends the error as 1030.
 */
package com.garrevan.lib.request.tools;

import com.garrevan.base.core.BaseHandler;
import com.garrevan.base.define.AppConfig;
import com.garrevan.base.define.Server;
import com.garrevan.base.request.BaseRequest;
import com.garrevan.base.util.Global;
import com.garrevan.base.util.Log;
import com.garrevan.base.util.Util;

import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class ValCodeVerifyRequest extends BaseRequest {
    public final static String TAG = "f";

    private String account = null;
    private String code = null;
    /**
     * Flag values come from ValCodeSendRequest.ValCodeType.ordinal(), so both requests share one
     * numbering.
     */
    private ValCodeSendRequest.ValCodeType codeType = ValCodeSendRequest.ValCodeType.VALCODE_REGIST;

    public ValCodeVerifyRequest(String account, String code, ValCodeSendRequest.ValCodeType codeType) {
        super();

        this.account = account;
        this.code = code;// 用户输入的验证码
        this.codeType = codeType;

        this.method = "POST";
        this.url = "/valCode/verify";
        this.needLogin = false;
    }

    @Override
    public String getUrl() {
        return Server.httpServer_V20 + "/" + AppConfig.PLATFORM_ID + url;
    }

    @Override
    public String getContent() {
        // Unlike the send request, the telephone body carries no sign field.
        if(Global.locale().toString().equals(Locale.US.toString())) { //国际版用邮箱
            return Util.getJsonString(new String[]{"email", "valCode", "flag"},
                    new Object[]{account, code, codeType.ordinal()});
        }
        else {
            return Util.getJsonString(new String[]{"telephone", "valCode", "flag"},
                    new Object[]{account, code, codeType.ordinal()});
        }
    }

    @Override
    protected void onSuccess(JSONObject jobj) throws JSONException {
        // A success without a token only logs, so neither 1029 nor 1030 is sent and listeners hear
        // nothing for this call.
        if (!jobj.has("token")) {
            Log.e(TAG, "校验成功，但没有返回token.");
            return;
        }

        BaseHandler.sendMsg(1029, jobj.getString("token"));
    }

    @Override
    protected void onFail() {
        BaseHandler.sendMsg(1030, error);
    }

    @Override
    protected void onTimeout() {
        BaseHandler.sendMsg(1030, error);
    }
}
