// Stand-in for the Umeng share SDK (not served): nothing is shared; every share is reported as not done.
// One share service per descriptor.
package com.umeng.socialize.controller;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class UMServiceFactory {
	private static final Map<String, UMSocialService> services = new ConcurrentHashMap<String, UMSocialService>();

	public static UMSocialService getUMSocialService(String descriptor) {
		UMSocialService service = services.get(descriptor);
		if (service == null) {
			service = new UMSocialService(descriptor);
			services.put(descriptor, service);
		}
		return service;
	}
}
