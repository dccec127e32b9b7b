/*
 * Receives WeChat SDK responses. Non-authorization responses go to the superclass. A sign-in
 * response becomes a BaseHandler message: 2103 with the auth code on success, or 2104, 2105 or
 * 2106 with a localized text for cancel, denial or any other error.
 */
package com.torsarel.view.wxapi;

import com.garrevan.base.core.BaseHandler;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.torsarel.R;
import com.umeng.socialize.weixin.view.WXCallbackActivity;

/**
 * 微信返回结果的Activity
 */
public class WXEntryActivity extends WXCallbackActivity {

    /** A WeChat sign-in answer goes to the login or account screen (2103 with the code). */
    @Override
    public void onResp(BaseResp resp) {
        if (!(resp instanceof SendAuth.Resp)) {
            super.onResp(resp);
        } else if (resp.errCode == BaseResp.ErrCode.ERR_OK) {
            BaseHandler.sendMsg(2103, ((SendAuth.Resp) resp).code);
        } else if (resp.errCode == BaseResp.ErrCode.ERR_USER_CANCEL) {
            BaseHandler.sendMsg(2104, getString(R.string.weixin_auth_cancel));
        } else if (resp.errCode == BaseResp.ErrCode.ERR_AUTH_DENIED) {
            BaseHandler.sendMsg(2105, getString(R.string.weixin_auth_denied));
        } else {
            BaseHandler.sendMsg(2106, getString(R.string.weixin_auth_fail));
        }
    }
}
