package standin;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Stand-in for an appliance on the LAN. On 127.0.0.1 it answers the app's discovery broadcast
 * (BroadcastThread, UDP port 7680: 0xAA 0xBB 0x06 ... answered with 0xAA 0xBB 0x0B, length,
 * checksum, then device id, model, data format, LAN control and set-up state and, in set-up
 * state, the device key), and takes the set-up packets that com.belderix.sender.PacketSender
 * sends over UdpChannel and TcpChannel (topic length, topic, data length, data, frame), on ports
 * chosen at start. A device that has received its network name and key leaves set-up state.
 */
public class StubDevice {
    public static final int DISCOVERY_PORT = 7680;

    /** A set-up packet as the device read it. */
    public static class Setup {
        public final String topic, data;
        public final byte[] frame;

        Setup(byte[] packet, int offset, int length) {
            int i = offset;
            int n = packet[i++] & 0xFF;
            topic = new String(packet, i, n, StandardCharsets.UTF_8);
            i += n;
            n = packet[i++] & 0xFF;
            data = new String(packet, i, n, StandardCharsets.UTF_8);
            i += n;
            frame = new byte[offset + length - i];
            System.arraycopy(packet, i, frame, 0, frame.length);
        }
    }

    public final String did, model;
    public final byte[] key;
    public volatile boolean inSetup = true;
    public final List<Setup> setups = new CopyOnWriteArrayList<>();
    public int udpPort, tcpPort;

    private DatagramSocket discovery, setupUdp;
    private ServerSocket setupTcp;

    public StubDevice(String did, String model, byte[] key) {
        this.did = did;
        this.model = model;
        this.key = key;
    }

    public StubDevice start() throws IOException {
        InetAddress lo = InetAddress.getByName("127.0.0.1");
        discovery = new DatagramSocket(new InetSocketAddress(lo, DISCOVERY_PORT));
        setupUdp = new DatagramSocket(new InetSocketAddress(lo, 0));
        udpPort = setupUdp.getLocalPort();
        setupTcp = new ServerSocket(0, 5, lo);
        tcpPort = setupTcp.getLocalPort();
        daemon(this::answerDiscovery);
        daemon(this::readUdpSetup);
        daemon(this::readTcpSetup);
        return this;
    }

    public void stop() {
        discovery.close();
        setupUdp.close();
        try {
            setupTcp.close();
        } catch (IOException ignored) {
        }
    }

    private void answerDiscovery() {
        byte[] buf = new byte[512];
        while (!discovery.isClosed()) {
            try {
                DatagramPacket p = new DatagramPacket(buf, buf.length);
                discovery.receive(p);
                if (p.getLength() < 7 || (buf[0] & 0xFF) != 0xAA || (buf[1] & 0xFF) != 0xBB || buf[2] != 0x06) {
                    continue;
                }
                byte[] answer = answer();
                discovery.send(new DatagramPacket(answer, answer.length, p.getSocketAddress()));
            } catch (IOException e) {
                return;
            }
        }
    }

    private byte[] answer() {
        ByteArrayOutputStream d = new ByteArrayOutputStream();
        byte[] id = did.getBytes(StandardCharsets.UTF_8), m = model.getBytes(StandardCharsets.UTF_8);
        d.write(id.length);
        d.write(id, 0, id.length);
        d.write(m.length);
        d.write(m, 0, m.length);
        d.write(0); // JSON data
        d.write(1); // LAN control
        d.write(inSetup ? 1 : 0);
        d.write(key.length);
        d.write(key, 0, key.length);
        byte[] data = d.toByteArray();
        int sum = 0;
        for (byte b : data) sum += b & 0xFF;
        byte[] out = new byte[7 + data.length];
        out[0] = (byte) 0xAA;
        out[1] = (byte) 0xBB;
        out[2] = 0x0B;
        out[3] = (byte) data.length;
        out[4] = (byte) sum;
        System.arraycopy(data, 0, out, 7, data.length);
        return out;
    }

    private void readUdpSetup() {
        byte[] buf = new byte[512];
        while (!setupUdp.isClosed()) {
            try {
                DatagramPacket p = new DatagramPacket(buf, buf.length);
                setupUdp.receive(p);
                received(new Setup(buf, 0, p.getLength()));
            } catch (IOException e) {
                return;
            }
        }
    }

    private void readTcpSetup() {
        while (!setupTcp.isClosed()) {
            try (Socket s = setupTcp.accept()) {
                DataInputStream in = new DataInputStream(s.getInputStream());
                while (true) {
                    byte[] packet = new byte[in.readUnsignedShort()];
                    in.readFully(packet);
                    received(new Setup(packet, 0, packet.length));
                }
            } catch (IOException e) {
                // connection closed, or the device stopped
            }
        }
    }

    private void received(Setup setup) {
        setups.add(setup);
        inSetup = false;
    }

    private static void daemon(Runnable r) {
        Thread t = new Thread(r, "StubDevice");
        t.setDaemon(true);
        t.start();
    }
}
