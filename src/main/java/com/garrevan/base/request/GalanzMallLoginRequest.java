/*
 * Builds a signed POST for the mall's member.autologin call and reads back a session id. getParams
 * requires a saved login, encrypts the user's login name with an RSA public key into a Base64
 * secretKey, adds fixed fields and a timestamp in seconds, and signs the result. handle stores
 * response.session_id in Global and posts message 9022.
 */
package com.garrevan.base.request;

import android.text.TextUtils;

import com.garrevan.base.core.BaseHandler;
import com.garrevan.base.util.AdvanceRSAUtils;
import com.garrevan.base.util.Base64Utils;
import com.garrevan.base.util.Global;
import com.garrevan.base.util.Log;
import com.garrevan.base.util.Util;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class GalanzMallLoginRequest extends BaseRequest {

    public static final String TAG = GalanzMallLoginRequest.class.getSimpleName();


    public GalanzMallLoginRequest() {
        method = "POST";
        url = "https://mall.example/index.php/openapi/rpc/service";
        needLogin = false;
    }

    @Override
    public String getUrl() {
        return url;
    }

    public Map<String, String> getParams() {

        // Returns null when no login is saved, so callers must check the result before sending.
        if(!Global.isSaveLogin()){
            Log.e(TAG,"尚未登陆成功，不能访问商城.");
            return null;
        }

        byte[] key = Global.user.getLoginName().getBytes();
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("secretKey", Base64Utils.encode(
                    AdvanceRSAUtils.encryptByPublicKey(key, "MIGfMA0GCSqGSIb3DQEBAQUAA4GNADCBiQKBgQCQ4wcXkmYztAEYMvGWGyEt/gesvD1neA8miHQD+nZG/E/meCW5uJUZ4S2O2gmbYVSrfxkTRaWe+YvvB7jUXR2wup+UZ5llnwbGg8iyLVYo0orA2JN8JeDNF7iEif+zMXws1v96WBmiv4BHLNBtKuBRlsxaK20Q9uv4qy4s4JziCQIDAQAB")));
        } catch (Exception e) {
            // On an exception only a log is written, and content is built without a secretKey
            // entry.
            Log.e(TAG, "第三方系统登录,生成secretKey时出错：" + e.getMessage());
            e.printStackTrace();
        }

        Map<String, String> params = new HashMap();
        params.put("flag", "G+");
        params.put("content", jsonObject.toString());
        params.put("charset","utf-8");
        params.put("method","member.autologin");
        // Seconds since the epoch; the same value goes into both the params and the signed string.
        long timestamp = System.currentTimeMillis()/1000;
        params.put("timestamp", timestamp+"");
        params.put("type","json");
        params.put("ver","1");
        // The signed string joins each key followed by its value, with keys in alphabetical order:
        // charset, content, flag, method, timestamp, type, ver. sign itself is excluded. Any
        // change to a param must be mirrored here.
        StringBuilder mb = new StringBuilder();
        mb.append("charset");
        mb.append("utf-8");
        mb.append("content");
        mb.append(jsonObject.toString());
        mb.append("flag");
        mb.append("G+");
        mb.append("method");
        mb.append("member.autologin");
        mb.append("timestamp");
        mb.append(timestamp);
        mb.append("type");
        mb.append("json");
        mb.append("ver");
        mb.append("1");

        String sign = getSign("SIGN_SECRET_PLACEHOLDER", mb.toString());
        params.put("sign", sign);
        return params;
    }

    @Override
    public boolean handle(String result) throws JSONException {
        if (TextUtils.isEmpty(result) ){
            return false;
        }
        JSONObject jsonObject = new JSONObject(result);
        if(jsonObject.has("response")){
            jsonObject = jsonObject.getJSONObject("response");
            if(jsonObject.has("success") && jsonObject.getInt("success")==1){
                if(jsonObject.has("session_id")) {
                    String sessionId = jsonObject.getString("session_id");
                    Global.galanzSession=sessionId;
                    BaseHandler.sendMsg(9022);
                    return true;
                }
            }

        }
        return false;
    }

    /**
     * Two rounds of upper-cased 32-character md5. The second argument is hashed first, then the
     * first argument is appended and the whole is hashed again. For string s and key k this gives
     * MD5(MD5(s) + k).
     */
    private String getSign(String key, String secretKey) {
        String secretkey = Util.md5(secretKey, 32).toUpperCase(Locale.getDefault()) + key;
        return Util.md5(secretkey, 32).toUpperCase(Locale.getDefault());
    }

}
