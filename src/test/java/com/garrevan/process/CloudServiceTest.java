package com.garrevan.process;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.os.Message;
import android.os.Parcelable;

import com.garrevan.base.data.DBUtil;
import com.garrevan.base.define.AppConfig;
import com.garrevan.base.domain.Device;
import com.garrevan.base.domain.User;
import com.garrevan.base.util.Global;
import com.garrevan.base.util.Util;
import com.garrevan.ipc.ICloudCallback;
import com.garrevan.ipc.ICloudService;
import com.garrevan.result.BroadcastResult;
import com.garrevan.result.ConnectResult;
import com.garrevan.result.LocalLoginResult;
import com.garrevan.result.LoginResult;
import com.garrevan.result.Result;
import com.google.gson.JsonObject;
import standin.StubCloud;
import standin.StubDevice;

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
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CopyOnWriteArrayList;

/** CloudService as the app binds it, against the stand-in cloud on loopback. */
@RunWith(RobolectricTestRunner.class)
public class CloudServiceTest {
    private static final String PHONE = "13800000000";

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private StubCloud cloud;
    private StubCloud.User account;
    private ServiceController<CloudService> controller;
    private ICloudService service;
    private final List<Parcelable> results = new CopyOnWriteArrayList<>();
    private final List<JSONObject> notices = new CopyOnWriteArrayList<>();

    private final ICloudCallback callback = new ICloudCallback.Stub() {
        @Override
        public void onMessage(Message msg) {
            results.add(msg.getData().getParcelable("message"));
        }

        @Override
        public void onNotice(String json) {
            try {
                notices.add(new JSONObject(json));
            } catch (Exception e) {
                throw new AssertionError(e);
            }
        }

        @Override
        public void onResult(int id, String value) {
        }
    };

    @Before
    public void setUp() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Global.context = app;
        Field db = DBUtil.class.getDeclaredField("instance"); // one DBUtil per app process
        db.setAccessible(true);
        db.set(null, null);
        AppConfig.APP_ID = "8";
        AppConfig.PLATFORM_ID = 1;
        AppState.isLogined = false;
        cloud = StubCloud.start(tmp.newFolder());
        cloud.heartbeatSeconds = 1;
        account = cloud.addUser(PHONE, Util.md5("secret1", 32));
        // the app's own server settings point at the stand-in
        DBUtil.instance().addServerInfo(cloud.httpRoot(), "127.0.0.1:" + cloud.tcpPort);
        controller = Robolectric.buildService(CloudService.class).create().startCommand(0, 1);
        service = ICloudService.Stub.asInterface(controller.get().onBind(new Intent(app, CloudService.class)));
        service.registerCallback(callback);
    }

    @After
    public void tearDown() throws Exception {
        controller.destroy();
        ConnectionManager.getInstance().join(5000);
        cloud.stop();
    }

    private void logIn(String password) throws Exception {
        service.login(new User(PHONE, Util.md5(password, 32)), 10001);
    }

    private <T extends Result> T awaitResult(Class<T> type) throws Exception {
        await(() -> find(type) != null);
        return find(type);
    }

    private <T> T find(Class<T> type) {
        for (Parcelable p : results) {
            if (type.isInstance(p)) return type.cast(p);
        }
        return null;
    }

    private JSONObject awaitNotice(String cmd) throws Exception {
        await(() -> notice(cmd) != null);
        return notice(cmd);
    }

    private JSONObject notice(String cmd) {
        for (JSONObject o : notices) {
            if (cmd.equals(o.optString("cmd"))) return o;
        }
        return null;
    }

    private static void await(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 15000;
        while (!condition.call()) {
            shadowOf(Looper.getMainLooper()).idle();
            if (System.currentTimeMillis() > end) fail("timed out");
            Thread.sleep(20);
        }
    }

    @Test
    public void logsInAndConnects() throws Exception {
        logIn("secret1");
        LoginResult login = awaitResult(LoginResult.class);
        assertEquals(0, login.getResultCode());
        assertEquals(PHONE, login.getAccount());
        assertEquals(account.uid, login.getSecret());
        ConnectResult connect = awaitResult(ConnectResult.class);
        assertEquals(0, connect.getResultCode());
        assertEquals(1, connect.getFlag());
        assertTrue(service.isConnected());
    }

    @Test
    public void wrongPasswordIsRefused() throws Exception {
        logIn("wrong");
        LoginResult login = awaitResult(LoginResult.class);
        assertEquals(1009, login.getEventId());
        assertEquals(20001, login.getResultCode());
        assertFalse(service.isConnected());
    }

    @Test
    public void heartbeatsKeepTheChannel() throws Exception {
        logIn("secret1");
        await(() -> service.isConnected());
        await(() -> cloud.heartbeats.get() >= 2);
        assertTrue(service.isConnected());
    }

    @Test
    public void commandComesBackAsDeviceStatus() throws Exception {
        cloud.bind(account, "dev1", "Oven", "model1", null);
        logIn("secret1");
        await(() -> service.isConnected());
        service.removeDevice("{\"to\":\"dev1\",\"cmd\":\"opt\",\"mid\":\"m1\",\"as\":{\"1\":\"on\"}}");
        JSONObject status = awaitNotice("post");
        assertEquals("m1", status.getString("mid"));
        assertEquals("dev1", status.getString("from"));
        assertEquals("on", status.getJSONObject("as").getString("1"));
        assertEquals(1, status.getInt("wan"));
    }

    @Test
    public void pushesReachTheAppAndTheReceiver() throws Exception {
        logIn("secret1");
        await(() -> service.isConnected());
        String[] cmds = {"post", "alarm", "fault", "notify", "message"};
        for (String cmd : cmds) {
            JsonObject push = new JsonObject();
            push.addProperty("cmd", cmd);
            push.addProperty("from", "dev1");
            cloud.push(account, push);
        }
        for (String cmd : cmds) {
            assertEquals("dev1", awaitNotice(cmd).getString("from"));
        }
        List<String> actions = new ArrayList<>();
        for (Intent i : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents()) {
            if (AppConfig.MSG_RECEIVER_NAME.equals(i.getComponent() == null ? null : i.getComponent().getClassName())) {
                actions.add(i.getAction());
                assertEquals("dev1", new JSONObject(i.getStringExtra("msgDetailInfo")).getString("from"));
                assertEquals(account.uid, i.getStringExtra("userId"));
            }
        }
        assertEquals(List.of("msgAlarm", "msgFault", "msgNotify", "msgOfficial"), actions);
    }

    /** On Wi-Fi, with the LAN broadcast pointed at this machine. */
    private static void onWifi() {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(android.content.Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        BroadcastThread.broadcastAddress = "127.0.0.1";
    }

    @Test
    public void lanSearchFindsDeviceInSetup() throws Exception {
        onWifi();
        StubDevice device = new StubDevice("dev9", "model9", new byte[] {0x0a, 0x1b}).start();
        try {
            logIn("secret1");
            await(() -> service.isConnected());
            service.setMode(true, "session1"); // the app starts looking for devices to add
            BroadcastResult found = awaitResult(BroadcastResult.class);
            assertEquals("dev9", found.getDeviceId());
            assertEquals("model9", found.getDeviceName());
            assertEquals("0a1b", found.getDeviceModel().toLowerCase());
        } finally {
            device.stop();
        }
    }

    @Test
    public void boundDeviceOnLanConnectsAndAnswersCommands() throws Exception {
        onWifi();
        StubDevice device = new StubDevice("dev8", "model8", new byte[0]);
        device.lanPin = "0123456789abcdef";
        device.inSetup = false;
        device.start();
        try {
            logIn("secret1");
            await(() -> service.isConnected());
            Device known = new Device(); // as the app's device list keeps it
            known.setId("dev8");
            known.setLanPin(device.lanPin);
            DBUtil.instance().addDevice(known, account.uid);
            service.resumeService(); // the app in the foreground looks for its devices on the LAN
            assertEquals("dev8", awaitResult(LocalLoginResult.class).getAccount());
            service.removeDevice("{\"to\":\"dev8\",\"cmd\":\"opt\",\"mid\":\"m8\",\"as\":{\"2\":\"40\"}}");
            JSONObject status = awaitNotice("post");
            assertEquals("dev8", status.getString("from"));
            assertEquals(0, status.getInt("wan"));
            assertEquals("40", status.getJSONObject("as").getString("2"));
        } finally {
            device.stop();
        }
    }
}
