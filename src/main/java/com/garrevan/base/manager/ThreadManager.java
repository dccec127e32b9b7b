/*
 * Exposes one shared g object, created when the class loads with the name "cache" and a callback
 * whose only action is logging a thread's name on error.
 */
package com.garrevan.base.manager;

import com.a.a.c;
import com.a.a.g;
import com.garrevan.base.util.Log;

public class ThreadManager {

	private final static g cache = g.a.a().a("cache").a(new DefaultCallback()).b();
	
	private static class DefaultCallback implements c{

		@Override
		public void onError(String threadName, Throwable throwable) {
			Log.e("ThreadManager", "thread error:" + threadName);
		}

		@Override
		public void onCompleted(String threadName) {
			
		}

		@Override
		public void onStart(String threadName) {
		}
	}
	
	public static g getCache(){
		return cache;
	}
}
