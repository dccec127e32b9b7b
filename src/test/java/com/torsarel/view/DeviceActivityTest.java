package com.torsarel.view;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.widget.TextView;

import com.garrevan.base.define.Constant;
import com.garrevan.base.util.Util;
import com.garrevan.lib.AppCloud;
import com.garrevan.lib.service.CloudMessageSender;
import com.garrevan.view.core.DeviceViewManager;
import com.garrevan.view.core.XmlContainer;
import com.garrevan.view.util.ViewGlobal;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.time.Duration;

import standin.StubCloud;

/** A bound heater's control panel (DeviceActivity, as the home tab opens it): a control's command goes out, the status back updates the panel. */
@RunWith(RobolectricTestRunner.class)
public class DeviceActivityTest {
    private static final String PHONE = "13900000089";
    private static final String[] PACKAGE = {"design.xml", "config.xml", "images/power_on.png",
            "images/power_off.png", "resources/en_US.properties"};

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    private AppCloud app;

    @Before
    public void setUp() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        Constant.SOFT_PATH = tmp.newFolder("sdcard").getPath();
        app = new AppCloud(tmp.newFolder());
        for (String f : PACKAGE) {                            // the heater's design package, as the cloud serves it
            File out = new File(app.cloud.dataDir, "config/virm02/" + f);
            out.getParentFile().mkdirs();
            try (InputStream in = RuntimeEnvironment.getApplication().getAssets().open("WJL_008_D01/" + f)) {
                Files.copy(in, out.toPath());
            }
        }
        StubCloud.User account = app.cloud.addUser(PHONE, Util.md5("secret1", 32));
        JsonObject heater = app.cloud.bind(account, "dev7", "Heater", "D01", null);
        heater.addProperty("modelId", "virm02");
        heater.addProperty("firm", "WJL");
        heater.addProperty("product", "008");
        app.cloud.deviceStatus.get("dev7").addProperty("4", "20");
        ViewGlobal.viewAction = CloudMessageSender.getInstance();
        app.logIn(PHONE, "secret1");
        AppCloud.await(() -> new File(Constant.SOFT_PATH, "WJL_008_D01/design.xml").exists());
    }

    @After
    public void tearDown() throws Exception {
        app.stop();
    }

    private static String text(XmlContainer c, String name) {
        return ((TextView) c.findView(name).getView()).getText().toString();
    }

    @Test
    public void aControlSendsItsCommandAndTheStatusUpdatesThePanel() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), DeviceActivity.class).putExtra("deviceId", "dev7");
        ActivityController<DeviceActivity> screen = Robolectric.buildActivity(DeviceActivity.class, intent).setup();
        screen.windowFocusChanged(true);
        AppCloud.await(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20)); // the cached status is replayed after 10 ms
            return DeviceViewManager.getView("dev7") != null
                    && "20".equals(text(DeviceViewManager.getView("dev7").getMainContainer(), "targetTemp"));
        });
        XmlContainer panel = DeviceViewManager.getView("dev7").getMainContainer();

        panel.findView("tempUp").getView().performClick();

        AppCloud.await(() -> "21".equals(text(panel, "targetTemp")));
        assertEquals("21", app.cloud.deviceStatus.get("dev7").get("4").getAsString());
    }
}
