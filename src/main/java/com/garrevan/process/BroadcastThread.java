/*
 * Discovers devices on the local network over UDP when Wi-Fi is connected. run first sends a
 * binary discovery packet to port 7680 and then, only while AppState.isLogined is false, a JSON
 * request to port 7682. Each step uses its own socket and reads replies until receive throws, for
 * example after 2 seconds with no packet. It hands each accepted reply to a LanBroadcastMessage.
 * The binary step drops replies whose header, command code or checksum don't match.
 * broadcastAddress is a shared static value that is read at send time.
 */
package com.garrevan.process;

import com.garrevan.base.util.Global;
import com.garrevan.base.util.Log;
import com.garrevan.base.util.NetworkUtil;
import com.garrevan.process.message.channel.LanBroadcastMessage;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;

import org.json.JSONObject;

/**
 * 负责发送UDP广播寻找同一局域网内的设备。
 */
public class BroadcastThread extends Thread {
	private static final String TAG = "a";
	/** 广播地址；在本机运行时指向本机。 */
	public static String broadcastAddress = "255.255.255.255";

	public BroadcastThread() {
		this.setName("Broadcast");
	}

	@Override
	public void run() {
		if (NetworkUtil.isWifiConnected(Global.context)) {
			/** 使用私有结构体发送广播发现设备 */
			broadcastDiscovery();
			/** 如果用户未登录使用json发送广播发现设备 */
			if (!AppState.isLogined) {
				jsonDiscovery();
			}
		}
	}

	/**
	 * 使用私有结构体发送广播发现设备。
	 */
	private void broadcastDiscovery() {
		DatagramSocket datagramSocket = null;
		try {
			Log.i(TAG, "发送广播包");
			datagramSocket = new DatagramSocket();
			datagramSocket.setSoTimeout(2000);
			LanBroadcastMessage broadcastPacketMessage = new LanBroadcastMessage();
			
			byte[] sendBuffer = broadcastPacketMessage.getData(null);
			// 发送端口7680
			DatagramPacket sendPacket = new DatagramPacket(sendBuffer, sendBuffer.length,
					InetAddress.getByName(broadcastAddress), 7680);

			// The loop runs once, so the binary packet is sent a single time, while the JSON
			// request is sent three times 200 ms apart.
			for (int i = 0; i < 1; ++i) {
				datagramSocket.send(sendPacket);
				Thread.sleep(200);
			}

			// One 512-byte buffer is reused for every reply, so longer datagrams are cut short.
			byte[] recvBuffer = new byte[512];
			DatagramPacket receivePacket;
			while (true) {
				receivePacket = new DatagramPacket(recvBuffer, recvBuffer.length);
				datagramSocket.receive(receivePacket);
				// The sender's IP address string is passed to setPassword before the reply is
				// checked.
				broadcastPacketMessage.setPassword(receivePacket.getAddress().getHostAddress());
				// The frame layout used here is: bytes 0–1 are the header 0xAA 0xBB, byte 2 is the
				// command, byte 3 is the payload length, byte 4 is the checksum, and the payload
				// starts at byte 7.
				if (recvBuffer[0] != (byte) 0xAA || recvBuffer[1] != (byte) 0xBB) {
					Log.e(TAG, "广播包数据头错误.");
					continue;
				}
				int datalen;
				int package_xor, xor = 0;
				// 获取命令码
				int packagetype = recvBuffer[2] & 0xff;
				if (packagetype != 0x0b) {
					Log.e(TAG, "广播命令码错误.");
					continue;
				}
				// The length is one unsigned byte, at most 255, so the copy ends by byte 262,
				// inside the 512-byte buffer.
				datalen = recvBuffer[3] & 0xff; // should <=255
				package_xor = recvBuffer[4] & 0xff;

				// 数据校验
				byte[] dat = new byte[datalen];
				System.arraycopy(recvBuffer, 7, dat, 0, datalen);
				// The checksum is the sum of the unsigned payload bytes, cut to its low 8 bits;
				// for example 0x80 + 0x90 = 0x110 becomes 0x10.
				for (byte aDat : dat) {
					xor += (aDat) & 0xff;
				}
				xor = xor & 0xff;
				if (xor != package_xor) {
					Log.e(TAG, "广播包数据校验和错误" + xor + "  " + package_xor);
					continue;
				}
				broadcastPacketMessage.handle(dat, null);
			}
		} catch (Exception e) {
			// Any exception, including the receive timeout, ends discovery; finally still closes
			// the socket.
			return;
		} finally {
			if (datagramSocket != null) {
				datagramSocket.close();
			}
		}
	}

	/**
	 * 使用json发送广播发现设备。
	 */
	private void jsonDiscovery() {
		DatagramSocket datagramSocket = null;
		try {
			datagramSocket = new DatagramSocket();
			datagramSocket.setSoTimeout(2000);
			LanBroadcastMessage broadcastPacketMessage = new LanBroadcastMessage();
			
			DatagramPacket sendPacket = new DatagramPacket(broadcastPacketMessage.buildGetLanDevRequest(),
					broadcastPacketMessage.buildGetLanDevRequest().length, InetAddress.getByName(broadcastAddress), 7682);
			for (int i = 0; i < 3; ++i) {
				datagramSocket.send(sendPacket);
				Thread.sleep(200);
			}

			byte[] recvBuffer = new byte[512];
			DatagramPacket receivePacket;
			while (true) {
				receivePacket = new DatagramPacket(recvBuffer, recvBuffer.length);
				datagramSocket.receive(receivePacket);
				broadcastPacketMessage.setPassword(receivePacket.getAddress().getHostAddress());
				// Only the received length is decoded as text, and a reply that is not valid JSON
				// throws and ends the receive loop.
				String message = new String(receivePacket.getData(), 0, receivePacket.getLength());
				broadcastPacketMessage.handleLanDevInfo(new JSONObject(message));
			}
		} catch (Exception e) {
		} finally {
			if (datagramSocket != null) {
				datagramSocket.close();
			}
		}
	}
}
