package com.garrevan.lib.service;

import com.garrevan.lib.message.BroadcastMessage;
import com.garrevan.lib.util.Global;
import com.garrevan.base.util.Log;
import com.garrevan.base.util.NetworkUtil;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.util.TimerTask;

import org.json.JSONObject;

/**
 * 定时广播.
 */
public class UDPBroadCast extends TimerTask {
    private static final int DEFAULT_PORT = 7682;
    private static final String TAG = UDPBroadCast.class.getSimpleName();

    public UDPBroadCast() {
    }

    public void run() {
        if (NetworkUtil.isWifiConnected(Global.instance().getContext())) {
            DatagramSocket udpSocket = null;
            try {
                Log.i(TAG, "发送广播包");
                udpSocket = new DatagramSocket();
                // The 2000 ms timeout is what ends the receive loop: the timeout exception drops
                // into catch. Each reply restarts the wait, so listening lasts until 2 s pass with
                // no reply.
                udpSocket.setSoTimeout(2000);
                BroadcastMessage send = new BroadcastMessage();
                DatagramPacket sendPacket = new DatagramPacket(send.getBytes(), send.getBytes().length, InetAddress.getByName("255.255.255.255"), DEFAULT_PORT);
                for (int i = 0; i < 3; i++) {
                    udpSocket.send(sendPacket);
                    Thread.sleep(200);
                }
                // The buffer is reused for every reply and caps it at 512 bytes. A reply that
                // fails to parse as JSON also throws and ends the loop.
                byte[] buffer = new byte[512];
                // 接收应答，直到超时
                while (true) {
                    DatagramPacket recPacket = new DatagramPacket(buffer, buffer.length);
                    udpSocket.receive(recPacket);
                    InetAddress fromAddr = recPacket.getAddress();
                    send.setIp(fromAddr.getHostAddress());
                    String res = new String(recPacket.getData(), 0, recPacket.getLength());
                    JSONObject json = new JSONObject(res);
                    send.handle(json);
                }
            } catch (Exception e) {
                if (udpSocket != null) {
                    udpSocket.close();
                }
            } finally {
                if (udpSocket != null) {
                    udpSocket.close();
                }
            }
        }
    }
}
