/*
 * Wraps one blocking TCP socket: connect opens it with up to three attempts and caches data
 * streams over it, and send and receive then write or read whole byte arrays through those
 * streams. The socket and stream fields are the shared state, so connect must succeed first; until
 * then send and receive silently do nothing. close releases the socket and streams and sets them
 * to null so a later connect builds fresh ones, while shutdownOutput half-closes only the sending
 * side.
 */
package com.garrevan.lib.util;

import com.garrevan.base.util.Log;
import com.garrevan.base.util.Util;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;

/**
 * TCP双向全双工通信。
 */
public class TcpClient {
	private static final String TAG = "g";
	private Socket socket = null;
	private DataOutputStream outputStream = null;
	private DataInputStream inputStream = null;
	private boolean connected = false;

	/**
	 * 连接并缓存TCP连接。
	 * 
	 * @param ip ip地址 ip
	 * @param port 端口号 port
	 * @return 是否连接成功
	 */
	public boolean connect(String ip, int port) {
		int nRetry = 0;
		// The loop repeats while no socket is connected and fewer than three attempts have failed;
		// a successful attempt ends it on the next check, so three failures leave nRetry at 3 and
		// the method returns false.
		while ((socket == null || !socket.isConnected()) && nRetry < 3) {
			Log.i(TAG, "第" + (nRetry + 1) + "次连接socket，ip:" + ip + " and port:" + port);
			try {
				// A socket left from a failed attempt is closed before it is replaced.
				if (socket != null)
					socket.close();
				// The first attempt runs at once and later ones wait one second, so three failed
				// attempts can take about 3 × 30 s of connect timeout plus 2 s of sleep.
				if (nRetry > 0)
					Thread.sleep(1000);
				InetAddress hostAddr = InetAddress.getByName(ip);
				InetSocketAddress inetSocketAddress = new InetSocketAddress(hostAddr, port);
				socket = new Socket();
				socket.connect(inetSocketAddress, 30000);
				// Reads time out after 15 seconds, so receive can throw a SocketTimeoutException
				// instead of blocking forever.
				socket.setSoTimeout(15000);
			} catch (Exception e) {
				Log.e(TAG, e.toString());
				// 仅在失败时计入重试次数
				nRetry++;
			}
		}
		if (socket != null && socket.isConnected()) {
			connected = true;
			try {
				// Streams are built only when null, so calling connect on a socket that is already
				// open keeps the existing streams; after close they are rebuilt.
				if (outputStream == null)
					outputStream = new DataOutputStream(socket.getOutputStream());
				if (inputStream == null)
					inputStream = new DataInputStream(socket.getInputStream());
			} catch (IOException e) {
				Log.e(TAG, e.toString());
			}
			return true;
		}
		return false;
	}

	/**
	 * 发送指令
	 * 
	 * @param data 待发送数据
	 * @throws IOException IOException
	 */
	public void send(byte[] data) throws IOException {
		// Each call writes and flushes the whole array at once; nothing is written before a
		// successful connect.
		if (outputStream != null) {
			outputStream.write(data);
			outputStream.flush();
			Log.i(TAG, "Send data:" + Util.byteToHex(data));
		}
	}

	/**
	 * 接收
	 * 
	 * @param data data
	 * @throws IOException IOException
	 */
	public void receive(byte[] data) throws IOException {
		if (inputStream != null && data != null) {
			// Blocks until data.length bytes have arrived; an end of stream before that
			// throws EOFException.
			inputStream.readFully(data, 0, data.length);
			Log.i(TAG, "receive data:" + Util.byteToHex(data));
		}
	}

	/**
	 * 关闭连接。
	 */
	public synchronized void close() {
		// The flag is cleared first, and the socket is closed before the streams, with each
		// reference set to null so connect starts from scratch.
		connected = false;
		try {
			if (socket != null) {
				socket.close();
				socket = null;
			}
			if (inputStream != null) {
				inputStream.close();
				inputStream = null;
			}
			if (outputStream != null) {
				outputStream.close();
				outputStream = null;
			}
		} catch (IOException e) {
			Log.e(TAG, e.getMessage());
		}
	}

	/**
	 * 关闭输出
	 */
	public synchronized void shutdownOutput() {
		// The check on isOutputShutdown keeps repeated calls from half-closing the socket twice.
		if (socket != null && !socket.isOutputShutdown()) {
			try {
				socket.shutdownOutput();
			} catch (Exception e) {
				Log.d(TAG, "shutdownOutput err: " + e.getMessage());
			}
		}
	}
}
