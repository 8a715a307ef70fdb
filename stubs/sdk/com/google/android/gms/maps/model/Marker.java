// Stand-in for the Google Maps SDK (not served by Maven Central): only what the app calls.
package com.google.android.gms.maps.model;

/** A marker on a GoogleMap: position, icon, rotation and title; its info window is the map's. */
public final class Marker {
	/** What the marker's map does for it: drop it, open or close its info window. */
	public interface Host {
		void remove(Object overlay);

		void showInfoWindow(Marker marker);

		void hideInfoWindow(Marker marker);
	}

	private final Host host;
	private LatLng position;
	private BitmapDescriptor icon;
	private float rotation;
	private String title;

	public Marker(Host host, MarkerOptions options) {
		this.host = host;
		position = options.position;
		icon = options.icon;
		rotation = options.rotation;
		title = options.title;
	}

	public void remove() {
		host.hideInfoWindow(this);
		host.remove(this);
	}

	public void setIcon(BitmapDescriptor icon) {
		this.icon = icon;
	}

	public void setRotation(float rotation) {
		this.rotation = rotation;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getTitle() {
		return title;
	}

	public void setPosition(LatLng position) {
		this.position = position;
	}

	public LatLng getPosition() {
		return position;
	}

	public void showInfoWindow() {
		host.showInfoWindow(this);
	}

	public void hideInfoWindow() {
		host.hideInfoWindow(this);
	}
}
