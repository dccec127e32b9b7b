/*
 * Asks the server to send a verification code to an account: by email when the locale is en_US,
 * and by telephone otherwise. The body carries the purpose as the enum ordinal in "flag".
 * Telephone accounts of at least six characters also get an MD5 sign. Success sends the requested
 * ValCodeType as message 1028, and failure or timeout sends the error as 1027.
 */
package com.garrevan.lib.request.tools;

import android.text.TextUtils;

import com.garrevan.base.core.BaseHandler;
import com.garrevan.base.define.AppConfig;
import com.garrevan.base.define.Server;
import com.garrevan.base.request.BaseRequest;
import com.garrevan.base.util.Global;
import com.garrevan.base.util.Util;

import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * @description: 发送验证码到用户上
 */

public class ValCodeSendRequest extends BaseRequest {
    public final static String TAG = "ValCodeSendRequest";

    private String account = null;
    private ValCodeType codeType = ValCodeType.VALCODE_REGIST;

    /**
     * The server receives ordinal() as the flag, so the constants must keep their order. The two
     * reserved entries hold positions 5 and 6, which keeps BIND_PHONE at 7.
     */
    public static enum ValCodeType {
        VALCODE_UNDEFINED, // 0. 不指定
        VALCODE_REGIST, // 1. 注册
        VALCODE_RESET_PASSWORD, // 2. 重置密码
        VALCODE_CHANGE_EMAIL, //3. 更换邮箱
        VALCODE_CHANGE_PHONE, //4. 更换手机
        VALCODE_UNDEFINED2, //保留字
        VALCODE_UNDEFINED3, //保留字
        BIND_PHONE, //7.绑定手机
        VALCODE_LOGIN // 8. 验证码登陆

    }

    public ValCodeSendRequest(String number, ValCodeType type) {
        super();

        account = number;
        codeType = type;

        this.method = "POST";
        this.url = "/valCode/send";
        this.needLogin = false;
    }

    @Override
    public String getUrl() {
        return Server.httpServer_V20 + "/" + AppConfig.PLATFORM_ID + url;
    }

    @Override
    public String getContent() {
        // A null type yields a null body.
        if(codeType == null)
            return null;

        // Only an exact match with Locale.US (en_US) takes the email branch; any other English
        // locale uses telephone.
        if(Global.locale().toString().equals(Locale.US.toString())) { //国际版用邮箱
            return Util.getJsonString(new String[]{"email", "flag"},
                    new Object[]{account, codeType.ordinal()});
        } else {
            if(!TextUtils.isEmpty(account) && account.length() >= 6){
                // For "13812345678" the middle is "12345", reversed to "54321", and sign =
                // md5("138"+"678"+"54321"). An account shorter than 6 characters is sent without a
                // sign.
                StringBuffer mix = new StringBuffer(account.substring(3,account.length()-3)) ;
                mix= mix.reverse();

                String sign = Util.md5(account.substring(0,3)+ account.substring(account.length()-3,account.length())+mix,32); //前三位+后三位+中间倒序
                return Util.getJsonString(new String[]{"telephone", "flag","sign"},
                        new Object[]{account, codeType.ordinal(),sign});
                }else
                return Util.getJsonString(new String[]{"telephone", "flag"},
                    new Object[]{account, codeType.ordinal()});
        }


    }

    @Override
    protected void onSuccess(JSONObject jobj) throws JSONException {
        // Success reports the requested type rather than the response, so the listener knows which
        // purpose the code was sent for.
        BaseHandler.sendMsg(1028, codeType);
    }

    @Override
    protected void onFail() {
        BaseHandler.sendMsg(1027, error);
    }

    @Override
    protected void onTimeout() {
        BaseHandler.sendMsg(1027, error);
    }
}
