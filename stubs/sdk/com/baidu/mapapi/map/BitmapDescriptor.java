// Stand-in for the Baidu map SDK (not served by Maven Central): only what the app calls.
package com.baidu.mapapi.map;

import android.graphics.Bitmap;

/** An image for the map: a resource id, a bitmap or an asset name, kept as given. */
public class BitmapDescriptor {
	final int resourceId;
	Bitmap bitmap;
	final String assetName;

	BitmapDescriptor(int resourceId, Bitmap bitmap, String assetName) {
		this.resourceId = resourceId;
		this.bitmap = bitmap;
		this.assetName = assetName;
	}

	public void recycle() {
		if (bitmap != null)
			bitmap.recycle();
		bitmap = null;
	}
}
