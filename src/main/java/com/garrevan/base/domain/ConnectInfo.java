/*
 * Holds the identity and address of a peer to connect to, in one of two forms: an ip string with a
 * port, or a ready SocketAddress. Whichever form the chosen constructor does not set stays null or
 * 0.
 */
package com.garrevan.base.domain;

import java.net.SocketAddress;

public class ConnectInfo {
	private String id; 
	private String ip;
	private int port;
	private boolean isOld;
	private SocketAddress socketAddress;
	
	
	public ConnectInfo(String id, String ip, int port, boolean isOld) {
		this.id = id;
		this.ip = ip;
		this.port = port;
		this.isOld = isOld;
	}
	
	public ConnectInfo(String id, SocketAddress socketAddress, boolean isOld) {
		this.id = id;
		this.socketAddress = socketAddress;
		this.isOld = isOld;
	}
	
	public String getId() {
		return id;
	}
	public void setId(String id) {
		this.id = id;
	}
	public String getIp() {
		return ip;
	}

	public int getPort() {
		return port;
	}

	public boolean isOld() {
		return isOld;
	}

	public SocketAddress getSocketAddress() {
		return socketAddress;
	}

}
