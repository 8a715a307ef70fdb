// Stand-in for the Baidu search SDK (not served by Maven Central): only what the app calls.
package com.baidu.mapapi.search.core;

/** A place near a geocoded point: direction from it and distance in metres. */
public class PoiInfo {
	private final String name, direction;
	private final int distance;

	public PoiInfo(String name, String direction, int distance) {
		this.name = name;
		this.direction = direction;
		this.distance = distance;
	}

	public String getName() {
		return name;
	}

	public String getDirection() {
		return direction;
	}

	public int getDistance() {
		return distance;
	}
}
