/*
 * Heartbeat request whose wire form is the fixed text "{0}". Its timeout does nothing.
 */
package com.garrevan.lib.message;

public class HeartMessage extends Message {
	public HeartMessage() {}

	public String getJson() {
		return "{0}";
	}

	@Override
	public void timeout() {

	}
}
