package com.torsarel.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.TextView;

import com.garrevan.base.util.Util;
import com.garrevan.lib.AppCloud;
import com.garrevan.lib.message.channel.OtaStatusMessage;
import com.garrevan.lib.message.channel.UpdateMessage;
import com.garrevan.lib.service.DeviceManager;
import com.google.gson.JsonObject;
import com.torsarel.R;

import org.json.JSONObject;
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

import standin.StubCloud;

/** A module's new firmware, announced as MsgReceiver opens ModuleView, applied as the cloud reports progress. */
@RunWith(RobolectricTestRunner.class)
public class ModuleViewTest {
    private static final String PHONE = "13900000082";

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    private AppCloud app;

    @Before
    public void setUp() throws Exception {
        app = new AppCloud(tmp.newFolder());
        StubCloud.User account = app.cloud.addUser(PHONE, Util.md5("secret1", 32));
        app.cloud.bind(account, "dev1", "Oven", "model1", null);
        app.logIn(PHONE, "secret1");
        AppCloud.await(() -> DeviceManager.getInstance().getDevice2("dev1") != null);
    }

    @After
    public void tearDown() throws Exception {
        app.stop();
    }

    @Test
    public void theOfferedFirmwareIsInstalledWithItsProgressReported() throws Exception {
        JsonObject update = new JsonObject();
        update.addProperty("newVer", "1.1");
        update.addProperty("info", "Faster heating");
        app.cloud.firmwareUpdate.put("dev1", update);
        UpdateMessage notice = new UpdateMessage();
        notice.handle(new JSONObject("{\"from\":\"dev1\",\"newVer\":\"1.1\",\"info\":\"Faster heating\",\"cancel\":1}"));
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ModuleView.class).putExtra("moduleInfo", notice);
        ModuleView view = Robolectric.buildActivity(ModuleView.class, intent).setup().get();
        assertTrue(((TextView) view.findViewById(R.id.content1)).getText().toString().endsWith("1.1"));
        assertTrue(((TextView) view.findViewById(R.id.content2)).getText().toString().endsWith("Faster heating"));

        view.findViewById(R.id.confirm).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.confirm).performClick();

        AppCloud.await(() -> app.messages.stream().anyMatch(m -> m.what == 9009 && ((OtaStatusMessage) m.obj).getStatus() == 7));
        assertEquals("1.1", app.cloud.firmwareVersion.get("dev1"));
        assertTrue(app.messages.stream().anyMatch(m -> m.what == 9009 && ((OtaStatusMessage) m.obj).getStatus() == 1));
    }
}
