/*
 * Heartbeat reply sent as the fixed text "{1}". Its timeout does nothing.
 */
package com.garrevan.lib.message;

public class HeartRespMessage extends Message {
	public HeartRespMessage() {}

	@Override
	public String getJson() {
		return "{1}";
	}

	@Override
	public void timeout() {

	}

}
