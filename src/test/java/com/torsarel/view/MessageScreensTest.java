package com.torsarel.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.garrevan.base.define.Constant;
import com.garrevan.base.domain.Msg;
import com.garrevan.base.manager.CacheManager;
import com.garrevan.base.util.DataUtil;
import com.garrevan.base.util.Global;
import com.garrevan.base.util.Util;
import com.garrevan.lib.AppCloud;
import com.garrevan.lib.service.DeviceManager;
import com.garrevan.lib.service.ServiceRequests;
import com.google.gson.JsonArray;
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
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.time.Duration;

import standin.StubCloud;

/** Messages: settings, the list of pushed and fetched messages, a device alarm pushed on the channel. */
@RunWith(RobolectricTestRunner.class)
public class MessageScreensTest {
    private static final String PHONE = "13900000101";

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    private AppCloud app;
    private StubCloud.User account;

    @Before
    public void setUp() throws Exception {
        app = new AppCloud(tmp.newFolder());
        account = app.cloud.addUser(PHONE, Util.md5("secret1", 32));
        app.cloud.bind(account, "dev1", "Oven", "model1", null);
        DeviceManager.getInstance().clearDevices(); // a fresh app holds none yet
        app.logIn(PHONE, "secret1");
        AppCloud.await(() -> DataUtil.getUserDeviceByDid("dev1", Global.user.getUid()) != null); // stored
        CacheManager.initCache(); // the app's settings, as its start opens them
    }

    @After
    public void tearDown() throws Exception {
        app.stop();
    }

    private static JsonObject json(String s) {
        return JsonParser.parseString(s).getAsJsonObject();
    }

    @Test
    public void messageSettingsAreSaved() {
        MessageSettingActivity page = Robolectric.buildActivity(MessageSettingActivity.class).setup().get();
        page.findViewById(R.id.sound_img).performClick();
        page.findViewById(R.id.vibrate_img).performClick();
        assertFalse(CacheManager.getBoolean("isSoundOn", true));
        MessageSettingActivity again = Robolectric.buildActivity(MessageSettingActivity.class).setup().get();
        ImageView vibrate = again.findViewById(R.id.vibrate_img);
        assertEquals(R.drawable.switch_on, shadowOf(vibrate.getDrawable()).getCreatedFromResId());
    }

    @Test
    public void pushedAndFetchedMessagesAreListedAndOneOpensRead() throws Exception {
        app.cloud.push(account, json("{cmd:'message',type:3,title:'Pushed',intro:'i',param:'Reply one'}"));
        AppCloud.await(() -> DataUtil.getMsgList("typeOfficial", 0, 20, null).size() == 1);
        account.offlineMessages.add(json("{cmd:'message',type:3,title:'Fetched',intro:'i',param:'Reply two'}"));
        ServiceRequests.requestTools();
        AppCloud.await(() -> DataUtil.getMsgList("typeOfficial", 0, 20, null).size() == 2);

        Intent open = new Intent().putExtra("msgType", "typeOfficial");   // as the me tab opens it
        MsgListActivity list = Robolectric.buildActivity(MsgListActivity.class, open).setup().get();
        ListView rows = list.findViewById(R.id.msg_list);
        shadowOf(rows).populateItems();
        assertEquals(2, rows.getCount() - rows.getFooterViewsCount());
        TextView unread = rows.getChildAt(0).findViewById(R.id.txt_title);   // dark until opened
        assertEquals(list.getResources().getColor(R.color.tip_text_dark), unread.getCurrentTextColor());
        shadowOf(rows).performItemClick(0);
        Intent detail = shadowOf(list).getNextStartedActivity();
        Msg msg = (Msg) detail.getSerializableExtra("msgInfo");
        Robolectric.buildActivity(MsgDetailActivity.class, detail).setup();
        assertEquals("1", DataUtil.getMsgWithId(msg.getId()).getIsRead());
    }

    @Test
    public void aDeviceAlarmPushedOnTheChannelIsNotified() throws Exception {
        app.cloud.push(account, json("{cmd:'alarm',from:'dev1',aid:[1,2,6],msg:'Door open'}"));
        NotificationManager nm = (NotificationManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.NOTIFICATION_SERVICE);
        AppCloud.await(() -> !DataUtil.getMsgList("typeDevice", 0, 20, "dev1").isEmpty());
        Msg alarm = DataUtil.getMsgList("typeDevice", 0, 20, "dev1").get(0);
        assertEquals("Door open", alarm.getContent());
        assertEquals("Oven", shadowOf(nm).getNotification(Integer.parseInt(alarm.getId()))
                .extras.getString(Notification.EXTRA_TITLE));
    }

    @Test
    public void aDeviceFaultPushedOnTheChannelIsNotified() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        Constant.SOFT_PATH = tmp.newFolder("sdcard").getPath();
        for (String f : new String[] {"design.xml", "faults.json"}) { // the heater's package, as the cloud serves it
            File out = new File(app.cloud.dataDir, "config/virm02/" + f);
            out.getParentFile().mkdirs();
            try (InputStream in = RuntimeEnvironment.getApplication().getAssets().open("WJL_008_D01/" + f)) {
                Files.copy(in, out.toPath());
            }
        }
        JsonObject heater = app.cloud.bind(account, "dev7", "Heater", "D01", null);
        heater.addProperty("modelId", "virm02");
        heater.addProperty("firm", "WJL");
        heater.addProperty("product", "008");
        ServiceRequests.startDeviceListRequest();
        AppCloud.await(() -> new File(Constant.SOFT_PATH, "WJL_008_D01/faults.json").exists());
        app.cloud.push(account, json("{cmd:'fault',from:'dev7',fids:[1]}"));
        AppCloud.await(() -> !DataUtil.getMsgList("typeDevice", 0, 20, "dev7").isEmpty());
        Msg fault = DataUtil.getMsgList("typeDevice", 0, 20, "dev7").get(0);
        NotificationManager nm = (NotificationManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.NOTIFICATION_SERVICE);
        assertEquals("Water low", shadowOf(nm).getNotification(Integer.parseInt(fault.getId()))
                .extras.getString(Notification.EXTRA_TEXT));
    }

    @Test
    public void aDeviceNoticePushedOnTheChannelShowsItsDialog() throws Exception {
        MessageSettingActivity front = Robolectric.buildActivity(MessageSettingActivity.class).setup().get();
        app.cloud.push(account, json("{cmd:'notify',type:'bind',did:'dev1',nick:'Wu'}"));
        AppCloud.await(() -> !DataUtil.getMsgList("typeDevice", 0, 20, "dev1").isEmpty());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1)); // the dialog comes a second later
        TextView content = ShadowDialog.getLatestDialog().findViewById(R.id.content);
        assertEquals(front.getString(R.string.notify_client_bind, "Wu", "Oven"), content.getText().toString());
    }
}
