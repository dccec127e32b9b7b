package com.belderix.sender;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.belderix.tcp.TcpChannel;
import com.belderix.udp.UdpChannel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.StubDevice;

/** PacketSender hands a device its network settings over UDP and TCP. */
@RunWith(RobolectricTestRunner.class)
public class PacketSenderTest {

    @Test
    public void deviceGetsTheSettingsOverBothChannels() throws Exception {
        StubDevice device = new StubDevice("dev7", "model7", new byte[0]).start();
        UdpChannel.host = TcpChannel.host = "127.0.0.1";
        UdpChannel.port = device.udpPort;
        TcpChannel.port = device.tcpPort;
        PacketSender sender = PacketSender.getInstance(RuntimeEnvironment.getApplication());
        try {
            sender.send("home-wifi", "pass1234", 0x01020304, "u1");
            long end = System.currentTimeMillis() + 10000;
            while (device.setups.size() < 2 && System.currentTimeMillis() < end) {
                Thread.sleep(20);
            }
            assertEquals(2, device.setups.size());
            for (StubDevice.Setup setup : device.setups) {
                assertEquals("home-wifi", setup.topic);
                assertEquals("pass1234", setup.data);
                assertArrayEquals(new byte[] {'#', 1, 2, 3, 4, '#', 'u', '1'}, setup.frame);
            }
            assertFalse(device.inSetup);
        } finally {
            sender.stop();
            device.stop();
        }
    }
}
