package com.belderix.tcp;

import com.belderix.udp.UdpChannel;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;

/**
 * Sends the same set-up packets as UdpChannel over TCP to a device's set-up port, keeping the
 * connection open between sends. host and port say where the device listens.
 */
public class TcpChannel {
    public static String host = "10.10.100.254";
    public static int port = 8899;

    private static TcpChannel instance;
    private Socket socket;
    private boolean enabled = true;

    public static synchronized TcpChannel getInstance() {
        if (instance == null) {
            instance = new TcpChannel();
        }
        return instance;
    }

    public synchronized void setEnabled(boolean enabled) {
        this.enabled = enabled;
        if (!enabled) {
            refresh();
        }
    }

    public synchronized void send(byte[] topic, byte[] data, byte[] frame) throws IOException {
        if (!enabled) {
            return;
        }
        if (socket == null) {
            socket = new Socket();
            try {
                socket.connect(new InetSocketAddress(host, port), 3000);
            } catch (IOException e) {
                refresh();
                throw e;
            }
        }
        byte[] packet = UdpChannel.pack(topic, data, frame);
        socket.getOutputStream().write(packet.length >> 8);
        socket.getOutputStream().write(packet.length);
        socket.getOutputStream().write(packet);
        socket.getOutputStream().flush();
    }

    /** Closes the connection; the next send connects again. */
    public synchronized void refresh() {
        if (socket != null) {
            try {
                socket.close();
            } catch (IOException ignored) {
            }
            socket = null;
        }
    }
}
