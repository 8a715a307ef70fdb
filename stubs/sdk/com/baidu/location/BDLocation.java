// Stand-in for the Baidu location SDK (not served by Maven Central): only what the app calls.
package com.baidu.location;

/** A fix in the coordinate type asked for; radius is the accuracy in metres. */
public class BDLocation {
	private final double latitude, longitude;
	private final float radius;

	BDLocation(double latitude, double longitude, float radius) {
		this.latitude = latitude;
		this.longitude = longitude;
		this.radius = radius;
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
}
