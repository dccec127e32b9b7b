/*
 * Wraps one TCP connection carrying newline-terminated text. connect opens it and creates the
 * shared reader and writer, sendData and receiveData use them, and closeSocket clears everything
 * so connect can open a fresh link. Without connect, sendData does nothing while receiveData
 * throws.
 */
package com.garrevan.lib.util;

import com.garrevan.base.util.Log;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;

/**
 * Line-based socket connection
 */
public class SocketUtil {
	private static final String TAG = SocketUtil.class.getSimpleName();
	private Socket socket = null;
	private DataOutputStream dos = null;
	private BufferedReader din = null;
	private boolean isConnected = false;
	
	/**
	 * Connect a socket to the given ip and port
	 * @param ip
	 * @param port
	 * @return
	 */
	public boolean connect(String ip, int port)
	{
		int i = 0;
		// i < 1 allows one attempt: a failure raises i and ends the loop, and an already connected
		// socket skips straight to the stream setup.
		while ((socket == null || !socket.isConnected()) && i < 1) {
			Log.i(TAG, "\u7b2c" + (i + 1) + "\u6b21\u8fde\u63a5socket\uff0cip:" + ip + " and port:" + port);
			try {
				InetAddress theAddress = InetAddress.getByName(ip);
				InetSocketAddress theSocketAddress = new InetSocketAddress(theAddress, port);
				socket = new Socket();
				socket.connect(theSocketAddress, 1000 * 30);
				// Later reads wait at most 15 s, then readLine throws SocketTimeoutException.
				socket.setSoTimeout(15 * 1000);
			} catch (Exception e) {
				Log.e(TAG, e.toString());
				i++;
			}
		}

		if (socket != null && socket.isConnected()) {
			this.isConnected = true;
			try {
				if (null == dos) {
					dos = new DataOutputStream(socket.getOutputStream());
				}
				if (din == null) {
					din = new BufferedReader(new InputStreamReader(socket.getInputStream()));
				}
			} catch (IOException e) {
				Log.e(TAG, e.toString());
			}
			return true;
		}
		return false;
	}
	
	/**
	 * Whether the socket is connected
	 * @return
	 */
	public boolean isConnected()
	{
		if (socket == null)
		{
			return false;
		}
		// Socket.isConnected stays true once a connection was made, even after closing, so the
		// flag cleared by closeSocket decides.
		return this.isConnected && socket.isConnected();
	}
	
	/**
	 * Send one line of data
	 * @param data
	 * @throws IOException
	 */
	public void sendData(String data) throws IOException
	{
		if (dos != null)
		{
			dos.write((data + "\n").getBytes());
			dos.flush();
			Log.i(TAG, "Send data:" + data + " length:" + data.getBytes().length);
		}
	}

	/**
	 * Receive one line of data; a "{0}" heartbeat is answered with "{1}"
	 * 
	 * @return
	 * @throws IOException
	 */
	public String receiveData() throws IOException
	{
		if (din == null)
		{
			throw new IOException("Socket Closed!");
		}
		String rData = din.readLine();

		// readLine returns null at end of stream, when the peer has closed, and that becomes an
		// IOException.
		if (null == rData)
		{
			throw new IOException("Error Response From Server!");
		}
		Log.i(TAG, "Recv data:" + rData + " length:" + rData.getBytes().length);
		// A "{0}" heartbeat is answered at once and still returned, so the caller can tell it from
		// data.
		if ("{0}".equals(rData))
		{
			sendData("{1}");
			rData = "{0}";
		}
		return rData;
	}

	/**
	 * Close the socket connection
	 */
	public synchronized void closeSocket()
	{
		isConnected = false;
		try
		{
			if (socket != null)
			{
				socket.close();
				socket = null;
			}
			if (din != null)
			{
				din.close();
				din = null;
			}
			if (dos != null)
			{
				dos.close();
				dos = null;
			}
		}
		catch (IOException e)
		{
			Log.e(TAG, e.getMessage());
		}
	}
}
