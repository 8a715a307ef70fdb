package com.fw.map;

import java.util.List;

/**
 * What every map view offers, whichever map is under it. Overlays are kept by their overlay id:
 * setting one with a known id updates it. Results that arrive later (load, status, location, pop
 * click, geocode) come back through the nested listeners.
 */
public interface IFMapView {

	void setOnFMapStatusChangedListener(OnFMapStatusChangedListener listener);

	void setOnFMapLoadedListener(OnFMapLoadedListener listener);

	void setOnFMyLocationListener(OnFMyLocationListener listener);

	void setOnPopClickListener(OnPopClickListener listener);

	void setOnGeocodeListener(OnGeocodeListener listener);

	void setMapStatus(FMapStatus status);

	/** type: 1 Baidu, 2 Google; tileType 2 is satellite, any other value normal. */
	void setMapType(int type, int tileType);

	void setZoom(float zoom);

	FMapStatus getMapStatus();

	/**
	 * The zoom range depends on the map under the view, so read it rather than assume one.
	 */
	float getMaxZoomLevel();

	float getMinZoomLevel();

	void setMyLocationEnabled(boolean enabled);

	void setMyLocationCompassEnable(boolean enabled);

	/**
	 * A marker whose overlay id is already on the map is updated, not added twice.
	 */
	void setMarker(FMarker marker);

	void removeMarker(FMarker marker);

	void setPolygon(FPolygon polygon);

	void removePolygon(FPolygon polygon);

	void removeAll();

	/**
	 * Moves and zooms the map so every point is in view.
	 */
	void showAll(List<FLatLon> points);

	/** Opens the info window of a marker that is already on the map. */
	void showPop(FMarker marker);

	void hiddenPop();

	/** Looks the address up off the UI thread; it arrives through OnGeocodeListener. */
	void getGeocode(FLatLon latLon);

	boolean isSupoortSmoothMove();

	/**
	 * Call these from the host's own onDestroy, onPause and onResume so the map under the view
	 * follows its lifecycle.
	 */
	void onDestroy();

	void onPause();

	void onResume();

	interface OnFMapStatusChangedListener {
		void OnFMapStatusChanged(FMapStatus status);
	}

	/** Fires once the map under the view exists. */
	interface OnFMapLoadedListener {
		void OnFMapLoaded();
	}

	interface OnFMyLocationListener {
		void onReceiveLocation(FLatLon latLon);
	}

	interface OnPopClickListener {
		void OnPopClick(FMarker marker);
	}

	interface OnGeocodeListener {
		void OnGeocode(String msg);
	}
}
