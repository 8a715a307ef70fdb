/*
 * Puts an FMapView into an activity over the Baidu or the Google map and checks what callers of
 * the view rely on. add sets the static map type before creating the view and attaches it; open
 * also waits for the load listener. The listeners fill the shared loaded and status fields, which
 * tests reset before an action and then await. Overlays are checked on the SDK map underneath: the
 * exact set of objects, and the marker's position in BD-09 on Baidu and GCJ-02 on Google. After a
 * switch, the same FMarker and FPolygon must hold new objects on the new map.
 */
package com.fw.map;

import static com.fw.gps.aikashenghuogoogle.ServerTestCase.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.widget.TextView;

import com.fw.gps.aikashenghuogoogle.R;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAlertDialog;

import java.time.Duration;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

/**
 * FMapView in an activity over each map: load, a marker and a line, showAll, the pop, a switch; the
 * compass and the provider receiver; a map's own status; a geocode with no answer.
 */
@RunWith(RobolectricTestRunner.class)
public class FMapViewTest {
	/**
	 * Both points are given in WGS-84; each map is expected to place them in its own coordinate
	 * system.
	 */
	private final FLatLon start = new FLatLon(FLatLon.WGS84, 22.54, 114.05);
	private final FLatLon end = new FLatLon(FLatLon.WGS84, 22.60, 114.10);
	private ActivityController<Activity> controller;
	private Activity activity;
	private FMapView map;
	/**
	 * Set by the load listener; bare clears it before each new map so that an earlier load does
	 * not count.
	 */
	private boolean loaded;
	/**
	 * Last status the view reported; tests set it to null before an action and await a fresh one.
	 */
	private FMapStatus status;
	private FMarker car;
	private FPolygon track;

	@Test
	public void baiduMapShowsOverlaysAndKeepsThemOnSwitchToGoogle() throws InterruptedException {
		open(1);
		setOverlays();
		assertOnBaidu();
		showAllAndPop();
		map.showMapChangePop();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(2); // Google, normal
		assertEquals("Google", FMapView.getYWCoorType()); // what the next web call sends as MapType
		// After the switch the same FMarker must wrap a Google marker, which shows its overlays
		// were rebuilt on the new map.
		await(() -> car.getObject() instanceof com.google.android.gms.maps.model.Marker);
		assertOnGoogle();
		assertPop();
	}

	@Test
	public void googleMapShowsOverlaysAndKeepsThemOnSwitchToBaidu() throws InterruptedException {
		open(2);
		setOverlays();
		assertOnGoogle();
		showAllAndPop();
		// Switches by a direct call instead of the dialog; the marker must then wrap a Baidu
		// marker.
		map.setMapType(1, 1);
		await(() -> car.getObject() instanceof com.baidu.mapapi.map.Marker);
		assertOnBaidu();
		assertPop();
		map.showMapChangePop();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(4); // Gaode, normal: a Google map
		await(() -> car.getObject() instanceof com.google.android.gms.maps.model.Marker);
		assertOnGoogle();
	}

	@Test
	public void baiduCompassAndProviderReceiverThroughLoadRemoveAllAndPause() {
		// A GPS fix at the start point, made the provider's last known location so the location
		// client has something to report.
		Location fix = new Location(LocationManager.GPS_PROVIDER);
		fix.setLatitude(start.getWGS84Lat());
		fix.setLongitude(start.getWGS84Lon());
		LocationManager manager = (LocationManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.LOCATION_SERVICE);
		// Without these permissions getLastKnownLocation can throw a SecurityException, which the
		// stub LocationClient catches and then reports nothing.
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
				Manifest.permission.ACCESS_COARSE_LOCATION);
		shadowOf(manager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		shadowOf(manager).setLastKnownLocation(LocationManager.GPS_PROVIDER, fix);
		add(1);
		map.setMyLocationCompassEnable(true); // FMapView hands it on; its Baidu map has not loaded yet
		map.setMyLocationEnabled(true);
		await(() -> loaded);
		com.baidu.mapapi.map.BaiduMap baidu = ((com.baidu.mapapi.map.MapFragment) activity.getFragmentManager()
				.findFragmentById(R.id.bdMapView)).getBaiduMap();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10)); // the next fix, every 10 s
		assertEquals(1, baidu.getOverlays().size()); // the compass
		// removeAll takes the compass off as well; it comes back only with the next fix, ten
		// seconds later.
		map.removeAll();
		assertEquals(0, baidu.getOverlays().size());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
		assertEquals(1, baidu.getOverlays().size());
		// The provider receiver is registered only while the screen is resumed.
		Intent providers = new Intent(LocationManager.PROVIDERS_CHANGED_ACTION);
		assertTrue(shadowOf(RuntimeEnvironment.getApplication()).hasReceiverForIntent(providers));
		controller.pause();
		assertFalse(shadowOf(RuntimeEnvironment.getApplication()).hasReceiverForIntent(providers));
	}

	@Test
	public void mapsGiveTheirStatusBeforeAnyIsSet() {
		// Each map, loaded but never given a status, must still answer with a center rather than
		// null.
		assertNotNull(bare(BDMapView.newInstance()).getMapStatus().getCenter());
		assertNotNull(bare(GGMapView.newInstance()).getMapStatus().getCenter());
		bare(GGMapView.newInstance()).setOnFMapStatusChangedListener(s -> status = s);
		// Cleared after the listener is set, so only the camera move below can fill it.
		status = null;
		GoogleMap[] google = new GoogleMap[1];
		((com.google.android.gms.maps.MapFragment) activity.getFragmentManager().findFragmentById(R.id.ggMapView))
				.getMapAsync(m -> google[0] = m);
		await(() -> google[0] != null);
		// Moving the SDK map itself bypasses FMapView; its status listener must still report the
		// move.
		google[0].moveCamera(CameraUpdateFactory.newLatLng(new com.google.android.gms.maps.model.LatLng(22.5, 114)));
		await(() -> status != null); // as a user's pan
		// Google coordinates are GCJ-02, so the reported center's GCJ-02 latitude must equal the
		// 22.5 passed in.
		assertEquals(22.5, status.getCenter().getGCJ02Lat(), 1e-9);
	}

	/** A Geocoder that finds nothing: getFromLocation returns null, as its documentation allows. */
	@Implements(Geocoder.class)
	public static class NoGeocoder {
		/**
		 * The thread that ran the lookup, kept so the test can wait for it to finish.
		 */
		static Thread caller;

		@Implementation
		protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) {
			caller = Thread.currentThread();
			return null;
		}
	}

	@Test
	@Config(shadows = NoGeocoder.class)
	public void googleGeocodeWithNoAddressDoesNotCrash() throws InterruptedException {
		open(2);
		Throwable[] crash = new Throwable[1];
		// An uncaught exception on the geocoding thread goes to the default handler, so it is
		// swapped for one that records it, and restored in finally for later tests.
		Thread.UncaughtExceptionHandler handler = Thread.getDefaultUncaughtExceptionHandler();
		Thread.setDefaultUncaughtExceptionHandler((t, e) -> crash[0] = e);
		try {
			map.getGeocode(start);
			await(() -> NoGeocoder.caller != null);
			// Joining the lookup thread lets any crash after the null result happen before
			// crash[0] is checked.
			NoGeocoder.caller.join();
		} finally {
			Thread.setDefaultUncaughtExceptionHandler(handler);
		}
		assertNull(crash[0]);
	}

	private void open(int mapType) {
		add(mapType);
		await(() -> loaded);
		// The view must have picked up the type that add set before creating it.
		assertEquals(mapType, map.getMapType());
	}

	/** FMapView in a resumed activity, up to the point where its map starts to load. */
	private void add(int mapType) {
		// Set before newInstance, and open checks that the new view ends up on this map type.
		FMapView.setYWMapType(mapType, 1);
		controller = Robolectric.buildActivity(Activity.class).setup();
		activity = controller.get();
		map = FMapView.newInstance();
		map.setOnFMapLoadedListener(() -> loaded = true);
		map.setOnFMapStatusChangedListener(s -> status = s);
		activity.getFragmentManager().beginTransaction().add(android.R.id.content, map).commit();
		// Attaches the fragment at once, so the map has begun loading when add returns.
		activity.getFragmentManager().executePendingTransactions();
	}

	/** One map alone in an activity, loaded, with no status set on it. */
	private <T extends FMapFragment & IFMapView> T bare(T view) {
		activity = Robolectric.buildActivity(Activity.class).setup().get();
		loaded = false;
		// The load listener is set before the view is attached, so the load cannot be missed.
		view.setOnFMapLoadedListener(() -> loaded = true);
		activity.getFragmentManager().beginTransaction().add(android.R.id.content, view).commit();
		await(() -> loaded);
		return view;
	}

	private void setOverlays() {
		car = new FMarker();
		car.setPostion(start);
		car.setDrawable(R.drawable.map_compass);
		// assertPop later expects this text in the textcache view.
		car.setPopText("Car 101");
		map.setMarker(car);
		track = new FPolygon();
		track.setPoints(Arrays.asList(start, end));
		track.setColor(0xFF2E9E44);
		track.setWitdh(6);
		map.setPolygon(track);
	}

	private void showAllAndPop() throws InterruptedException {
		// GGMapView hears camera moves again only 100 ms after the status it set on load.
		Thread.sleep(200);
		// Running the posted work first ensures that the next status reported is the one showAll
		// causes.
		shadowOf(Looper.getMainLooper()).idle();
		status = null;
		map.showAll(Arrays.asList(start, end));
		await(() -> status != null);
		// The shown bounds must contain both points; 1e-4 degrees of slack covers the conversions
		// between WGS-84 and the map's own coordinates.
		assertTrue(status.getNortheast().getWGS84Lat() > end.getWGS84Lat() - 1e-4);
		assertTrue(status.getNortheast().getWGS84Lon() > end.getWGS84Lon() - 1e-4);
		assertTrue(status.getSouthwest().getWGS84Lat() < start.getWGS84Lat() + 1e-4);
		assertTrue(status.getSouthwest().getWGS84Lon() < start.getWGS84Lon() + 1e-4);
		map.showPop(car);
		assertPop();
	}

	private void assertPop() {
		// The pop is a TextView with id textcache, whose text must be the marker's pop text.
		assertEquals("Car 101", ((TextView) activity.findViewById(R.id.textcache)).getText().toString());
	}

	private void assertOnBaidu() {
		com.baidu.mapapi.map.BaiduMap baidu = ((com.baidu.mapapi.map.MapFragment) activity.getFragmentManager()
				.findFragmentById(R.id.bdMapView)).getBaiduMap();
		// Compared as sets, so order does not matter, but any extra or missing overlay fails.
		assertEquals(new HashSet<Object>(Arrays.asList(car.getObject(), track.getObject())),
				new HashSet<Object>(baidu.getOverlays()));
		com.baidu.mapapi.model.LatLng at = ((com.baidu.mapapi.map.Marker) car.getObject()).getPosition();
		// Baidu keeps positions in BD-09, so the marker must sit at the start point converted to
		// BD-09.
		assertEquals(start.getBD09Lat(), at.latitude, 1e-9);
		assertEquals(start.getBD09Lon(), at.longitude, 1e-9);
	}

	private void assertOnGoogle() {
		GoogleMap[] google = new GoogleMap[1];
		((com.google.android.gms.maps.MapFragment) activity.getFragmentManager().findFragmentById(R.id.ggMapView))
				.getMapAsync(m -> google[0] = m);
		await(() -> google[0] != null);
		assertEquals(new HashSet<Object>(Arrays.asList(car.getObject(), track.getObject())),
				new HashSet<Object>(google[0].getOverlays()));
		com.google.android.gms.maps.model.LatLng at = ((com.google.android.gms.maps.model.Marker) car.getObject())
				.getPosition();
		// Google keeps positions in GCJ-02, so the same point is checked in that system.
		assertEquals(start.getGCJ02Lat(), at.latitude, 1e-9);
		assertEquals(start.getGCJ02Lon(), at.longitude, 1e-9);
	}
}
