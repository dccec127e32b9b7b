package com.torsarel.view;

import com.belderix.easylink.EasyLinkAPI;
import com.garrevan.lib.util.BindHelper;

import org.json.JSONObject;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;

/**
 * Stands in for an appliance that is put on the Wi-Fi (the device itself is not rebuilt), on
 * 127.0.0.1. In smart-config mode it hears the EasyLink datagram (name length, name, key length,
 * key, ...), and then reports itself to the app's FTC port; in hotspot mode it takes the app's
 * setWifi order (one JSON line) on its TCP port and answers with the same report:
 * {"cmd":"addOK","did":..,"type":..,"pin":..}.
 */
class StandInWifiDevice {
    volatile String ssid, password;
    private final String did, type, pin;
    private DatagramSocket air;
    private ServerSocket hotspot;

    StandInWifiDevice(String did, String type, String pin) {
        this.did = did;
        this.type = type;
        this.pin = pin;
    }

    void listenForEasyLink() throws Exception {
        air = new DatagramSocket(0, InetAddress.getLoopbackAddress());
        EasyLinkAPI.host = "127.0.0.1";
        EasyLinkAPI.port = air.getLocalPort();
        try (ServerSocket free = new ServerSocket(0)) {
            EasyLinkAPI.ftcPort = free.getLocalPort();
        }
        new Thread(() -> {
            try {
                byte[] buf = new byte[512];
                DatagramPacket packet = new DatagramPacket(buf, buf.length);
                air.receive(packet);
                int n = buf[0] & 0xFF;
                ssid = new String(buf, 1, n, StandardCharsets.UTF_8);
                password = new String(buf, 2 + n, buf[1 + n] & 0xFF, StandardCharsets.UTF_8);
                try (Socket s = new Socket(InetAddress.getLoopbackAddress(), EasyLinkAPI.ftcPort)) {
                    s.getOutputStream().write((report() + "\n").getBytes(StandardCharsets.UTF_8));
                }
            } catch (Exception ignored) {
            }
        }).start();
    }

    void openHotspot() throws Exception {
        hotspot = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
        BindHelper.devicePort = hotspot.getLocalPort();
        new Thread(() -> {
            try (Socket s = hotspot.accept()) {
                JSONObject order = new JSONObject(new BufferedReader(
                        new InputStreamReader(s.getInputStream(), StandardCharsets.UTF_8)).readLine());
                ssid = order.getString("ssid");
                password = order.getString("pwd");
                OutputStream out = s.getOutputStream();
                out.write((report() + "\n").getBytes(StandardCharsets.UTF_8));
                out.flush();
            } catch (Exception ignored) {
            }
        }).start();
    }

    private String report() throws Exception {
        return new JSONObject().put("cmd", "addOK").put("did", did).put("type", type).put("pin", pin).toString();
    }

    void close() throws Exception {
        if (air != null) air.close();
        if (hotspot != null) hotspot.close();
    }
}
