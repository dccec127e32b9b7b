package com.torsarel.view.wxapi;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.os.Message;

import com.garrevan.base.core.BaseHandler;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/** A refused WeChat sign-in, as WeChat opens WXEntryActivity with it, reaches the screens with why. */
@RunWith(RobolectricTestRunner.class)
public class WXEntryActivityTest {
    private final List<Message> received = new ArrayList<>();
    private final BaseHandler screen = new BaseHandler(msg -> received.add(Message.obtain(msg)));

    @After
    public void tearDown() {
        screen.removeSelf(screen);
    }

    private Message answer(int errCode, String code) {
        screen.addSelf(screen);
        SendAuth.Resp resp = new SendAuth.Resp();
        resp.errCode = errCode;
        resp.code = code;
        Bundle extras = new Bundle();
        resp.toBundle(extras);
        Robolectric.buildActivity(WXEntryActivity.class, new Intent().putExtras(extras)).setup();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, received.size());
        return received.get(0);
    }

    @Test
    public void refusedSignInTellsWhy() {
        Message msg = answer(BaseResp.ErrCode.ERR_AUTH_DENIED, null);
        assertEquals(2105, msg.what);
        assertEquals("WeChat sign-in was refused", msg.obj);
    }
}
