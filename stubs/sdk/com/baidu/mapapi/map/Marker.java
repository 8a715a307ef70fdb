// Stand-in for the Baidu map SDK (not served by Maven Central): only what the app calls.
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

/** A marker on the map: position, icon, rotation and title. */
public final class Marker extends Overlay {
	private LatLng position;
	private BitmapDescriptor icon;
	private float rotate;
	private String title;

	Marker(MarkerOptions options) {
		super(options);
		position = options.position;
		icon = options.icon;
		rotate = options.rotate;
		title = options.title;
	}

	public LatLng getPosition() {
		return position;
	}

	public void setPosition(LatLng position) {
		this.position = position;
	}

	public void setRotate(float rotate) {
		this.rotate = rotate;
	}

	public void setIcon(BitmapDescriptor icon) {
		this.icon = icon;
	}

	public void setTitle(String title) {
		this.title = title;
	}
}
