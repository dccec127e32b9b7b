/*
 * Repeatedly sends an SSID, a key and a small frame holding a value and a user ID over both a UDP
 * and a TCP channel, from one background thread. One shared instance holds the two channels in
 * static fields. Each send builds the frame, replaces any running loop with a new one, and stop
 * ends the loop and refreshes both channels.
 */
package com.belderix.sender;

import android.content.Context;

import com.belderix.udp.UdpChannel;
import com.belderix.tcp.TcpChannel;
import com.belderix.codec.HexCodec;

import java.io.UnsupportedEncodingException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class PacketSender {
	private static PacketSender instance;

	private static UdpChannel udpChannel;
	private static TcpChannel tcpChannel;

	boolean running = true;

	private PacketSender(Context context) {
		try {
			udpChannel = UdpChannel.getInstance();
			tcpChannel = TcpChannel.getInstance();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Lazily creates the shared instance, so only the first caller's context reaches the
	 * constructor; later calls return the same object.
	 */
	public static PacketSender getInstance(Context context) {
		if (instance == null)
			instance = new PacketSender(context);
		return instance;
	}

	public void setEnabled(boolean enabled) {
		tcpChannel.setEnabled(enabled);
	}

	ExecutorService executor = Executors.newSingleThreadExecutor();

	public void send(String ssid, String key, int value, String userID) {
		try {

			final byte[] topicBytes = ssid.getBytes("UTF-8");
			final byte[] dataBytes = key.getBytes("UTF-8");

			// '#' + 4-byte value + '#' + userID
			final byte[] frame = new byte[1 + 4 + 1 + userID.getBytes().length];
			int index = 0;
			frame[index++] = '#';

			// The value is formatted as eight hex digits, most significant first (300 becomes
			// 0000012c), and four bytes of the converted result are copied after the leading '#'.
			System.arraycopy(
					HexCodec.toBytes(String.format("%08x", value)), 0, frame,
					index, 4);
			index+=4;

			if (!"".equals(userID) || userID != null) {
				frame[index++] = '#';
				System.arraycopy(userID.getBytes(), 0, frame, index, userID.getBytes().length);
			}

			// Each send makes a new executor after interrupting the loop of an earlier send.
			executor.shutdownNow();
			executor = Executors.newSingleThreadExecutor();
			running = true;

			executor.execute(new Runnable() {

				@Override
				public void run() {
					// Each pass sends on both channels, waits ten seconds, refreshes both, and
					// waits ten more. An interrupt during a wait restores the flag so the loop
					// condition ends it; an interrupt during the first wait skips the refresh.
					while (running && !Thread.currentThread().isInterrupted()) {
						try {
							udpChannel.send(topicBytes, dataBytes, frame);
							tcpChannel.send(topicBytes, dataBytes, frame);

							try {
								Thread.sleep(10000);

								udpChannel.refresh();
								tcpChannel.refresh();

								Thread.sleep(10000);
							} catch (InterruptedException e) {
								e.printStackTrace();
								Thread.currentThread().interrupt();
							}

						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}
			});

		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}

	}

	public void stop() {
		// The loop only sees this at its next check, so a thread in a sleep keeps waiting until
		// that sleep ends; shutdown does not interrupt it.
		running = false;
		executor.shutdown();
		udpChannel.refresh();
		tcpChannel.refresh();
	}
}
