// Stand-in for the Google Maps SDK (not served by Maven Central): only what the app calls.
package com.google.android.gms.maps;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;
import com.google.android.gms.maps.model.VisibleRegion;

import java.util.ArrayList;
import java.util.List;

/**
 * The map of a MapFragment. Nothing is rendered: it keeps the markers, lines, camera and type it
 * is given, shows a marker's info window (from the InfoWindowAdapter) as a child of the map view,
 * and on the main thread reports the camera after each move, the map as loaded, and the last
 * fix of Android's LocationManager when the my-location layer is turned on.
 */
public final class GoogleMap implements Marker.Host {
	public static final int MAP_TYPE_NORMAL = 1;
	public static final int MAP_TYPE_HYBRID = 4;

	public interface OnMyLocationChangeListener {
		void onMyLocationChange(Location location);
	}

	public interface OnCameraChangeListener {
		void onCameraChange(CameraPosition position);
	}

	public interface OnMarkerClickListener {
		boolean onMarkerClick(Marker marker);
	}

	public interface OnInfoWindowClickListener {
		void onInfoWindowClick(Marker marker);
	}

	public interface OnMapLoadedCallback {
		void onMapLoaded();
	}

	public interface InfoWindowAdapter {
		View getInfoWindow(Marker marker);

		View getInfoContents(Marker marker);
	}

	public interface CancelableCallback {
	}

	private final ViewGroup view;
	private final Handler handler = new Handler(Looper.getMainLooper());
	private final UiSettings uiSettings = new UiSettings();
	private final List<Object> overlays = new ArrayList<Object>();
	private CameraPosition camera = new CameraPosition(new LatLng(0, 0), 2, 0, 0);
	private int mapType = MAP_TYPE_NORMAL;
	private boolean myLocationEnabled;
	private InfoWindowAdapter infoWindowAdapter;
	private OnMyLocationChangeListener myLocationListener;
	private OnCameraChangeListener cameraListener;
	private OnMarkerClickListener markerClickListener;
	private OnInfoWindowClickListener infoWindowClickListener;
	private Marker infoMarker;
	private View infoWindow;

	GoogleMap(ViewGroup view) {
		this.view = view;
	}

	/** What the map holds now (markers and lines), in the order added. */
	public List<Object> getOverlays() {
		return new ArrayList<Object>(overlays);
	}

	public void setInfoWindowAdapter(InfoWindowAdapter adapter) {
		infoWindowAdapter = adapter;
	}

	public void setOnMyLocationChangeListener(OnMyLocationChangeListener listener) {
		myLocationListener = listener;
	}

	public void setOnCameraChangeListener(OnCameraChangeListener listener) {
		cameraListener = listener;
	}

	public void setOnMarkerClickListener(OnMarkerClickListener listener) {
		markerClickListener = listener;
	}

	public void setOnInfoWindowClickListener(OnInfoWindowClickListener listener) {
		infoWindowClickListener = listener;
	}

	/** The map has nothing to draw, so it counts as loaded at once. */
	public void setOnMapLoadedCallback(final OnMapLoadedCallback callback) {
		if (callback != null)
			handler.post(new Runnable() {
				public void run() {
					callback.onMapLoaded();
				}
			});
	}

	public UiSettings getUiSettings() {
		return uiSettings;
	}

	/**
	 * Unlike the real map, which throws SecurityException when location permission is missing and
	 * then keeps reporting fixes, this reports at most one last-known fix and stays silent without
	 * permission.
	 */
	public void setMyLocationEnabled(boolean enabled) {
		myLocationEnabled = enabled;
		if (!enabled)
			return;
		handler.post(new Runnable() {
			public void run() {
				LocationManager manager = (LocationManager) view.getContext()
						.getSystemService(Context.LOCATION_SERVICE);
				Location fix = null;
				try {
					fix = manager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
					if (fix == null)
						fix = manager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
				} catch (SecurityException e) {
					return;
				}
				if (fix != null && myLocationEnabled && myLocationListener != null)
					myLocationListener.onMyLocationChange(fix);
			}
		});
	}

	public void moveCamera(CameraUpdate update) {
		LatLng target = camera.target;
		double zoom = camera.zoom;
		float tilt = camera.tilt, bearing = camera.bearing;
		if (update.position != null) {
			target = update.position.target;
			zoom = update.position.zoom;
			tilt = update.position.tilt;
			bearing = update.position.bearing;
		}
		if (update.target != null)
			target = update.target;
		if (!Float.isNaN(update.zoom))
			zoom = update.zoom;
		if (update.bounds != null) {
			LatLng ne = update.bounds.northeast, sw = update.bounds.southwest;
			target = new LatLng((ne.latitude + sw.latitude) / 2, (ne.longitude + sw.longitude) / 2);
			// A view that has not been laid out counts as 480 by 800 pixels here, whereas the real
			// map throws IllegalStateException for a bounds update before layout.
			double w = Math.max(width() - 2 * update.padding, 1), h = Math.max(height() - 2 * update.padding, 1);
			double fit = Math.min(w * 360 / (256 * Math.max(ne.longitude - sw.longitude, 1e-9)),
					h * 360 / (256 * Math.max(ne.latitude - sw.latitude, 1e-9)));
			zoom = Math.log(fit) / Math.log(2);
		}
		zoom = Math.max(getMinZoomLevel(), Math.min(getMaxZoomLevel(), zoom));
		camera = new CameraPosition(target, (float) zoom, tilt, bearing);
		final CameraPosition moved = camera;
		handler.post(new Runnable() {
			public void run() {
				if (cameraListener != null)
					cameraListener.onCameraChange(moved);
			}
		});
	}

	/** Moves at once; the duration and callback are not used. */
	public void animateCamera(CameraUpdate update, int durationMs, CancelableCallback callback) {
		moveCamera(update);
	}

	public CameraPosition getCameraPosition() {
		return camera;
	}

	public void setMapType(int type) {
		mapType = type;
	}

	/**
	 * The value is fixed here, while the real maximum zoom depends on the map type and the place.
	 */
	public float getMaxZoomLevel() {
		return 21;
	}

	public float getMinZoomLevel() {
		return 2;
	}

	/** The region the view shows around the camera target. */
	public Projection getProjection() {
		// The region is linear in degrees on both axes and ignores tilt and bearing, unlike the
		// real Mercator projection, whose latitude span per pixel shrinks away from the equator.
		double degPerPx = 360 / (256 * Math.pow(2, camera.zoom));
		double halfLat = height() / 2 * degPerPx, halfLng = width() / 2 * degPerPx;
		LatLng t = camera.target;
		return new Projection(new VisibleRegion(new LatLngBounds(
				new LatLng(t.latitude - halfLat, t.longitude - halfLng),
				new LatLng(t.latitude + halfLat, t.longitude + halfLng))));
	}

	private double width() {
		return view.getWidth() > 0 ? view.getWidth() : 480;
	}

	private double height() {
		return view.getHeight() > 0 ? view.getHeight() : 800;
	}

	public Marker addMarker(MarkerOptions options) {
		Marker marker = new Marker(this, options);
		overlays.add(marker);
		return marker;
	}

	public Polyline addPolyline(PolylineOptions options) {
		Polyline line = new Polyline(this, options);
		overlays.add(line);
		return line;
	}

	/** Removes every marker, line and the info window. */
	public void clear() {
		if (infoMarker != null)
			hideInfoWindow(infoMarker);
		overlays.clear();
	}

	@Override
	public void remove(Object overlay) {
		overlays.remove(overlay);
	}

	/** Shows the adapter's view for the marker; a click on it reports onInfoWindowClick. */
	@Override
	public void showInfoWindow(final Marker marker) {
		if (infoMarker != null)
			hideInfoWindow(infoMarker);
		if (infoWindowAdapter == null || !overlays.contains(marker))
			return;
		View window = infoWindowAdapter.getInfoWindow(marker);
		if (window == null)
			window = infoWindowAdapter.getInfoContents(marker);
		if (window == null)
			return;
		if (window.getParent() != null)
			((ViewGroup) window.getParent()).removeView(window);
		window.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (infoWindowClickListener != null)
					infoWindowClickListener.onInfoWindowClick(marker);
			}
		});
		view.addView(window);
		infoMarker = marker;
		infoWindow = window;
	}

	@Override
	public void hideInfoWindow(Marker marker) {
		if (marker != infoMarker)
			return;
		view.removeView(infoWindow);
		infoMarker = null;
		infoWindow = null;
	}
}
