// Stand-in for the Google Maps SDK (not served by Maven Central): only what the app calls.
package com.google.android.gms.maps;

import android.content.Context;

/** Nothing to set up for the stand-in; 0 is the SDK's success code. */
public final class MapsInitializer {

	public static int initialize(Context context) {
		// Always succeeds here, unlike the SDK, which returns an error code when Google Play
		// services is unavailable.
		return 0;
	}
}
