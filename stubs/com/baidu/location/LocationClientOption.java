// Stand-in for the Baidu location SDK (not served): the options LocationService sets.
package com.baidu.location;

public class LocationClientOption {
	public enum LocationMode { Hight_Accuracy, Battery_Saving, Device_Sensors }

	private LocationMode locationMode = LocationMode.Hight_Accuracy;
	private String coorType;
	private int scanSpan;
	private boolean needAddress;

	public void setLocationMode(LocationMode mode) { this.locationMode = mode; }
	public LocationMode getLocationMode() { return locationMode; }
	public void setCoorType(String coorType) { this.coorType = coorType; }
	public String getCoorType() { return coorType; }
	public void setScanSpan(int scanSpan) { this.scanSpan = scanSpan; }
	public int getScanSpan() { return scanSpan; }
	public void setIsNeedAddress(boolean needAddress) { this.needAddress = needAddress; }
	public void setIsNeedLocationDescribe(boolean need) { }
	public void setNeedDeviceDirect(boolean need) { }
	public void setLocationNotify(boolean notify) { }
	public void setIgnoreKillProcess(boolean ignore) { }
	public void setIsNeedLocationPoiList(boolean need) { }
	public void SetIgnoreCacheException(boolean ignore) { }
}
