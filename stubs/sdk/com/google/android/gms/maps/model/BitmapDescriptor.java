// Stand-in for the Google Maps SDK (not served by Maven Central): only what the app calls.
package com.google.android.gms.maps.model;

import android.graphics.Bitmap;

/** An image for the map: a resource id or a bitmap, kept as given. */
public final class BitmapDescriptor {
	final int resourceId;
	final Bitmap bitmap;

	BitmapDescriptor(int resourceId, Bitmap bitmap) {
		this.resourceId = resourceId;
		this.bitmap = bitmap;
	}
}
