package com.garrevan.lib.util;

import android.content.Context;
import android.net.wifi.WifiManager;

import com.garrevan.lib.message.AddDeviceMessage;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.InetAddress;
import java.net.MulticastSocket;

/**
 * SSDP device discovery, run as a thread that sends discovery requests,
 * receives the replies and posts the result.
 */
@SuppressWarnings("unused")
public class SSDPUtil extends Thread
{
	// Request and response lines
	static final String SL_MSEARCH = "M-SEARCH * HTTP/1.1";
	static final String SL_NOTIFY = "NOTIFY * HTTP/1.1";
	static final String SL_OK = "HTTP/1.1 200 OK";
	static final String HOST = "Host:239.255.255.250:1900";
	static final String MAN = "Man:\"ssdp:discover\"";
	static final String ST = "ST:SmartHomeDevice";

	// Multicast group
	static final String ADDRESS = "239.255.255.250";
	static final int PORT = 1900;
	static final String NEWLINE = "\r\n";

	// Socket used for discovery
	private MulticastSocket mSSDPSocket;
	private InetAddress address;
	WifiManager.MulticastLock multicastLock;
	
	private static final String TAG = SSDPUtil.class.getSimpleName();
	
	
	public SSDPUtil(Context contxt)
	{
		try
		{
			// Get the address that we are going to connect to.
			mSSDPSocket = new MulticastSocket();
			address = InetAddress.getByName(ADDRESS);
			mSSDPSocket.joinGroup(address);
		}
		catch (IOException e)
		{
			e.printStackTrace();
		}

		WifiManager wifi = (WifiManager) contxt
				.getSystemService(Context.WIFI_SERVICE);
		// Android filters incoming multicast packets unless a multicast lock is held, so replies
		// could be missed without it.
		multicastLock = wifi.createMulticastLock("multicastLock");
		multicastLock.setReferenceCounted(true);
		multicastLock.acquire();
	}
	
	/**
	 * Multicast a message
	 * 
	 * @param cmd
	 * @throws IOException
	 */
	private void send(String cmd) throws IOException
	{
		mSSDPSocket.send(new DatagramPacket(cmd.getBytes(), cmd.length(), address, PORT));
	}

	/**
	 * Receive a multicast reply
	 * 
	 * @return
	 * @throws IOException
	 */
	public DatagramPacket receive() throws IOException
	{
		byte[] message = new byte[1024];
		DatagramPacket dp = new DatagramPacket(message, message.length);
		// A reply must arrive within 500 ms; the timeout throws an IOException that run catches,
		// after which it sends the request again.
		mSSDPSocket.setSoTimeout(500);
		mSSDPSocket.receive(dp);
		Log.e(TAG, dp.getData().length + "      " + dp.getLength());
		return dp;
	}
	
	/**
	 * Sends SSDP discovery until a device answers or a minute has passed
	 */
	public void run()
	{
		boolean isSuccess = false;
		long start = System.currentTimeMillis();
		while (System.currentTimeMillis() - start <= 1000 * 60)
		{
			try
			{
				// send msg
				send(getDiscoverMsg());
				// receive
				DatagramPacket dp = receive();
				String c = new String(dp.getData(), 0, dp.getLength());
				Log.e(TAG, c);
				if (c.contains(SL_OK))
				{
					Log.i(TAG, "\u83b7\u53d6\u8fd4\u56de\u4fe1\u606f\u6210\u529f");
					// Parse the device location
					if (c.contains("LOCATION:"))
					{
						String deviceInfo = c.substring(c.indexOf("LOCATION:")
								+ "LOCATION:".length());
						deviceInfo = deviceInfo.split("\n", -1)[0];
						Log.i(TAG, "\u8bbe\u5907\u4fe1\u606f\uff1a" + deviceInfo);
						String[] array = deviceInfo.split("/");
						if (array.length >= 6 && array[5].contains(":"))
						{
							AddDeviceMessage msg = new AddDeviceMessage();
							String didInfo = array[5];
							Log.e(TAG, didInfo);
							String did = didInfo.split(":")[0];
							String pin = didInfo.split(":", -1)[1];
							msg.setType(array[2]);
							msg.setDid(did);
							msg.setPin(pin);
							Global.instance().sendMsg(3019, msg);
							isSuccess = true;
						}
						// Leaves the loop once a LOCATION header is seen, even if its path has too
						// few segments; isSuccess then stays false and 3020 is sent.
						break;
					}
				}
			}
			catch (IOException e)
			{
				Log.e(TAG, "\u63a5\u53d7SSDP\u8d85\u65f6");
			}
		}

		if (!isSuccess)
		{
			Global.instance().sendMsg(3020);
		}
		close();

	}
	
	private void close()
	{
		if (mSSDPSocket != null)
		{
			mSSDPSocket.close();
		}
		multicastLock.release();
		multicastLock = null;
	}
	
	/**
	 * Build the M-SEARCH discovery request
	 * 
	 * @return
	 */
	private String getDiscoverMsg()
	{
		StringBuilder content = new StringBuilder();
		content.append(SL_MSEARCH).append(NEWLINE);
		content.append(HOST).append(NEWLINE);
		content.append(MAN).append(NEWLINE);
		content.append(ST).append(NEWLINE);
		content.append("MX:3").append(NEWLINE);
		// The empty line ends the request headers.
		content.append(NEWLINE);
		Log.i("zsf", "Send discover:" + content.toString());
		return content.toString();
	}

}
