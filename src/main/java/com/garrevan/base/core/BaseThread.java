/*
 * Runs a polling loop on its own thread: each pass sleeps sleepTime ms (500 by default) and then
 * calls the loop hook, printing and swallowing any exception, until stopThread clears flag.
 */
package com.garrevan.base.core;

public class BaseThread extends Thread {

	private final static String TAG = "BaseThread";
	
	protected boolean flag = true;
	
	protected int sleepTime = 500;

	public void stopThread() {
		flag = false;
	}
	
	public void startThread() {
		flag = true;
	}

	@Override
	public void run() {
		while(flag) {
			try {
				sleep(sleepTime);
				loop();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	protected void loop() throws InterruptedException {
	}
}
