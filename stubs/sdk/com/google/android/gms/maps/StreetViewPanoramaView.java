// Stand-in for the Google Maps SDK (not served by Maven Central): only what the app calls.
package com.google.android.gms.maps;

import android.content.Context;
import android.widget.FrameLayout;

/** A plain view in place of the street panorama. */
public class StreetViewPanoramaView extends FrameLayout {

	public StreetViewPanoramaView(Context context) {
		super(context);
	}
}
