/*
 * Keeps the per-socket state of one link: its channel, a message list and a byte buffer handed out
 * by reference, connection and authentication flags, and send and receive timestamps that drive
 * the heartbeat checks. Callers record activity through setLastSendTime and setLastRecvTime, then
 * poll sendTimeout and recvTimeout. Outgoing serials come from getSendSerial, and incoming ones
 * are checked by judgeRecvSerial against the last accepted value.
 */
package com.garrevan.base.domain;

import com.garrevan.base.message.ChannelMessage;

import java.nio.channels.SocketChannel;
import java.util.ArrayList;
import java.util.List;

public class Connection {
	public static final int STATUS_UNCONNECTED = 0;
	public static final int STATUS_LOGIN_CONNECTING = 1;
	public static final int STATUS_LOGIN_HANDSHAKE = 2;
	public static final int STATUS_LOGIN_OVER = 3;
	public static final int STATUS_CONNECT_CONNECTING = 4;
	public static final int STATUS_CONNECT_HANDSHAKE = 5;
	public static final int STATUS_CONNECT_OVER = 6;
	
	public static final int DIS_REASON_ERROR = 1000;
	public static final int DIS_REASON_LOGIN_OK = 1001;
	public static final int DIS_REASON_QUIT = 1002;
	public static final int DIS_REASON_TIMEOUT = 1003;
	public static final int DIS_REASON_LOGIC_ERROR = 1004;
	public static final int DIS_REASON_DEVICE_DELE = 1005;
	
	public static final String SERVER_ID = "server";
	public static final String LOGIN_SERVER_ID = "loginServer";
	
	private String id = "0";
	private SocketChannel channel = null;
	private List<ChannelMessage> msgs = null;
	private boolean connected = false;
	private boolean authenticated = false;
	private long lastSendTime = 0;
	private long lastRecvTime = 0;

	private boolean isJson = true;
	private int recvSerial = 0;
	private int sendSerial = 0;
	private boolean isFirstRecv = true;
	
	/**
	 * Milliseconds, compared with differences of System.currentTimeMillis; sendTimeout fires after
	 * more than this much time without sending.
	 */
	private int heartbeatTime = 15 * 1000;
	
	private ArrayList<Byte> buffer = null;

	private boolean isOld;
	
	
	public Connection(String id, SocketChannel channel, boolean isOld) {
		msgs = new ArrayList<ChannelMessage>();
		buffer = new ArrayList<Byte>();
		
		this.channel = channel;
		this.id = id;
		this.isOld = isOld;
		// Both timestamps start at construction so that a new connection does not time out at
		// once; recvTimeout then gives it 10 s to receive while it is not connected.
		lastRecvTime = System.currentTimeMillis();
		lastSendTime = System.currentTimeMillis();
		
		// Starts at a random value from 0 to 9999; getSendSerial increments before returning, so
		// the first serial handed out is from 1 to 10000.
		sendSerial = (int) (Math.random() * 10000);
		
	}
	
	public SocketChannel getChannel() {
		return channel;
	}
	
	public ArrayList<Byte> getBuffer() {
		return buffer;
	}
	
	public void pushBuffer(Byte b) {
		buffer.add(b);
	}
	
	public List<ChannelMessage> getMsgs() {
		return msgs;
	}
	
	public void addMsg(ChannelMessage msg) {
		msgs.add(msg);
	}

	public boolean isConnected() {
		return connected;
	}

	public void setConnected(boolean connected) {
		this.connected = connected;
	}


	public void setLastSendTime(long lastSendTime) {
		this.lastSendTime = lastSendTime;
	}
	
	

	public boolean sendTimeout() {
		return (System.currentTimeMillis() - lastSendTime) > heartbeatTime;
	}


	public void setLastRecvTime(long lastRecvTime) {
		this.lastRecvTime = lastRecvTime;
	}
	
	
	/**
	 * With the default 15000 ms heartbeat, a connected link times out after more than 35 s without
	 * receiving, and an unconnected one after more than 10 s.
	 */
	public boolean recvTimeout() {
		if (isConnected()) {
			if ((System.currentTimeMillis() - lastRecvTime) > (heartbeatTime + 20 * 1000)) {
				return true;
			}
		} else if ((System.currentTimeMillis() - lastRecvTime) > (10 * 1000)) {
			return true;
		}
		return false;
	}
	
	/**
	 * Both role checks compare the id with fixed strings, so a connection has a role only if it
	 * was built with exactly that id.
	 */
	public boolean isServer() {
		return id.equals(SERVER_ID);
	}


	public boolean isLoginServer() {
		return id.equals(LOGIN_SERVER_ID);
	}
	
	public String getId() {
		return id;
	}

	public boolean isJson() {
		return isJson;
	}
	
	public void setJson(boolean isJson) {
		this.isJson = isJson;
	}
	
	
	/**
	 * Accepts the first serial unconditionally, then only a step of exactly +1 or +2, counted
	 * modulo 65536 so that 65535 to 0 is a step of +1. A repeat or a larger gap returns false.
	 */
	public boolean judgeRecvSerial(int recvSerial) {
		if (isFirstRecv) {
			isFirstRecv = false;
			this.recvSerial = recvSerial;
			return true;
		}
		
		// Masking keeps the step within 0 to 65535 across the wrap: last 65534 and new 0 give (0 -
		// 65534) & 0xFFFF = 2, which is accepted, while a duplicate gives 0 and is rejected.
		int step = (recvSerial - this.recvSerial) & 0xFFFF;
		if (step == 1 || step == 2) {
			this.recvSerial = recvSerial;
			return true;
		}
		
		return false;
	}
	
	/**
	 * Counts up to 65535 and then returns 0, the same 16-bit wrap that judgeRecvSerial applies to
	 * received serials.
	 */
	public int getSendSerial() {
		sendSerial++;
		if (sendSerial > 65535) {
			sendSerial = 0;
		}
		return sendSerial;
	}
	
	public void setHeartbeatTime(int heartbeatTime) {
		this.heartbeatTime = heartbeatTime;
	}

	public boolean isOld() {
		return isOld;
	}

	public boolean isAuthenticated() {
		return authenticated;
	}

	public void setAuthenticated(boolean authenticated) {
		this.authenticated = authenticated;
	}

}
