package com.garrevan.lib.ble.beacon;

/**
 * A BLE beacon that a scan has seen: its proximity UUID and when it was last seen.
 */
public class Beacon {

	private String proximityUuid;
	private long findTime;

	public Beacon(String proximityUuid, long findTime) {
		this.proximityUuid = proximityUuid;
		this.findTime = findTime;
	}

	public String getProximityUuid() {
		return proximityUuid;
	}

	public long getFindTime() {
		return findTime;
	}

	public void setFindTime(long findTime) {
		this.findTime = findTime;
	}
}
