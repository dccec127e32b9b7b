/*
 * Calls loop() repeatedly with a pause of sleepTime milliseconds (500 by default) until stopThread
 * clears flag; subclasses supply the work by overriding loop. An InterruptedException is logged
 * and the loop continues, so an interrupt alone does not end the thread.
 */
package com.garrevan.lib.service;

import com.garrevan.base.util.Log;

public class BaseThread extends Thread {
	private static final String TAG = BaseThread.class.getSimpleName();
	
	protected boolean flag = true;
	protected int sleepTime = 500;

	public BaseThread() {
		super();
	}

	public void stopThread() {
		flag = false;
	}

	public void startThread() {
		flag = true;
	}

	protected void loop() throws InterruptedException {
	}

	@Override
	public void run() {
		while (flag) {
			try {
				loop();
				Thread.sleep(sleepTime);
			} catch (InterruptedException e) {
				Log.e(TAG, e.getMessage());
			}
		}
	}
}
