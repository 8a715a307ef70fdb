// Stand-in for the Google Maps SDK (not served by Maven Central): only what the app calls.
package com.google.android.gms.maps.model;

/** A line on a GoogleMap, keeping its options. */
public final class Polyline {
	private final Marker.Host host;
	final PolylineOptions options;

	public Polyline(Marker.Host host, PolylineOptions options) {
		this.host = host;
		this.options = options;
	}

	public void remove() {
		host.remove(this);
	}
}
