package com.torsarel.view;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Environment;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.NumberPicker;

import com.garrevan.base.define.Constant;
import com.garrevan.base.util.Util;
import com.garrevan.lib.AppCloud;
import com.garrevan.lib.service.DeviceManager;
import com.garrevan.view.core.DeviceTypeManager;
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
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;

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
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        Constant.SOFT_PATH = tmp.newFolder("sdcard").getPath();
        app = new AppCloud(tmp.newFolder());
        File conditions = new File(app.cloud.dataDir, "config/oven/condition.json"); // the oven's power and offset as conditions
        conditions.getParentFile().mkdirs();
        Files.write(conditions.toPath(), ("[{\"cond\":1,\"dvid\":\"1\",\"dvname\":\"Power\",\"dvtype\":2},"
                + "{\"cond\":1,\"dvid\":\"3\",\"dvname\":\"Offset\",\"dvtype\":1,\"min\":-5,\"max\":5}]").getBytes());
        account = app.cloud.addUser(PHONE, Util.md5("secret1", 32));
        app.cloud.bind(account, "oven1", "Oven", "oven", null);
        app.cloud.bind(account, "dev2", "Heater", "model2", null);
        app.logIn(PHONE, "secret1");
        AppCloud.await(() -> DeviceManager.getInstance().getDevice2("oven1") != null
                && DeviceTypeManager.getInstance().getDeviceType("oven") != null
                && !DeviceTypeManager.getInstance().getDeviceType("oven").isConditionEmpty());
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

    /** The oven's power, switched on, picked on SmartConSettingActivity as the scene's condition. */
    private static void pickPowerOn(Activity screen) {
        screen.findViewById(R.id.conditon_btn).performClick();
        Intent asked = shadowOf(screen).getNextStartedActivityForResult().intent;
        SmartConSettingActivity setting = Robolectric.buildActivity(SmartConSettingActivity.class, asked).setup().get();
        ListView rows = setting.findViewById(R.id.dvid_list);
        rows.performItemClick(rows.getAdapter().getView(0, null, rows), 0, 0);
        ListView options = ShadowDialog.getLatestDialog().findViewById(R.id.dialog_listview);
        options.performItemClick(options.getAdapter().getView(1, null, options), 1, 1);
        setting.findViewById(R.id.finish_txt).performClick();
        shadowOf(screen).receiveResult(asked, Activity.RESULT_OK, shadowOf(setting).getResultIntent());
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

        pickPowerOn(add);
        pickDevice(add, R.id.action_btn, "toData", "dev2", "Heater");
        nameScene(add, "");
        assertEquals(add.getString(R.string.scene_name_not_null), ShadowToast.getTextOfLatestToast());
        nameScene(add, "Evening");

        AppCloud.await(add::isFinishing);
        JsonObject rule = account.rules.get(0);
        assertEquals("Evening", rule.get("name").getAsString());
        JsonObject condition = rule.getAsJsonArray("fromData").get(0).getAsJsonObject();
        assertEquals("oven1", condition.get("did").getAsString());
        assertEquals("1", condition.get("value").getAsString());
        assertEquals("dev2", rule.getAsJsonArray("toData").get(0).getAsJsonObject().get("did").getAsString());
    }

    @Test
    public void aConditionOnANumberKeepsTheNumberPicked() throws Exception {
        SmartSceneAddActivity add = Robolectric.buildActivity(SmartSceneAddActivity.class).setup().get();
        add.findViewById(R.id.conditon_btn).performClick();
        Intent asked = shadowOf(add).getNextStartedActivityForResult().intent;
        SmartConSettingActivity setting = Robolectric.buildActivity(SmartConSettingActivity.class, asked).setup().get();
        ListView rows = setting.findViewById(R.id.dvid_list);
        rows.performItemClick(rows.getAdapter().getView(1, null, rows), 1, 1);
        Dialog numbers = ShadowDialog.getLatestDialog();
        ((NumberPicker) numbers.findViewById(R.id.value_picker)).setValue(7); // the 8th of -5..5
        numbers.findViewById(R.id.confirm).performClick();
        setting.findViewById(R.id.finish_txt).performClick();

        JSONObject data = new JSONObject(shadowOf(setting).getResultIntent().getStringExtra("data"));
        assertEquals("2", data.getJSONArray("fromData").getJSONObject(0).getString("value"));
    }
}
