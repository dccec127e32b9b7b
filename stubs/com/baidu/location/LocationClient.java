// Stand-in for the Baidu location SDK (not served). There is no positioning here: the client
// reports the location it is given (setGivenLocation) to its listeners on start() and
// requestLocation(), and nothing while none is given or the privacy terms are not agreed.
package com.baidu.location;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

public class LocationClient {
	private static boolean agreePrivacy = false;
	private static BDLocation givenLocation;

	private final List<BDAbstractLocationListener> listeners = new ArrayList<BDAbstractLocationListener>();
	private LocationClientOption option;
	private boolean started = false;

	public LocationClient(Context context) throws Exception {
		if (!agreePrivacy) {
			throw new Exception("privacy terms not agreed");
		}
	}

	public static void setAgreePrivacy(boolean agree) {
		agreePrivacy = agree;
	}

	/** The location that every client reports from now on. */
	public static void setGivenLocation(BDLocation location) {
		givenLocation = location;
	}

	public void setLocOption(LocationClientOption option) {
		this.option = option;
	}

	public LocationClientOption getLocOption() {
		return option;
	}

	public synchronized void registerLocationListener(BDAbstractLocationListener listener) {
		listeners.add(listener);
	}

	public synchronized void unRegisterLocationListener(BDAbstractLocationListener listener) {
		listeners.remove(listener);
	}

	public boolean isStarted() {
		return started;
	}

	public void start() {
		started = true;
		requestLocation();
	}

	public void stop() {
		started = false;
	}

	public int requestLocation() {
		BDLocation location = givenLocation;
		if (!started || location == null) {
			return 1;
		}
		List<BDAbstractLocationListener> copy;
		synchronized (this) {
			copy = new ArrayList<BDAbstractLocationListener>(listeners);
		}
		for (BDAbstractLocationListener listener : copy) {
			listener.onReceiveLocation(location);
		}
		return 0;
	}
}
