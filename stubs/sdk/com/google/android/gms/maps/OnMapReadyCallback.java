// Stand-in for the Google Maps SDK (not served by Maven Central): only what the app calls.
package com.google.android.gms.maps;

public interface OnMapReadyCallback {
	void onMapReady(GoogleMap map);
}
