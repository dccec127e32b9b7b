package com.garrevan.lib.ble.scan;

import com.garrevan.lib.ble.beacon.Beacon;

import java.util.ArrayList;
import java.util.List;

/**
 * The beacons seen by BLE scans, looked up by proximity UUID.
 */
public class BeaconList {

	private static final BeaconList instance = new BeaconList();
	private final List<Beacon> beacons = new ArrayList<Beacon>();

	public static BeaconList getInstance() {
		return instance;
	}

	/** Records a beacon seen now, or refreshes the find time of one already known. */
	public synchronized void found(String proximityUuid) {
		Beacon beacon = findByProximityUuid(proximityUuid);
		if (beacon == null) {
			beacons.add(new Beacon(proximityUuid.toLowerCase(), System.currentTimeMillis()));
		} else {
			beacon.setFindTime(System.currentTimeMillis());
		}
	}

	public synchronized Beacon findByProximityUuid(String proximityUuid) {
		for (Beacon beacon : beacons) {
			if (beacon.getProximityUuid().equalsIgnoreCase(proximityUuid)) {
				return beacon;
			}
		}
		return null;
	}
}
