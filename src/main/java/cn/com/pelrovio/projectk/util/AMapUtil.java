/*
 * Wraps Location.distanceBetween to return only the distance in metres.
 */
package cn.com.pelrovio.projectk.util;

import android.location.Location;

/**
 * 地图相关计算
 */
public class AMapUtil {

	/**
	 * 两个经纬度之间的距离（米）
	 */
	public static float computeDistanceAndBearing(double lat1, double lon1, double lat2, double lon2) {
		// One element, so only the distance is written, no bearings.
		float[] results = new float[1];
		Location.distanceBetween(lat1, lon1, lat2, lon2, results);
		return results[0];
	}
}
