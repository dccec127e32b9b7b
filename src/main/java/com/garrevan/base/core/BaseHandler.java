/*
 * Broadcasts messages to every Handler held in one static, process-wide list. Any instance can
 * register a handler with addSelf or drop it with removeSelf, which also purges that handler's
 * queued callbacks and messages. The static sendMsg overloads deliver to each registered handler
 * while holding the list's lock.
 */
package com.garrevan.base.core;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import java.util.List;
import java.util.Vector;

public class BaseHandler extends Handler {
	private final static String TAG = "BaseHandler";
	
	protected Context context;

	/**
	 * Static, so every BaseHandler instance shares this one registry. Vector locks each single
	 * call, but iterating it still needs the explicit synchronized blocks below.
	 */
	private static final List<Handler> handlers = new Vector<Handler>();
	
	public BaseHandler() {
		super();
	}
	
	public BaseHandler(Callback callback) {
		super(callback);
	}
	
	public void addSelf(Handler handler) {
		synchronized (handlers) {
			handlers.add(handler);
		}
	}
	
	public boolean removeSelf(Handler handler) {
		synchronized (handlers) {
			// Purges pending work even when the handler was never registered.
			handler.removeCallbacksAndMessages(null);
			if(handlers.size()>0){
				return handlers.remove(handler);
			}else{
				return false;
			}
		}
	}
	
	public static void sendMsg(Message msg) {
		if(handlers.size() > 0) {
			synchronized(handlers) {
				for(Handler handler : handlers) {
					// Each handler queues a copy: a Message can be queued only once.
					handler.sendMessage(Message.obtain(msg));
				}
			}
		}
	}
	
	public static void sendMsg(int what,Object obj) {
		if(handlers.size() > 0) {
			synchronized(handlers) {
				for(Handler handler : handlers) {
					// Builds a new Message per handler, and every copy carries the same obj
					// reference.
					Message msg = Message.obtain();
					msg.what = what;
					msg.obj = obj;
					handler.sendMessage(msg);
				}	
			}
		}
	}
	
	public static void sendMsg(int what) {
		if(handlers.size() > 0) {
			synchronized(handlers) {
				for(Handler handler : handlers) {
					handler.sendEmptyMessage(what);
				}	
			}
		}
	}
	
	/**
	 * Empties the shared registry, unregistering handlers added through any instance, without
	 * purging their queues.
	 */
	public void clear() {
		synchronized (handlers) {
			handlers.clear();
		}
	}
}
