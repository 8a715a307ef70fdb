// Stand-in for the Baidu map SDK (not served by Maven Central): only what the app calls.
package com.baidu.mapapi.map;

import android.os.Handler;
import android.os.Looper;
import android.view.ViewGroup;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.model.LatLngBounds;

import java.util.ArrayList;
import java.util.List;

/**
 * The map of a MapView. Nothing is rendered: it keeps the overlays, status, type and location
 * data it is given, shows the info window as a child view of its MapView, and reports each
 * status change to the status listener on the main thread, as the SDK does after a move.
 */
public class BaiduMap {
	public static final int MAP_TYPE_NORMAL = 1;
	public static final int MAP_TYPE_SATELLITE = 2;

	/** Baidu's zoom levels are about 1.744 above the web-mercator levels of the same scale. */
	private static final double LEVEL_OFFSET = 1.744;

	public interface OnMapStatusChangeListener {
		void onMapStatusChangeStart(MapStatus status);

		void onMapStatusChangeStart(MapStatus status, int reason);

		void onMapStatusChange(MapStatus status);

		void onMapStatusChangeFinish(MapStatus status);
	}

	public interface OnMarkerClickListener {
		boolean onMarkerClick(Marker marker);
	}

	private final MapView view;
	private final Handler handler = new Handler(Looper.getMainLooper());
	private final List<Overlay> overlays = new ArrayList<Overlay>();
	private MapStatus status;
	private int mapType = MAP_TYPE_NORMAL;
	private InfoWindow infoWindow;
	private OnMapStatusChangeListener statusListener;
	/**
	 * Kept but never called, since nothing is drawn to tap, unlike the SDK, which calls it on a
	 * marker tap.
	 */
	private OnMarkerClickListener markerClickListener;
	/**
	 * Location data and configuration are only stored here, whereas the SDK draws the location
	 * layer from them.
	 */
	private MyLocationData myLocationData;
	private boolean myLocationEnabled;
	private MyLocationConfiguration myLocationConfiguration;

	BaiduMap(MapView view) {
		this.view = view;
		status = status(new LatLng(39.915, 116.404), 12);
	}

	/** What the map holds now, in the order added. */
	public List<Overlay> getOverlays() {
		return new ArrayList<Overlay>(overlays);
	}

	public void setOnMapStatusChangeListener(OnMapStatusChangeListener listener) {
		statusListener = listener;
	}

	public void setOnMarkerClickListener(OnMarkerClickListener listener) {
		markerClickListener = listener;
	}

	public void setMyLocationData(MyLocationData data) {
		myLocationData = data;
	}

	public void setMyLocationEnabled(boolean enabled) {
		myLocationEnabled = enabled;
	}

	public void setMyLocationConfiguration(MyLocationConfiguration configuration) {
		myLocationConfiguration = configuration;
	}

	public MapStatus getMapStatus() {
		return status;
	}

	public void setMapStatus(MapStatusUpdate update) {
		LatLng target = status.target;
		double zoom = status.zoom;
		if (update.status != null) {
			if (update.status.target != null)
				target = update.status.target;
			if (!Float.isNaN(update.status.zoom))
				zoom = update.status.zoom;
		}
		if (!Float.isNaN(update.zoom))
			zoom = update.zoom;
		if (update.bounds != null) {
			LatLng ne = update.bounds.northeast, sw = update.bounds.southwest;
			target = new LatLng((ne.latitude + sw.latitude) / 2, (ne.longitude + sw.longitude) / 2);
			double latSpan = ne.latitude - sw.latitude, lngSpan = ne.longitude - sw.longitude;
			double fit = Math.min(width() * 360 / (256 * Math.max(lngSpan, 1e-9)),
					height() * 360 / (256 * Math.max(latSpan, 1e-9)));
			zoom = Math.log(fit) / Math.log(2) + LEVEL_OFFSET;
		}
		zoom = Math.max(getMinZoomLevel(), Math.min(getMaxZoomLevel(), zoom));
		status = status(target, (float) zoom);
		final MapStatus moved = status;
		handler.post(new Runnable() {
			public void run() {
				if (statusListener != null) {
					statusListener.onMapStatusChangeStart(moved);
					statusListener.onMapStatusChange(moved);
					statusListener.onMapStatusChangeFinish(moved);
				}
			}
		});
	}

	/** The status around a target at a zoom, with the bounds the view shows. */
	private MapStatus status(LatLng target, float zoom) {
		double degPerPx = 360 / (256 * Math.pow(2, zoom - LEVEL_OFFSET));
		double halfLat = height() / 2 * degPerPx, halfLng = width() / 2 * degPerPx;
		LatLngBounds bound = new LatLngBounds(
				new LatLng(target.latitude + halfLat, target.longitude + halfLng),
				new LatLng(target.latitude - halfLat, target.longitude - halfLng));
		return new MapStatus(0, target, zoom, bound);
	}

	private double width() {
		// A view not yet laid out counts as 480 by 800 px here, unlike the SDK, which uses its
		// real size.
		return view.getWidth() > 0 ? view.getWidth() : 480;
	}

	private double height() {
		return view.getHeight() > 0 ? view.getHeight() : 800;
	}

	/** Adds a Marker for MarkerOptions and a line Overlay for PolylineOptions. */
	public Overlay addOverlay(OverlayOptions options) {
		Overlay overlay = options.newOverlay();
		overlay.map = this;
		overlays.add(overlay);
		return overlay;
	}

	void removeOverlay(Overlay overlay) {
		overlays.remove(overlay);
	}

	/** Removes every overlay and the info window. */
	public void clear() {
		for (Overlay overlay : overlays)
			overlay.map = null;
		overlays.clear();
		if (infoWindow != null)
			hideInfoWindow(infoWindow);
	}

	public void setMapType(int type) {
		mapType = type;
	}

	public float getMaxZoomLevel() {
		return 21;
	}

	public float getMinZoomLevel() {
		return 4;
	}

	public void showInfoWindow(InfoWindow window) {
		if (infoWindow != null && infoWindow != window)
			hideInfoWindow(infoWindow);
		infoWindow = window;
		if (window.view.getParent() == null)
			view.addView(window.view);
	}

	public void hideInfoWindow(InfoWindow window) {
		if (window.view.getParent() != null)
			((ViewGroup) window.view.getParent()).removeView(window.view);
		if (infoWindow == window)
			infoWindow = null;
	}
}
