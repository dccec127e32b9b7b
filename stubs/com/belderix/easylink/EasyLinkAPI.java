package com.belderix.easylink;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;

/**
 * Stand-in for the EasyLink Wi-Fi set-up SDK (outside code, not served). It sends the network
 * name and key as a UDP datagram (name length, name, key length, key, extra) to host:port, every
 * second until stopped, and waits on ftcPort for the device to connect back and send one JSON
 * line, which goes to FTCListener.onFTCfinished.
 */
public class EasyLinkAPI {
    public static String host = "255.255.255.255";
    public static int port = 7685;
    public static int ftcPort = 8000;

    private volatile boolean sending;
    private ServerSocket ftcServer;

    public EasyLinkAPI(Context context) {
    }

    public void startEasyLink_FTC(Context context, final String ssid, final String key, final String extra,
            final FTCListener listener) {
        sending = true;
        new Thread(new Runnable() {
            public void run() {
                try (DatagramSocket socket = new DatagramSocket()) {
                    socket.setBroadcast(true);
                    ByteArrayOutputStream out = new ByteArrayOutputStream();
                    for (String s : new String[] {ssid, key, extra}) {
                        byte[] b = s.getBytes(StandardCharsets.UTF_8);
                        out.write(b.length);
                        out.write(b, 0, b.length);
                    }
                    byte[] packet = out.toByteArray();
                    while (sending) {
                        socket.send(new DatagramPacket(packet, packet.length, InetAddress.getByName(host), port));
                        Thread.sleep(1000);
                    }
                } catch (Exception ignored) {
                }
            }
        }, "EasyLink").start();
        try {
            ftcServer = new ServerSocket(ftcPort);
        } catch (IOException e) {
            return;
        }
        new Thread(new Runnable() {
            public void run() {
                try (Socket s = ftcServer.accept()) {
                    InputStream in = s.getInputStream();
                    ByteArrayOutputStream line = new ByteArrayOutputStream();
                    for (int c; (c = in.read()) >= 0 && c != '\n'; ) line.write(c);
                    listener.onFTCfinished(s.getInetAddress().getHostAddress(), line.toString("UTF-8"));
                } catch (IOException ignored) {
                }
            }
        }, "EasyLink-FTC").start();
    }

    public void stopEasyLink() {
        sending = false;
    }

    public void stopFTC() {
        if (ftcServer != null) {
            try {
                ftcServer.close();
            } catch (IOException ignored) {
            }
        }
    }
}
