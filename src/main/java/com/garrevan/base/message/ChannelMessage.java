package com.garrevan.base.message;

import com.garrevan.base.domain.Connection;

/**
 * 通道消息: a message that ConnectionManager queues on a connection, writes as a packet and
 * keeps until its answer arrives or it times out.
 */
public abstract class ChannelMessage extends Message {

	/** The packet to write on the connection, or null when it cannot be built. */
	public abstract byte[] getData(Connection connection);

	/** Called when no answer came in time, or the message could not be sent. */
	public abstract void timeout();

	public boolean isSend() {
		return isSend;
	}

	public void setSend(boolean send) {
		this.isSend = send;
	}

	/** Whether the message stays queued after sending until its answer arrives. */
	public boolean isNeedResponse() {
		return true;
	}
}
