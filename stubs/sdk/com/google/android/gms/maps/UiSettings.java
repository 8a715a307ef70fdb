// Stand-in for the Google Maps SDK (not served by Maven Central): only what the app calls.
package com.google.android.gms.maps;

public final class UiSettings {
	boolean myLocationButtonEnabled = true, zoomControlsEnabled = true;

	public void setMyLocationButtonEnabled(boolean enabled) {
		myLocationButtonEnabled = enabled;
	}

	public void setZoomControlsEnabled(boolean enabled) {
		zoomControlsEnabled = enabled;
	}
}
