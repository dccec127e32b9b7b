package com.garrevan.view.core;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.widget.TextView;

import com.garrevan.base.define.Constant;
import com.garrevan.base.domain.Device;
import com.garrevan.base.util.Global;
import com.garrevan.view.binding.ViewCallback;
import com.garrevan.view.domain.DeviceType;
import com.garrevan.view.domain.DeviceView;
import com.garrevan.view.util.DeviceLoadUtil;
import com.garrevan.view.util.ViewGlobal;
import com.garrevan.view.widget.PageView;

import java.io.File;
import java.io.InputStream;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;

/** The heater's design package (src/main/assets/WJL_008_D01) through DeviceViewManager. */
@RunWith(RobolectricTestRunner.class)
public class DevicePanelTest {
    private static final String TYPE = "WJL_008_D01";
    @Rule public TemporaryFolder sdcard = new TemporaryFolder();
    private Activity activity;

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        Global.context = activity;
    }

    private Device device(boolean virtual) {
        Device device = new Device();
        device.setId(virtual ? TYPE : "dev-7");
        device.setModelId("virm02");
        device.setFirm("WJL");
        device.setProduct("008");
        device.setModel("D01");
        device.setIsVirtual(virtual);
        return device;
    }

    private DeviceView show(Device device) {
        DeviceView deviceView = DeviceViewManager.loadMainView(device);
        activity.setContentView(deviceView.getMainView());
        deviceView.showMain();
        return deviceView;
    }

    private static String text(XmlContainer c, String name) {
        return ((TextView) c.findView(name).getView()).getText().toString();
    }

    @Test
    public void buildsAndShowsThePanelAndItsPage() {
        XmlContainer c = show(device(true)).getMainContainer();
        assertEquals("Heater", text(c, "title"));
        assertEquals("Off", text(c, "powerState"));

        c.findView("settingsButton").getView().performClick();
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(PageView.class.getName(), next.getComponent().getClassName());
        Robolectric.buildActivity(PageView.class, next).setup();
        assertEquals("Boost", text(c, "modeBoost"));
    }

    /** A real device's package arrives as the cloud's zip, DeviceLoadUtil unpacks it, the panel sends through the app's sender. */
    @Test
    public void controlSendsItsCommandToTheSender() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        Constant.SOFT_PATH = sdcard.getRoot().getPath();
        String zip = TYPE + "_1.zip";
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(new File(sdcard.getRoot(), zip)))) {
            for (String f : new String[]{"design.xml", "config.xml", "images/power_on.png", "images/power_off.png", "resources/en_US.properties"}) {
                out.putNextEntry(new ZipEntry(f));
                try (InputStream in = activity.getAssets().open(TYPE + "/" + f)) {
                    out.write(in.readAllBytes());
                }
            }
        }
        DeviceLoadUtil.unZipConfig(new DeviceType("virm02", "1", TYPE, DeviceType.Status.Loading, false), zip);
        final List<String> sent = new ArrayList<>();
        ViewGlobal.viewAction = new RecordingSender(sent);
        Device device = device(false);
        XmlContainer c = show(device).getMainContainer();
        DeviceViewManager.applyStatusUpdate(device, new JSONObject("{\"as\":{\"4\":\"20\"}}"));

        c.findView("tempUp").getView().performClick();

        assertEquals("[dev-7 4=21]", sent.toString());
    }

    @Test
    public void statusUpdatesTheBoundWidgets() throws Exception {
        Device device = device(true);
        XmlContainer c = show(device).getMainContainer();

        DeviceViewManager.applyStatusUpdate(device, new JSONObject("{\"as\":{\"1\":\"1\",\"4\":\"22\"}}"));

        assertEquals("On", text(c, "powerState"));
        assertEquals("22", text(c, "targetTemp"));
    }

    private static class RecordingSender implements ViewCallback {
        private final List<String> sent;

        RecordingSender(List<String> sent) {
            this.sent = sent;
        }

        public void sendCommandWithTwoValues(String deviceId, String attr, String value) {
            sent.add(deviceId + " " + attr + "=" + value);
        }

        public void sendCommand(String cmd) {}
        public void sendCommandWithValue(String cmd, String value) {}
        public void sendCommandWithThreeValues(String cmd, String v1, String v2, String v3) {}
        public void sendCommandWithArrays(String cmd, String[] key, String[] value) {}
        public void removeCommand(String name) {}
        public void updateCommand(String source, String cmd, String value) {}
        public boolean isReady() { return true; }
        public void cancelCommand(String cmd) {}
    }
}
