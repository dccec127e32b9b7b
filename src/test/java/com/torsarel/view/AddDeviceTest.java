package com.torsarel.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.DhcpInfo;
import android.net.NetworkInfo;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.belderix.easylink.EasyLinkAPI;
import com.garrevan.base.define.Constant;
import com.garrevan.lib.CloudWindowApp;
import com.garrevan.lib.core.WebViewActivity;
import com.garrevan.lib.service.ProductCatalog;
import com.garrevan.process.BroadcastThread;
import com.ralvitra.bleconfig.FreshBleManager;
import com.ralvitra.bleconfig.StandInBleDevice;
import com.torsarel.R;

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
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWifiInfo;

import java.io.File;
import java.lang.reflect.Field;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;

/**
 * Adding a device, screen by screen, the way the app's flow opens them, with a user logged in at
 * the stand-in cloud and a phone on its home Wi-Fi (2.4 GHz), location and Bluetooth on.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = AddDeviceTest.SessionApp.class)
public class AddDeviceTest {
    private static final String MODEL = "model9";

    /** The app's Application, its start-up left to AppCloud (which does it for the test). */
    public static class SessionApp extends CloudWindowApp {
        @Override
        public void onCreate() {
        }
    }

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    private AppCloud app;
    private Application context;

    @Before
    public void setUp() throws Exception {
        context = RuntimeEnvironment.getApplication();
        app = new AppCloud(tmp.newFolder());
        app.cloud.addUser("13800000009", Util.md5("secret1", 32));
        app.logIn("13800000009", "secret1");
        // the product catalog as an earlier download left it: one water heater, added by smart config
        write("products/1.json", "{\"data\":[{\"children\":[{\"id\":\"1\",\"name\":\"WJL-Water heaters\","
                + "\"publishFlag\":1,\"children\":[{\"id\":\"2\",\"name\":\"WJL-Heater 9\",\"modelId\":\"" + MODEL
                + "\",\"addType\":\"100\",\"icon\":\"heater\",\"publishFlag\":1}]}]}]}");
        Field catalog = ProductCatalog.class.getDeclaredField("instance"); // this app process's catalog
        catalog.setAccessible(true);
        catalog.set(null, catalog.getType().getDeclaredConstructor().newInstance());
        ProductCatalog.getInstance().catalogId = "1";
        ProductCatalog.getInstance().loadConfig();
        ((CloudWindowApp) context).initSdks();

        shadowOf(context).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.ACCESS_FINE_LOCATION);
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        WifiInfo home = ShadowWifiInfo.newInstance();
        shadowOf(home).setSSID("HomeWifi");
        shadowOf(home).setNetworkId(1);
        shadowOf(home).setFrequency(2437);
        shadowOf((WifiManager) context.getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(home);
        shadowOf((LocationManager) context.getSystemService(Context.LOCATION_SERVICE))
                .setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        FreshBleManager.install(context);
        // the LAN search and EasyLink go to this machine
        BroadcastThread.broadcastAddress = "127.0.0.1";
        EasyLinkAPI.host = "127.0.0.1";
        EasyLinkAPI.port = freePort();
        EasyLinkAPI.ftcPort = freePort();
    }

    @After
    public void tearDown() throws Exception {
        app.stop();
    }

    private void write(String path, String text) throws Exception {
        File f = new File(Constant.SOFT_PATH, path);
        f.getParentFile().mkdirs();
        Files.write(f.toPath(), text.getBytes(StandardCharsets.UTF_8));
    }

    private static int freePort() throws Exception {
        try (ServerSocket s = new ServerSocket(0)) {
            return s.getLocalPort();
        }
    }

    private static Intent setUpIntent(Class<?> screen, String addType) {
        return new Intent(RuntimeEnvironment.getApplication(), screen).putExtra("oper_type", 4)
                .putExtra("deviceModel", MODEL).putExtra("deviceAddType", addType).putExtra("deviceConfigFrom", 1);
    }

    @Test
    public void categoryListShowsTheCatalogAndASearchFindsAProduct() throws Exception {
        ActivityController<CategoryListNewActivity> screen = Robolectric.buildActivity(CategoryListNewActivity.class).setup();
        Activity list = screen.get();
        RecyclerView products = list.findViewById(R.id.detail_rv);
        AppCloud.await(() -> products.getAdapter().getItemCount() == 2);   // the heaters' header, the heater
        ViewGroup tabs = (ViewGroup) ((ViewGroup) list.findViewById(R.id.left_category_tablayout)).getChildAt(0);
        assertEquals("Water heaters", ((TextView) tabs.getChildAt(0)).getText().toString());

        EditText search = list.findViewById(R.id.edit_search);
        search.requestFocus();
        search.setText("Heater 9");
        RecyclerView found = list.findViewById(R.id.rv_search);
        assertEquals(1, found.getAdapter().getItemCount());
        AppCloud.await(() -> found.findViewHolderForAdapterPosition(0) != null);
        found.findViewHolderForAdapterPosition(0).itemView.performClick();
        Intent guide = shadowOf(list).getNextStartedActivity();
        assertEquals(AddGuideActivity.class.getName(), guide.getComponent().getClassName());
        assertEquals(MODEL, guide.getStringExtra("deviceModel"));
        screen.pause().stop().destroy(); // its BLE scan and handlers end with it
    }

    @Test
    public void productGuideLeadsToTheWifiPage() throws Exception {
        new File(app.cloud.dataDir, "catalog").mkdirs();
        Files.write(new File(app.cloud.dataDir, "catalog/" + MODEL + ".json").toPath(), ("{\"code\":0,\"data\":"
                + "[{\"index\":1,\"desc\":\"Hold the Wi-Fi key 5 s\",\"image\":\"http://127.0.0.1/step1.png\"}]}")
                .getBytes(StandardCharsets.UTF_8));
        write("AddPic/step1.png", "");
        Activity guide = Robolectric.buildActivity(AddGuideActivity.class, setUpIntent(AddGuideActivity.class, "100"))
                .setup().get();
        AppCloud.await(() -> guide.findViewById(R.id.img_has_read) != null);

        guide.findViewById(R.id.img_has_read).performClick();
        guide.findViewById(R.id.next_step_btn).performClick();
        Intent next = shadowOf(guide).getNextStartedActivity();
        assertEquals(ConfigSetWifiActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(MODEL, next.getStringExtra("deviceModel"));
        assertEquals("100", next.getStringExtra("deviceAddType"));
    }

    @Test
    public void wifiPageWantsANetworkNameThenStartsTheSetUp() throws Exception {
        Activity page = Robolectric.buildActivity(ConfigSetWifiActivity.class,
                setUpIntent(ConfigSetWifiActivity.class, "100")).setup().get();
        EditText name = page.findViewById(R.id.bind_wifi_name);
        assertEquals("HomeWifi", name.getText().toString());

        name.setText("");
        page.findViewById(R.id.bind_step2_btn).performClick();
        assertEquals(page.getString(R.string.tip_wifi_SSID_null), ShadowToast.getTextOfLatestToast());
        assertEquals(null, shadowOf(page).getNextStartedActivity());

        name.setText("HomeWifi");
        ((EditText) page.findViewById(R.id.bind_wifi_password)).setText("secret");
        page.findViewById(R.id.bind_step2_btn).performClick();
        Intent next = shadowOf(page).getNextStartedActivity();
        assertEquals(WifiSmartConfigStatusActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("HomeWifi", next.getStringExtra("wifiSSID"));
        assertEquals("secret", next.getStringExtra("wifiPwd"));
    }

    @Test
    public void bleSetUpBindsTheDeviceThatJoinedTheWifi() throws Exception {
        StandInBleDevice device = new StandInBleDevice("AA:BB:CC:DD:EE:09", "MTLINK_" + MODEL, new byte[6],
                "dev09", MODEL, new byte[] {0x12, 0x34});
        Intent intent = setUpIntent(BleConfigStatusActivity.class, "800")
                .putExtra("wifiSSID", "HomeWifi").putExtra("wifiPwd", "secret");
        Activity screen = Robolectric.buildActivity(BleConfigStatusActivity.class, intent).setup().get();
        for (int i = 0; i < 200 && !screen.isFinishing(); i++) {
            shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(20);
        }
        assertTrue(screen.isFinishing());
        assertEquals("HomeWifi", device.ssid);
        assertTrue(app.cloud.users.values().iterator().next().devices.containsKey("dev09"));
    }

    @Test
    public void smartConfigBindsTheDeviceThatJoinedTheWifi() throws Exception {
        StandInWifiDevice device = new StandInWifiDevice("dev07", MODEL, "pin7");
        device.listenForEasyLink();
        Intent intent = setUpIntent(WifiSmartConfigStatusActivity.class, "300")
                .putExtra("wifiSSID", "HomeWifi").putExtra("wifiPwd", "secret");
        Activity screen = Robolectric.buildActivity(WifiSmartConfigStatusActivity.class, intent).setup().get();
        try {
            for (int i = 0; i < 150 && !screen.isFinishing(); i++) {
                shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
                Thread.sleep(20);
            }
        } finally {
            device.close();
        }
        assertTrue(screen.isFinishing());
        assertEquals("secret", device.password);
        assertTrue(app.cloud.users.values().iterator().next().devices.containsKey("dev07"));
    }

    @Test
    public void hotspotSetUpBindsTheDeviceThatJoinedTheWifi() throws Exception {
        StandInWifiDevice device = new StandInWifiDevice("dev08", MODEL, "pin8");
        device.openHotspot();
        WifiManager wifi = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        ScanResult hotspot = new ScanResult();
        hotspot.SSID = "WJL_" + MODEL + "_08";
        shadowOf(wifi).setScanResults(java.util.Collections.singletonList(hotspot));
        DhcpInfo dhcp = new DhcpInfo();
        dhcp.gateway = 0x0100007F; // 127.0.0.1: the device is the hotspot's gateway
        shadowOf(wifi).setDhcpInfo(dhcp);
        Intent intent = setUpIntent(WifiApConfigStatusActivity.class, "900")
                .putExtra("wifiSSID", "HomeWifi").putExtra("wifiPwd", "secret");
        Activity screen = Robolectric.buildActivity(WifiApConfigStatusActivity.class, intent).setup().get();
        context.sendBroadcast(new Intent(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION));
        try {
            for (int i = 0; i < 300 && !screen.isFinishing(); i++) {
                // the phone's radio joins whichever network the app last enabled
                android.util.Pair<Integer, Boolean> joined = shadowOf(wifi).getLastEnabledNetwork();
                if (joined != null) {
                    WifiInfo on = ShadowWifiInfo.newInstance();
                    shadowOf(on).setSSID(shadowOf(wifi).getWifiConfiguration(joined.first).SSID.replace("\"", ""));
                    shadowOf(on).setNetworkId(joined.first);
                    shadowOf(on).setFrequency(2437);
                    shadowOf(wifi).setConnectionInfo(on);
                }
                shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
                Thread.sleep(20);
            }
        } finally {
            device.close();
        }
        assertTrue(screen.isFinishing());
        assertEquals("HomeWifi", device.ssid);
        assertTrue(app.cloud.users.values().iterator().next().devices.containsKey("dev08"));
    }

    @Test
    public void setUpThatTimesOutShowsTheFailReasons() throws Exception {
        Intent intent = setUpIntent(WifiSmartConfigStatusActivity.class, "300")
                .putExtra("wifiSSID", "HomeWifi").putExtra("wifiPwd", "secret");
        Activity screen = Robolectric.buildActivity(WifiSmartConfigStatusActivity.class, intent).setup().get();
        for (int s = 0; s < 61; s++) {
            shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        }
        assertEquals(View.VISIBLE, screen.findViewById(R.id.config_err_reason_layout).getVisibility());
        TextView tip = screen.findViewById(R.id.tv_conn_tip);
        assertTrue(tip.isShown());
        assertEquals(screen.getString(R.string.config_err_phone_net_err), tip.getText().toString());
        screen.findViewById(R.id.tv_config_err_see_reason).performClick();
        Intent reasons = shadowOf(screen).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), reasons.getComponent().getClassName());
        assertTrue(reasons.getStringExtra("url").startsWith("http"));
    }
}
