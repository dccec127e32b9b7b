package com.garrevan.lib.util;

import com.garrevan.lib.category.Size;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Data kept for the running session: the province list, notification ids by device id,
 * whether device ids are shown and the state of a bind or relogin in progress.
 */
public class SessionCache {

	/** The provinces of the last province list request. */
	public static List<Size> groupList;
	public static boolean showDeviceId = false;
	/** The bind in progress: 10017 for a first bind, 10018 for another bind, 0 for none. */
	public static int connectionState = 0;
	/** Set while the session is being logged in again. */
	public static boolean reloginInProgress = false;

	private static final SessionCache instance = new SessionCache();
	private final Map<String, Object> statusMap = new HashMap<String, Object>();

	public static SessionCache getInstance() {
		return instance;
	}

	public Map<String, Object> getStatusMap() {
		return statusMap;
	}
}
