package com.garrevan.lib.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.garrevan.base.util.Global;
import com.garrevan.base.util.Util;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;

/** SmsMonitor as the registration page uses it: an incoming text hands its code to the page. */
@RunWith(RobolectricTestRunner.class)
public class SmsMonitorTest {

    private String received;

    /** A GSM SMS-DELIVER PDU from +8610690000 with the body in UCS-2. */
    private static byte[] pdu(String body) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(0);                                   // no SMSC
        out.write(0x04);                                // SMS-DELIVER
        String digits = "8610690000";
        out.write(digits.length());
        out.write(0x91);                                // international
        for (int i = 0; i < digits.length(); i += 2) {
            out.write((digits.charAt(i + 1) - '0') << 4 | (digits.charAt(i) - '0'));
        }
        out.write(0);                                   // PID
        out.write(0x08);                                // DCS: UCS-2
        for (int i = 0; i < 7; i++) out.write(0x11);    // time stamp
        byte[] ud = body.getBytes(StandardCharsets.UTF_16BE);
        out.write(ud.length);
        out.write(ud, 0, ud.length);
        return out.toByteArray();
    }

    private void deliver(SmsMonitor monitor, String body) {
        Intent intent = new Intent("android.provider.Telephony.SMS_RECEIVED");
        intent.putExtra("pdus", new Object[]{pdu(body)});
        intent.putExtra("format", "3gpp");
        RuntimeEnvironment.getApplication().sendBroadcast(intent);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void codeOfASignedTextReachesTheCallback() {
        Application app = RuntimeEnvironment.getApplication();
        Global.context = app;
        SmsMonitor monitor = new SmsMonitor(app);
        monitor.setCallback(msg -> received = msg);
        monitor.startListening();

        deliver(monitor, "您好，验证码为123456，5分钟内有效");      // no 【signature】: ignored
        assertNull(received);

        deliver(monitor, "【Torsarel】您的验证码为654321，5分钟内有效");
        assertEquals("654321", Util.parseValidateCode(received));

        monitor.stopListening();
        received = null;
        deliver(monitor, "【Torsarel】您的验证码为111111，5分钟内有效");
        assertNull(received);
    }
}
