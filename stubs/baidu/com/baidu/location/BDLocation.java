// A plain stand-in for Baidu's location SDK (com.baidu.location), which can't be had here:
// only the members this app calls, filled from Android's own LocationManager and Geocoder.
package com.baidu.location;

/**
 * One location report: its type, its coordinates and its address.
 */
public class BDLocation {
	public static final int TypeGpsLocation = 61;
	public static final int TypeNetWorkLocation = 161;
	public static final int TypeOffLineLocation = 66;
	public static final int TypeServerError = 167;
	public static final int TypeNetWorkException = 63;
	public static final int TypeCriteriaException = 62;

	private final int locType;
	private final double latitude;
	private final double longitude;
	private final String addrStr;

	BDLocation(int locType, double latitude, double longitude, String addrStr) {
		this.locType = locType;
		this.latitude = latitude;
		this.longitude = longitude;
		this.addrStr = addrStr;
	}

	public int getLocType() {
		return locType;
	}

	public double getLatitude() {
		return latitude;
	}

	public double getLongitude() {
		return longitude;
	}

	/** The address in one string, e.g. "中国广东省深圳市南山区科技园路"; null without one. */
	public String getAddrStr() {
		return addrStr;
	}
}
