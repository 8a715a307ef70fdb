// Stand-in for the Google Maps SDK (not served by Maven Central): only what the app calls.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

/** A camera move, made by CameraUpdateFactory and applied by GoogleMap. */
public final class CameraUpdate {
	CameraPosition position;
	LatLng target;
	float zoom = Float.NaN;
	LatLngBounds bounds;
	int padding;
}
