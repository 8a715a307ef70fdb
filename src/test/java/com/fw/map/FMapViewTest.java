package com.fw.map;

import static com.fw.gps.aikashenghuogoogle.ServerTestCase.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.widget.TextView;

import com.fw.gps.aikashenghuogoogle.R;
import com.google.android.gms.maps.GoogleMap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.Arrays;
import java.util.HashSet;

/** FMapView in an activity over each map: load, a marker and a line, showAll, the pop, a switch. */
@RunWith(RobolectricTestRunner.class)
public class FMapViewTest {
	private final FLatLon start = new FLatLon(FLatLon.WGS84, 22.54, 114.05);
	private final FLatLon end = new FLatLon(FLatLon.WGS84, 22.60, 114.10);
	private Activity activity;
	private FMapView map;
	private boolean loaded;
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
		map.setMapType(1, 1);
		await(() -> car.getObject() instanceof com.baidu.mapapi.map.Marker);
		assertOnBaidu();
		assertPop();
	}

	private void open(int mapType) {
		FMapView.setYWMapType(mapType, 1);
		activity = Robolectric.buildActivity(Activity.class).setup().get();
		map = FMapView.newInstance();
		map.setOnFMapLoadedListener(() -> loaded = true);
		map.setOnFMapStatusChangedListener(s -> status = s);
		activity.getFragmentManager().beginTransaction().add(android.R.id.content, map).commit();
		await(() -> loaded);
		assertEquals(mapType, map.getMapType());
	}

	private void setOverlays() {
		car = new FMarker();
		car.setPostion(start);
		car.setDrawable(R.drawable.map_compass);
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
		shadowOf(Looper.getMainLooper()).idle();
		status = null;
		map.showAll(Arrays.asList(start, end));
		await(() -> status != null);
		assertTrue(status.getNortheast().getWGS84Lat() > end.getWGS84Lat() - 1e-4);
		assertTrue(status.getNortheast().getWGS84Lon() > end.getWGS84Lon() - 1e-4);
		assertTrue(status.getSouthwest().getWGS84Lat() < start.getWGS84Lat() + 1e-4);
		assertTrue(status.getSouthwest().getWGS84Lon() < start.getWGS84Lon() + 1e-4);
		map.showPop(car);
		assertPop();
	}

	private void assertPop() {
		assertEquals("Car 101", ((TextView) activity.findViewById(R.id.textcache)).getText().toString());
	}

	private void assertOnBaidu() {
		com.baidu.mapapi.map.BaiduMap baidu = ((com.baidu.mapapi.map.MapFragment) activity.getFragmentManager()
				.findFragmentById(R.id.bdMapView)).getBaiduMap();
		assertEquals(new HashSet<Object>(Arrays.asList(car.getObject(), track.getObject())),
				new HashSet<Object>(baidu.getOverlays()));
		com.baidu.mapapi.model.LatLng at = ((com.baidu.mapapi.map.Marker) car.getObject()).getPosition();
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
		assertEquals(start.getGCJ02Lat(), at.latitude, 1e-9);
		assertEquals(start.getGCJ02Lon(), at.longitude, 1e-9);
	}
}
