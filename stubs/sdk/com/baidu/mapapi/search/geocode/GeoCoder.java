// Stand-in for the Baidu search SDK (not served by Maven Central): only what the app calls.
package com.baidu.mapapi.search.geocode;

import com.baidu.mapapi.search.core.PoiInfo;

import java.util.ArrayList;
import java.util.Locale;

/**
 * Reverse geocoding without a service: the address is the point itself, written as
 * "lat N/S, lng E/W" (BD-09), with no places nearby. The answer comes at once on the caller's
 * thread.
 */
public class GeoCoder {
	private OnGetGeoCoderResultListener listener;

	public static GeoCoder newInstance() {
		return new GeoCoder();
	}

	public void setOnGetGeoCodeResultListener(OnGetGeoCoderResultListener listener) {
		this.listener = listener;
	}

	public boolean reverseGeoCode(ReverseGeoCodeOption option) {
		double lat = option.location.latitude, lng = option.location.longitude;
		String address = String.format(Locale.US, "%.5f%s, %.5f%s", Math.abs(lat), lat >= 0 ? "N" : "S",
				Math.abs(lng), lng >= 0 ? "E" : "W");
		if (listener != null)
			listener.onGetReverseGeoCodeResult(new ReverseGeoCodeResult(address, new ArrayList<PoiInfo>()));
		return true;
	}
}
