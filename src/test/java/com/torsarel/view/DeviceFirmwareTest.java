package com.torsarel.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.garrevan.base.util.DataUtil;
import com.garrevan.base.util.Global;
import com.garrevan.base.util.Util;
import com.garrevan.lib.AppCloud;
import com.garrevan.lib.message.channel.OtaStatusMessage;
import com.garrevan.lib.service.DeviceManager;
import com.garrevan.lib.service.ServiceRequests;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.torsarel.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

import standin.StubCloud;

/** A device's info on DeviceAboutActivity; the firmware update it finds is applied on ModuleUpdateActivity. */
@RunWith(RobolectricTestRunner.class)
public class DeviceFirmwareTest {
    private static final String PHONE = "13900000086";

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    private AppCloud app;
    private StubCloud.User account;

    @Before
    public void setUp() throws Exception {
        app = new AppCloud(tmp.newFolder());
        account = app.cloud.addUser(PHONE, Util.md5("secret1", 32));
        app.cloud.bind(account, "dev1", "Oven", "model1", null);
        app.logIn(PHONE, "secret1");
        AppCloud.await(() -> DeviceManager.getInstance().getDevice2("dev1") != null);
    }

    @After
    public void tearDown() throws Exception {
        app.stop();
    }

    private static String text(android.app.Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    @Test
    public void theInfoClosesWhenTheHostUnbindsTheDevice() throws Exception {
        app.cloud.bind(account, "dev9", "Kettle", "model9", null); // its own: the versions read here are kept
        ServiceRequests.startDeviceListRequest();
        AppCloud.await(() -> DataUtil.getUserDeviceByDid("dev9", Global.user.getUid()) != null); // stored
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), DeviceAboutActivity.class).putExtra("deviceId", "dev9");
        DeviceAboutActivity about = Robolectric.buildActivity(DeviceAboutActivity.class, intent).setup().get();
        app.cloud.push(account, JsonParser.parseString("{cmd:'notify',type:'unbind',did:'dev9',nick:'Wu'}").getAsJsonObject());
        AppCloud.await(() -> !DataUtil.getMsgList("typeOfficial", 0, 20, null).isEmpty());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1)); // the notice comes a second later
        ShadowDialog.getLatestDialog().findViewById(R.id.confirm).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(about.isFinishing());
    }

    @Test
    public void theInfoIsShownAndTheFirmwareUpdateFoundAndApplied() throws Exception {
        JsonObject update = new JsonObject();
        update.addProperty("newVer", "1.1");
        update.addProperty("info", "Faster heating");
        app.cloud.firmwareUpdate.put("dev1", update);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), DeviceAboutActivity.class).putExtra("deviceId", "dev1");
        DeviceAboutActivity about = Robolectric.buildActivity(DeviceAboutActivity.class, intent).setup().get();
        assertEquals("dev1", text(about, R.id.device_id_txt));
        AppCloud.await(() -> about.findViewById(R.id.version_img).getVisibility() == View.VISIBLE);
        assertEquals("1.0", text(about, R.id.version_txt));

        about.findViewById(R.id.version_layout).performClick();
        Intent next = shadowOf(about).getNextStartedActivity();
        ModuleUpdateActivity module = Robolectric.buildActivity(ModuleUpdateActivity.class, next).setup().get();
        assertEquals("1.1", text(module, R.id.version_txt));
        assertEquals("Faster heating", text(module, R.id.content_txt));

        module.findViewById(R.id.update_btn).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.confirm).performClick();
        AppCloud.await(() -> app.messages.stream().anyMatch(m -> m.what == 9009 && ((OtaStatusMessage) m.obj).getStatus() == 7));
        assertEquals("1.1", app.cloud.firmwareVersion.get("dev1"));
        AppCloud.await(module::isFinishing);
    }
}
