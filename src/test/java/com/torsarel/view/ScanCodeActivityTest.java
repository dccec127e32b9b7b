package com.torsarel.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.garrevan.lib.service.DeviceManager;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import com.garrevan.base.util.Util;
import com.garrevan.lib.AppCloud;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

/** A scanned QR code: a device's own code binds it; any other code is refused. */
@RunWith(RobolectricTestRunner.class)
public class ScanCodeActivityTest {
    private static final String DID = "0123456789ab";

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    private AppCloud app;

    @Before
    public void setUp() throws Exception {
        app = new AppCloud(tmp.newFolder());
        app.cloud.addUser("13800000009", Util.md5("secret1", 32));
        app.logIn("13800000009", "secret1");
    }

    @After
    public void tearDown() throws Exception {
        app.stop();
    }

    /** The camera stand-in: a preview frame (NV21, 640x480) showing the QR code of text. */
    private static byte[] frame(String text) throws Exception {
        BitMatrix qr = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 400, 400);
        byte[] nv21 = new byte[640 * 480 * 3 / 2];
        Arrays.fill(nv21, (byte) 128);
        for (int y = 0; y < 480; y++) {
            for (int x = 0; x < 640; x++) {
                int qx = x - 120, qy = y - 40;
                boolean dark = qx >= 0 && qy >= 0 && qx < 400 && qy < 400 && qr.get(qx, qy);
                nv21[y * 640 + x] = (byte) (dark ? 0 : 255);
            }
        }
        return nv21;
    }

    @Test
    public void scannedDeviceCodeBindsTheDevice() throws Exception {
        ActivityController<ScanCodeActivity> screen = Robolectric.buildActivity(ScanCodeActivity.class).setup();
        ScanCodeActivity activity = screen.get();

        activity.onPreviewFrame(frame("https://example.invalid/add?ABCDEFGH"), null);
        assertEquals(activity.getString(com.torsarel.R.string.tip_scan_code_invalid), ShadowToast.getTextOfLatestToast());

        activity.onPreviewFrame(frame("https://example.invalid/add?" + DID + "-pin0123456789abcde-"
                + "0123456789abcdef0123456789abcdef"), null);
        AppCloud.await(activity::isFinishing);
        assertTrue(app.cloud.users.values().iterator().next().devices.containsKey(DID));
        AppCloud.await(() -> DeviceManager.getInstance().getDevice2(DID) != null);
        assertFalse(DeviceManager.getInstance().getDevices().isEmpty());
    }
}
