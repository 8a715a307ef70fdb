// Stand-in for the Google Maps SDK (not served by Maven Central): only what the app calls.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

public final class CameraUpdateFactory {

	/** Centres the bounds and zooms so they fill the view less padding pixels on each side. */
	public static CameraUpdate newLatLngBounds(LatLngBounds bounds, int padding) {
		CameraUpdate update = new CameraUpdate();
		update.bounds = bounds;
		update.padding = padding;
		return update;
	}

	public static CameraUpdate newLatLngZoom(LatLng target, float zoom) {
		CameraUpdate update = new CameraUpdate();
		update.target = target;
		update.zoom = zoom;
		return update;
	}

	public static CameraUpdate newLatLng(LatLng target) {
		CameraUpdate update = new CameraUpdate();
		update.target = target;
		return update;
	}

	public static CameraUpdate newCameraPosition(CameraPosition position) {
		CameraUpdate update = new CameraUpdate();
		update.position = position;
		return update;
	}
}
