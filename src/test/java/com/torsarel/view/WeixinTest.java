package com.torsarel.view;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import com.garrevan.base.tools.Errors;
import com.garrevan.base.util.FileUtil;
import com.garrevan.base.util.Util;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.torsarel.AppHost;
import com.torsarel.R;
import com.torsarel.view.wxapi.WXEntryActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

/** WeChat sign-in's screens: they open, and the stand-in cloud's answer reaches them. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class WeixinTest {
    private AppHost host;

    @Before
    public void setUp() throws Exception {
        host = new AppHost();
        FileUtil.initSdcard(); // the app's folders and error texts, as its start and a login make them
        Errors.instance().initErrors("8");
        AppHost.await(() -> Errors.instance().getError("20010") != null);
    }

    @After
    public void tearDown() throws Exception {
        host.stop();
    }

    private static void awaitToast(String text) throws Exception {
        AppHost.await(() -> text.equals(String.valueOf(ShadowToast.getTextOfLatestToast())));
    }

    @Test
    public void signInCodeGoesToTheCloud() throws Exception {
        Activity login = AppHost.open(new Intent(host.app, LoginActivity.class));
        login.findViewById(R.id.img_weixin_login).performClick();
        awaitToast(login.getString(R.string.share_noinstall_weixin)); // no WeChat on this host

        SendAuth.Resp resp = new SendAuth.Resp();
        resp.code = "c0de";
        Bundle answer = new Bundle();
        resp.toBundle(answer);
        AppHost.open(new Intent(host.app, WXEntryActivity.class).putExtras(answer));
        awaitToast("WeChat is not available");

        resp.errCode = BaseResp.ErrCode.ERR_AUTH_DENIED;                 // the user said no
        resp.toBundle(answer);
        AppHost.open(new Intent(host.app, WXEntryActivity.class).putExtras(answer));
        awaitToast("WeChat sign-in was refused");
    }

    @Test
    public void bindingScreensReachTheCloud() throws Exception {
        host.cloud.addUser("13800000000", Util.md5("secret1", 32));
        Activity login = AppHost.open(new Intent(host.app, LoginActivity.class));
        ((TextView) login.findViewById(R.id.login_name_edit)).setText("13800000000");
        ((TextView) login.findViewById(R.id.login_pwd_edit)).setText("secret1");
        login.findViewById(R.id.login_btn).performClick();
        AppHost.await(login::isFinishing);

        Activity accounts = AppHost.open(new Intent(host.app, BindThirdAccountActivity.class));
        assertEquals(accounts.getString(R.string.weixin_bind), ((TextView) accounts.findViewById(R.id.tv_bind_status)).getText().toString());

        Activity bind = AppHost.open(new Intent(host.app, BindPhoneActivity.class));
        ((TextView) bind.findViewById(R.id.nick_edit)).setText("13800000000");
        ((TextView) bind.findViewById(R.id.valcode_edit)).setText("123456");
        bind.findViewById(R.id.bind_btn).performClick();
        awaitToast("WeChat is not available");
    }
}
