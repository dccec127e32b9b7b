package com.garrevan.lib.core;

/**
 * Handles the text of a received SMS.
 */
public interface ISmsHandler {
	/**
	 * 当接收到短信时调用
	 * 
	 * @param text
	 */
	void onSmsReceive(String text);
}
