// Stand-in for the Baidu location SDK (com.baidu.location, not served by any registry): one
// location result. There is no location device here: the stand-in's LocationClient hands out
// the position a run or test sets, else results whose type is TypeCriteriaException (no fix).
package com.baidu.location;

public class BDLocation {

	public static final int TypeGpsLocation = 61;
	/** no fix could be had */
	public static final int TypeCriteriaException = 62;
	public static final int TypeNetWorkLocation = 161;

	private int locType = TypeCriteriaException;
	double latitude;
	double longitude;
	private float radius;
	private float speed;
	private int satelliteNumber;
	String addrStr;
	private String time;

	BDLocation(int locType, String time) {
		this.locType = locType;
		this.time = time;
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

	public float getRadius() {
		return radius;
	}

	public float getSpeed() {
		return speed;
	}

	public int getSatelliteNumber() {
		return satelliteNumber;
	}

	public String getAddrStr() {
		return addrStr;
	}

	public String getTime() {
		return time;
	}
}
