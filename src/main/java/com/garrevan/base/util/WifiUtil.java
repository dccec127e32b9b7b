package com.garrevan.base.util;

import android.content.Context;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import java.util.ArrayList;
import java.util.List;

/**
 * Wi-Fi工具: looks at the networks of the last scan.
 */
public class WifiUtil {

	private final WifiManager wifiManager;
	private final List<String> wifiSSIDList = new ArrayList<String>();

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

	public boolean isWifiEnable() {
		return wifiManager.isWifiEnabled();
	}

	public void openWifi() {
		if (!wifiManager.isWifiEnabled()) {
			wifiManager.setWifiEnabled(true);
		}
	}

	public void startScan() {
		wifiManager.startScan();
	}

	/** Takes the names of the last scan's networks into getmWifiSSIDList(). */
	public void updateWifiList() {
		wifiSSIDList.clear();
		for (ScanResult result : scanResults()) {
			if (result.SSID != null && !result.SSID.isEmpty() && !wifiSSIDList.contains(result.SSID)) {
				wifiSSIDList.add(result.SSID);
			}
		}
	}

	public List<String> getmWifiSSIDList() {
		return wifiSSIDList;
	}

	/** The name of the network the phone is on, or null when it is on none. */
	public String getCurrentSSID() {
		WifiInfo info = wifiManager.getConnectionInfo();
		if (info == null || info.getNetworkId() == -1 || info.getSSID() == null) {
			return null;
		}
		String ssid = info.getSSID();
		if (ssid.length() > 1 && ssid.startsWith("\"") && ssid.endsWith("\"")) {
			ssid = ssid.substring(1, ssid.length() - 1);
		}
		return "<unknown ssid>".equals(ssid) ? null : ssid;
	}

	/** Joins the network named ssid: its saved configuration, else a new one with the password (open when null). */
	public boolean connectWifi(String ssid, String password) {
		String quoted = "\"" + ssid + "\"";
		int networkId = -1;
		List<WifiConfiguration> configs = wifiManager.getConfiguredNetworks();
		if (configs != null) {
			for (WifiConfiguration config : configs) {
				if (quoted.equals(config.SSID)) {
					networkId = config.networkId;
				}
			}
		}
		if (networkId == -1) {
			WifiConfiguration config = new WifiConfiguration();
			config.SSID = quoted;
			if (password == null) {
				config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
			} else {
				config.preSharedKey = "\"" + password + "\"";
			}
			networkId = wifiManager.addNetwork(config);
		}
		return networkId != -1 && wifiManager.enableNetwork(networkId, true);
	}

	private List<ScanResult> scanResults() {
		return wifiManager.getScanResults();
	}
}
