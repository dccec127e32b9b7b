package com.torsarel.view;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.widget.EditText;

import com.garrevan.base.util.Util;
import com.garrevan.lib.AppCloud;
import com.garrevan.lib.service.DeviceManager;
import com.google.gson.JsonObject;
import com.torsarel.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import standin.StubCloud;

/** A smart scene made on SmartSceneAddActivity from a condition device and an action device. */
@RunWith(RobolectricTestRunner.class)
public class SmartSceneTest {
    private static final String PHONE = "13900000087";

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    private AppCloud app;
    private StubCloud.User account;

    @Before
    public void setUp() throws Exception {
        app = new AppCloud(tmp.newFolder());
        account = app.cloud.addUser(PHONE, Util.md5("secret1", 32));
        app.cloud.bind(account, "dev1", "Oven", "model1", null);
        app.cloud.bind(account, "dev2", "Heater", "model2", null);
        app.logIn(PHONE, "secret1");
        AppCloud.await(() -> DeviceManager.getInstance().getDevice2("dev2") != null);
    }

    @After
    public void tearDown() throws Exception {
        app.stop();
    }

    /** The device and settings SmartConSettingActivity hands back, in its result's form. */
    private static void pickDevice(Activity screen, int button, String side, String did, String name) {
        screen.findViewById(button).performClick();
        Intent asked = shadowOf(screen).getNextStartedActivityForResult().intent;
        String data = "{\"dname\":\"" + name + "\",\"did\":\"" + did + "\",\"" + side + "\":[{\"did\":\"" + did
                + "\",\"dvid\":\"1\",\"opt\":1,\"value\":\"1\",\"info\":\"" + name + " on\"}]}";
        shadowOf(screen).receiveResult(asked, Activity.RESULT_OK, new Intent().putExtra("data", data));
    }

    private static void nameScene(Activity screen, String name) {
        screen.findViewById(R.id.finish_txt).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.edit)).setText(name);
        dialog.findViewById(R.id.confirm).performClick();
    }

    @Test
    public void aSceneIsMadeFromTheDevicesPicked() throws Exception {
        SmartSceneListActivity list = Robolectric.buildActivity(SmartSceneListActivity.class).setup().get();
        list.findViewById(R.id.smart_add).performClick();
        SmartSceneAddActivity add = Robolectric.buildActivity(SmartSceneAddActivity.class,
                shadowOf(list).getNextStartedActivity()).setup().get();

        pickDevice(add, R.id.conditon_btn, "fromData", "dev1", "Oven");
        pickDevice(add, R.id.action_btn, "toData", "dev2", "Heater");
        nameScene(add, "");
        assertEquals(add.getString(R.string.scene_name_not_null), ShadowToast.getTextOfLatestToast());
        nameScene(add, "Evening");

        AppCloud.await(add::isFinishing);
        JsonObject rule = account.rules.get(0);
        assertEquals("Evening", rule.get("name").getAsString());
        assertEquals("dev1", rule.getAsJsonArray("fromData").get(0).getAsJsonObject().get("did").getAsString());
        assertEquals("dev2", rule.getAsJsonArray("toData").get(0).getAsJsonObject().get("did").getAsString());
    }
}
