package com.garrevan.lib.util;

import android.content.Context;
import android.net.wifi.WifiManager;

import com.belderix.easylink.EasyLinkAPI;
import com.belderix.easylink.FTCListener;
import com.garrevan.base.core.BaseHandler;
import com.garrevan.base.util.Log;
import com.garrevan.base.util.NetworkUtil;
import com.garrevan.base.util.Util;
import com.garrevan.base.util.WifiUtil;
import com.garrevan.lib.CloudWindowApp;
import com.garrevan.lib.message.bind.AddDeviceMessage;
import com.garrevan.lib.service.DeviceManager;
import com.garrevan.lib.service.ProductCatalog;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;

/**
 * Puts a new device on the user's Wi-Fi and reports it: in smart-config mode it sends the network
 * name and password with EasyLink while the cloud service searches the LAN for the device in
 * set-up state (found, it comes as 3019 too); in access-point mode it
 * joins the device's hotspot, hands it the network name and password, and goes back to the home
 * Wi-Fi. A device that reports is posted as 3019 (new) or 3022 (already in the list) with its
 * AddDeviceMessage; a failed hotspot step as 3011 (device not reached) or 3012 (home Wi-Fi not
 * back).
 */
public class BindHelper {
    private static final String TAG = BindHelper.class.getSimpleName();
    /** TCP port the device listens on in its hotspot; it is the hotspot's gateway. */
    public static int devicePort = 7681;
    private static final long WIFI_SWITCH_TIMEOUT = 20000;

    private final Context context;
    private String ssid;
    private String password;
    private WifiUtil wifiUtil;
    private EasyLinkAPI easyLink;
    private volatile boolean hotspotConfigRunning;

    public BindHelper(Context context) {
        this(context, null, null);
    }

    public BindHelper(Context context, String ssid, String password) {
        this.context = context;
        this.ssid = ssid;
        this.password = password;
    }

    public WifiUtil getWifiAdmin() {
        if (wifiUtil == null) {
            wifiUtil = new WifiUtil(context);
        }
        return wifiUtil;
    }

    public WifiUtil getWifiManager() {
        return getWifiAdmin();
    }

    /**
     * Smart config: sends the Wi-Fi name and password with EasyLink, and has the cloud service
     * search the LAN for a device of this model in set-up state; either way the device reports.
     */
    public void startListening(String model) {
        stopListening(model);
        CloudWindowApp.cloudService.setDeviceState(true, model);
        final EasyLinkAPI api = new EasyLinkAPI(context);
        easyLink = api;
        api.startEasyLink_FTC(context, ssid, password, model == null ? "" : model, new FTCListener() {
            @Override
            public void onFTCfinished(String addr, String message) {
                api.stopEasyLink();
                api.stopFTC();
                try {
                    AddDeviceMessage msg = new AddDeviceMessage();
                    if (msg.handle(new JSONObject(message)) && msg.getDevId() != null) {
                        report(msg);
                    }
                } catch (JSONException e) {
                    Log.e(TAG, "device report unreadable: " + message);
                }
            }

            @Override
            public void isSmallMTU(int ret) {
            }
        });
    }

    public void stopListening(String model) {
        if (easyLink != null) {
            easyLink.stopEasyLink();
            easyLink.stopFTC();
            easyLink = null;
            CloudWindowApp.cloudService.setDeviceState(false, null);
        }
    }

    public void startConfig(String deviceCode) {
        startListening(deviceCode);
    }

    public void stopConfig(String deviceCode) {
        stopListening(deviceCode);
    }

    /** The device has reported: the set-up of this model is over. */
    public void onDeviceFound(String deviceCode, String deviceId) {
        release(deviceCode);
    }

    public void saveBoundDevice(String model, String deviceId) {
        release(model);
    }

    public void finishBind(String model, String deviceId) {
        release(model);
    }

    public void handleCheckResult(String deviceCode, String deviceId) {
        release(deviceCode);
    }

    /** Stops listening and any hotspot set-up, and puts the phone back on the home Wi-Fi. */
    public void release(String model) {
        stopListening(model);
        hotspotConfigRunning = false;
        restoreWifi(model);
    }

    public void restoreWifi(String deviceCode) {
        if (ssid != null && !ssid.equals(getWifiAdmin().getCurrentSSID())) {
            getWifiAdmin().connectWifi(ssid, password);
        }
    }

    public void configDeviceWifi(String deviceCode, String ssid, String password, String deviceWifiName) {
        startWifiConfig(deviceCode, ssid, password, deviceWifiName);
    }

    /** Access-point mode: joins the hotspot deviceWifiName and gives the device ssid and password. */
    public void startWifiConfig(final String model, String ssid, String password, final String deviceWifiName) {
        this.ssid = ssid;
        this.password = password;
        hotspotConfigRunning = true;
        new Thread(new Runnable() {
            @Override
            public void run() {
                configThroughHotspot(deviceWifiName);
            }
        }, "BindHelper").start();
    }

    private void configThroughHotspot(String deviceWifiName) {
        WifiUtil wifi = getWifiAdmin();
        if (!wifi.connectWifi(deviceWifiName, null) || !waitForWifi(deviceWifiName)) {
            wifi.connectWifi(ssid, password);
            BaseHandler.sendMsg(3011);
            return;
        }
        WifiManager manager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        String deviceAddress = NetworkUtil.intToIp(manager.getDhcpInfo().gateway);
        AddDeviceMessage msg = new AddDeviceMessage();
        boolean reported = false;
        Socket socket = new Socket();
        try {
            socket.connect(new InetSocketAddress(deviceAddress, devicePort), 5000);
            socket.setSoTimeout(10000);
            OutputStream out = socket.getOutputStream();
            String order = Util.getJsonString(new String[]{"cmd", "ssid", "pwd"}, new Object[]{"setWifi", ssid, password});
            out.write((order + "\n").getBytes("UTF-8"));
            out.flush();
            BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream(), "UTF-8"));
            String line;
            while (!reported && hotspotConfigRunning && (line = in.readLine()) != null) {
                reported = msg.handle(new JSONObject(line)) && msg.getDevId() != null;
            }
        } catch (Exception e) {
            Log.e(TAG, "device in hotspot not reached: " + e.getMessage());
        } finally {
            try {
                socket.close();
            } catch (Exception e) {
                Log.e(TAG, e.getMessage());
            }
        }
        wifi.connectWifi(ssid, password);
        if (!reported) {
            BaseHandler.sendMsg(3011);
        } else if (!waitForWifi(ssid)) {
            BaseHandler.sendMsg(3012);
        } else {
            // back on the home Wi-Fi: the screen binds now, or logs in again and binds on 1007
            BaseHandler.sendMsg(3002, !CloudWindowApp.cloudService.isBackgroundLogin());
            report(msg);
        }
    }

    private boolean waitForWifi(String name) {
        long end = System.currentTimeMillis() + WIFI_SWITCH_TIMEOUT;
        while (hotspotConfigRunning && System.currentTimeMillis() < end) {
            if (name.equals(getWifiAdmin().getCurrentSSID())) {
                return true;
            }
            try {
                Thread.sleep(200);
            } catch (InterruptedException e) {
                return false;
            }
        }
        return false;
    }

    private void report(AddDeviceMessage msg) {
        boolean known = DeviceManager.getInstance().getDevice2(msg.getDevId()) != null;
        BaseHandler.sendMsg(known ? 3022 : 3019, msg);
    }

    /** A model (or a device's type) is one the product catalog holds. */
    public static boolean isValidModel(String model) {
        return model != null && (ProductCatalog.getInstance().getNodeById(model) != null
                || ProductCatalog.getInstance().getNodeByKey(model) != null);
    }

    public static boolean isSupportedType(String type) {
        return isValidModel(type);
    }

    public static boolean isSupportedModel(String model) {
        return isValidModel(model);
    }

    /** The model to bind a device of this type as: the chosen model when the type is that model, else null. */
    public static String matchModel(String model, String type) {
        if (model == null) {
            return isValidModel(type) ? type : null;
        }
        return model.equalsIgnoreCase(type) ? model : null;
    }

    public static String matchDeviceModel(String deviceCode, String type) {
        return matchModel(deviceCode, type);
    }

    public static String matchDeviceType(String model, String type) {
        return matchModel(model, type);
    }

    /** The type code of a model: how the device is updated (10010, 10011 or 10013). */
    public static int getDeviceTypeCode(String model) {
        if (model.startsWith("200")) {
            return 10013;
        } else if (model.startsWith("400") || model.startsWith("500")) {
            return 10011;
        }
        return 10010;
    }

    /** The code itself when a scanned text is a link: what follows its last '?'. */
    public static String parseCode(String code) {
        return code.contains("?") ? code.substring(code.lastIndexOf("?") + 1) : code;
    }

    /** A device's own code, did-pin-key, binds it at once. */
    public static boolean canAddDirect(String code) {
        return code.matches("^[a-zA-Z0-9]{12}-[a-zA-Z0-9]{18}-[a-zA-Z0-9]{32}$");
    }
}
