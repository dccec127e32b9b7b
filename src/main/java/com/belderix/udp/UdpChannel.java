package com.belderix.udp;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;

/**
 * Sends set-up packets to devices on the LAN as UDP datagrams: topic length, topic, data length,
 * data, then the frame. host and port say where they go (the LAN broadcast by default).
 */
public class UdpChannel {
    public static String host = "255.255.255.255";
    public static int port = 7684;

    private static UdpChannel instance;
    private DatagramSocket socket;

    public static synchronized UdpChannel getInstance() throws IOException {
        if (instance == null) {
            instance = new UdpChannel();
        }
        return instance;
    }

    public synchronized void send(byte[] topic, byte[] data, byte[] frame) throws IOException {
        if (socket == null) {
            socket = new DatagramSocket();
            socket.setBroadcast(true);
        }
        byte[] packet = pack(topic, data, frame);
        socket.send(new DatagramPacket(packet, packet.length, InetAddress.getByName(host), port));
    }

    /** Drops the socket; the next send opens a fresh one. */
    public synchronized void refresh() {
        if (socket != null) {
            socket.close();
            socket = null;
        }
    }

    public static byte[] pack(byte[] topic, byte[] data, byte[] frame) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(topic.length);
        out.write(topic, 0, topic.length);
        out.write(data.length);
        out.write(data, 0, data.length);
        out.write(frame, 0, frame.length);
        return out.toByteArray();
    }
}
