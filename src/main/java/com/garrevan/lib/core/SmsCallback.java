package com.garrevan.lib.core;

/**
 * Told by SmsMonitor when a text with a verification code arrives.
 */
public interface SmsCallback {
	/** @param smsMsg the body of the text */
	void onSmsCodeReceived(String smsMsg);
}
