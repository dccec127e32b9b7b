// Stand-in for the Baidu location SDK (not served): a location fix as the app reads it.
package com.baidu.location;

public class BDLocation {
	public static final int TypeGpsLocation = 61;
	public static final int TypeNetWorkLocation = 161;

	private int locType = TypeNetWorkLocation;
	private double latitude;
	private double longitude;
	private String provinceName;
	private String cityName;
	private String districtName;

	public BDLocation() {
	}

	public BDLocation(double latitude, double longitude, String provinceName, String cityName, String districtName) {
		this.latitude = latitude;
		this.longitude = longitude;
		this.provinceName = provinceName;
		this.cityName = cityName;
		this.districtName = districtName;
	}

	public int getLocType() {
		return locType;
	}

	public void setLocType(int locType) {
		this.locType = locType;
	}

	public double getLatitude() {
		return latitude;
	}

	public double getLongitude() {
		return longitude;
	}

	public String getProvinceName() {
		return provinceName;
	}

	public String getCityName() {
		return cityName;
	}

	public String getDistrictName() {
		return districtName;
	}
}
