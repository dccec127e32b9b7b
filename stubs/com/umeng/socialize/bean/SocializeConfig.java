// Stand-in for the Umeng share SDK (not served): nothing is shared; every share is reported as not done.
// The platforms offered and the sign-in handlers registered, by request code.
package com.umeng.socialize.bean;

import com.umeng.socialize.sso.UMSsoHandler;

import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class SocializeConfig {
	private static final Map<Integer, UMSsoHandler> handlers = new ConcurrentHashMap<Integer, UMSsoHandler>();
	private List<SHARE_MEDIA> platforms;
	private boolean toast = true;

	public void closeToast() {
		toast = false;
	}

	public void setPlatforms(SHARE_MEDIA... media) {
		platforms = Arrays.asList(media);
	}

	public void setSsoHandler(UMSsoHandler handler) {
		handlers.put(handler.getRequestCode(), handler);
	}

	public UMSsoHandler getSsoHandler(int requestCode) {
		return handlers.get(requestCode);
	}
}
