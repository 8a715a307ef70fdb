// Stand-in for the Google Maps SDK (not served by Maven Central): only what the app calls.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.StreetViewPanoramaCamera;

/** Keeps the position, camera and gesture settings it is given; animateTo moves at once. */
public class StreetViewPanorama {
	private boolean panningGestures = true, userNavigation = true, zoomGestures = true, streetNames = true;
	private LatLng position;
	private StreetViewPanoramaCamera camera = new StreetViewPanoramaCamera(0, 0, 0);

	public void setPanningGesturesEnabled(boolean enabled) {
		panningGestures = enabled;
	}

	public void setUserNavigationEnabled(boolean enabled) {
		userNavigation = enabled;
	}

	public void setZoomGesturesEnabled(boolean enabled) {
		zoomGestures = enabled;
	}

	public void setStreetNamesEnabled(boolean enabled) {
		streetNames = enabled;
	}

	public void setPosition(LatLng position) {
		this.position = position;
	}

	public StreetViewPanoramaCamera getPanoramaCamera() {
		return camera;
	}

	public void animateTo(StreetViewPanoramaCamera camera, long durationMs) {
		this.camera = camera;
	}
}
