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
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.view.View;
import android.widget.EditText;

import com.belderix.easylink.EasyLinkAPI;
import com.garrevan.base.define.Constant;
import com.garrevan.lib.CloudWindowApp;
import com.garrevan.lib.core.WebViewActivity;
import com.garrevan.lib.service.ProductCatalog;
import com.garrevan.process.BroadcastThread;
import com.ralvitra.bleconfig.FreshBleManager;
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
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWifiInfo;

import java.io.File;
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
    public void setUpThatTimesOutShowsTheFailReasons() throws Exception {
        Intent intent = setUpIntent(WifiSmartConfigStatusActivity.class, "300")
                .putExtra("wifiSSID", "HomeWifi").putExtra("wifiPwd", "secret");
        Activity screen = Robolectric.buildActivity(WifiSmartConfigStatusActivity.class, intent).setup().get();
        for (int s = 0; s < 61; s++) {
            shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        }
        assertEquals(View.VISIBLE, screen.findViewById(R.id.config_err_reason_layout).getVisibility());
        screen.findViewById(R.id.tv_config_err_see_reason).performClick();
        Intent reasons = shadowOf(screen).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), reasons.getComponent().getClassName());
        assertTrue(reasons.getStringExtra("url").startsWith("http"));
    }
}
