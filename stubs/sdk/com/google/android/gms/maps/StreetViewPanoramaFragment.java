// Stand-in for the Google Maps SDK (not served by Maven Central): only what the app calls.
package com.google.android.gms.maps;

import android.app.Fragment;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/** A fragment whose view is a StreetViewPanoramaView; the panorama is handed over on the main thread. */
public class StreetViewPanoramaFragment extends Fragment {
	private final StreetViewPanorama panorama = new StreetViewPanorama();

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return new StreetViewPanoramaView(getActivity());
	}

	public void getStreetViewPanoramaAsync(final OnStreetViewPanoramaReadyCallback callback) {
		// The panorama is posted at once, even before the view exists, unlike the SDK, which waits
		// until it is ready.
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			public void run() {
				callback.onStreetViewPanoramaReady(panorama);
			}
		});
	}
}
