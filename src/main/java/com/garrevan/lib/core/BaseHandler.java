/*
 * Keeps one static, synchronized list of handlers shared by every instance, and broadcasts
 * messages to each registered handler.
 */
package com.garrevan.lib.core;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import java.util.List;
import java.util.Vector;

public class BaseHandler extends Handler {
	private static List<Handler> handlers = new Vector<Handler>();
	
	protected Context context;
	
	public BaseHandler() {}
	
	public BaseHandler(Context context) {
		this.context = context;
	}

	public void addSelf(Handler handler) {
		synchronized (handlers) {
			handlers.add(handler);
		}
	}
	
	public boolean removeSelf(Handler handler) {
		synchronized (handlers) {
			// Returns false on an empty list without calling remove.
			return handlers.size() > 0 ? handlers.remove(handler) : false;
		}
	}
	
	/**
	 * Each handler gets its own Message copying only what and obj, because one Message cannot be
	 * queued twice. The next copy is obtained after each send, so one obtained message is left
	 * unsent at the end.
	 */
	public void sendMsg(Message msg) {
		if (handlers.size() > 0) {
			Message mmsg = Message.obtain();
			synchronized (handlers) {
				for (Handler mHandler : handlers) {
					mmsg.what = msg.what;
					mmsg.obj = msg.obj;
					mHandler.sendMessage(mmsg);
					mmsg = mHandler.obtainMessage();
				}
			}
		}
	}
	
	public void clear() {
		synchronized (handlers) {
			handlers.clear();
		}
	}

}
