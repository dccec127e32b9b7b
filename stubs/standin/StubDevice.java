package standin;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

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
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Stand-in for an appliance on the LAN. On 127.0.0.1 it answers the app's discovery broadcast
 * (BroadcastThread, UDP port 7680: 0xAA 0xBB 0x06 ... answered with 0xAA 0xBB 0x0B, length,
 * checksum, then device id, model, data format, LAN control and set-up state and, in set-up
 * state, the device key), and takes the set-up packets that com.belderix.sender.PacketSender
 * sends over UdpChannel and TcpChannel (topic length, topic, data length, data, frame), on ports
 * chosen at start. A device that has received its network name and key leaves set-up state.
 * Once bound (lanPin set), it also takes the app's LAN connection on 127.0.0.1:8000
 * (Constant.LOGIN_LOCAL_PORT) in the cloud channel's packet form, keyed with lanPin + lanPin:
 * 0x0A authentication (answered with 0x0B), 0x01 heartbeat (0x02) and 0x11 JSON commands, whose
 * "as" values it takes on and answers with {"cmd":"post", "as": its status}.
 */
public class StubDevice {
    public static final int DISCOVERY_PORT = 7680;
    public static final int LAN_PORT = 8000;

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
    /** The LAN password the cloud gave the app for this device (16 characters); null: no LAN. */
    public String lanPin;
    public final JsonObject status = new JsonObject();

    private DatagramSocket discovery, setupUdp;
    private ServerSocket setupTcp, lan;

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
        if (lanPin != null) {
            lan = new ServerSocket(LAN_PORT, 5, lo);
            daemon(this::serveLan);
        }
        return this;
    }

    public void stop() {
        discovery.close();
        setupUdp.close();
        try {
            setupTcp.close();
            if (lan != null) lan.close();
        } catch (IOException ignored) {
        }
    }

    private void serveLan() {
        while (!lan.isClosed()) {
            try (Socket s = lan.accept()) {
                DataInputStream in = new DataInputStream(s.getInputStream());
                String key = lanPin + lanPin;
                int serial = 0;
                while (true) {
                    Object[] p = StubCloud.readPacket(in);
                    int type = (Integer) p[0];
                    byte[] plain = StubCloud.decrypt((byte[]) p[2], key);
                    byte[] answer;
                    if (type == 0x0A && plain != null) {
                        byte[] chk = {0x12, 0x34};
                        answer = StubCloud.packet(0x0B, chk, chk, key, ++serial);
                    } else if (type == 0x01) {
                        answer = StubCloud.packet(0x02, new byte[0], null, key, serial);
                    } else if (type == 0x11 && plain != null) {
                        answer = StubCloud.packet(0x11, new byte[0], command(new String(plain, 2, plain.length - 2,
                                StandardCharsets.UTF_8)), key, ++serial);
                    } else {
                        break;
                    }
                    s.getOutputStream().write(answer);
                }
            } catch (IOException e) {
                // connection closed, or the device stopped
            }
        }
    }

    private byte[] command(String json) {
        JsonObject command = JsonParser.parseString(json).getAsJsonObject();
        if (command.has("as")) {
            for (Map.Entry<String, JsonElement> e : command.getAsJsonObject("as").entrySet()) {
                status.add(e.getKey(), e.getValue());
            }
        }
        JsonObject reply = new JsonObject();
        if (command.has("mid")) reply.add("mid", command.get("mid"));
        reply.addProperty("cmd", "post");
        reply.add("as", status.deepCopy());
        return reply.toString().getBytes(StandardCharsets.UTF_8);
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
