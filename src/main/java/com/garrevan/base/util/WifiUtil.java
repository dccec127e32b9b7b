package com.garrevan.base.util;

import android.content.Context;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;

import java.util.List;

/**
 * Wi-Fi工具: looks at the networks of the last scan.
 */
public class WifiUtil {

	private final WifiManager wifiManager;

	public WifiUtil(Context context) {
		wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
	}

	/** Whether the last scan saw a network named ssid. */
	public boolean isSSIDEnable(String ssid) {
		for (ScanResult result : scanResults()) {
			if (result.SSID.equals(ssid)) {
				return true;
			}
		}
		return false;
	}

	/** The first network of the last scan whose name starts with the device model, or null. */
	public String foundSSIDByModel(String model) {
		if (model == null) {
			return null;
		}
		for (ScanResult result : scanResults()) {
			if (result.SSID != null && result.SSID.startsWith(model)) {
				return result.SSID;
			}
		}
		return null;
	}

	private List<ScanResult> scanResults() {
		return wifiManager.getScanResults();
	}
}
