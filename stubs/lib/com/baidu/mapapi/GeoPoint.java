/*
 * Stand-in for the geographic point of the Baidu map SDK (com.baidu.mapapi), which no registry here
 * serves: a latitude and a longitude in millionths of a degree.
 */
package com.baidu.mapapi;

public class GeoPoint {
	final int mLatitudeE6;
	final int mLongitudeE6;

	public GeoPoint(int latitudeE6, int longitudeE6) {
		mLatitudeE6 = latitudeE6;
		mLongitudeE6 = longitudeE6;
	}
}
