/*
 * Checks DeviceTracking, PanoViewB, PanoViewG and DeviceHistory against device 101's positions.
 * baiduMarkerAt finds a marker by comparing its position with a WGS-84 point converted to BD-09,
 * and it returns false while the fragment or the map is missing, so it can be polled by await. The
 * tracking test adds a newer position on the server and advances the looper until the screen
 * refreshes. The history test picks a day, builds DeviceHistoryView from the intent it starts and
 * plays the track to its end.
 */
package com.fw.gps.aikashenghuogoogle.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.fw.gps.aikashenghuogoogle.R;
import com.fw.gps.aikashenghuogoogle.ServerTestCase;
import com.fw.gps.aikashenghuogoogle.util.AppData;
import com.fw.gps.aikashenghuogoogle.util.CaseData;
import com.fw.map.FLatLon;
import com.fw.map.FMapView;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapFragment;
import com.google.android.gms.maps.model.CameraPosition;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

import standin.StandInServer;

/** DeviceTracking, its panorama screens, and DeviceHistory's playback, against the seed's positions. */
public class TrackingTest extends ServerTestCase {

	/** Device 101's last seed position (WGS-84). */
	private static final FLatLon LAST = new FLatLon(FLatLon.WGS84, 22.63319, 114.187958);

	@Before
	public void login() throws Exception {
		// Every test starts logged in.
		loginAccount();
	}

	@Test
	public void trackingShowsTheDeviceAndFollowsAMove() throws Exception {
		DeviceTracking a = Robolectric.buildActivity(DeviceTracking.class).setup().get();
		// The marker appears once the first position reply is drawn.
		await(() -> baiduMarkerAt(a, LAST));
		assertEquals(a.getString(R.string.movement), text(a, R.id.textView_status));
		assertEquals(a.getString(R.string.speed) + ": 30 km/h", text(a, R.id.textView_speed));

		// an account whose unit is miles sees the next speed in mph
		AppData.GetInstance(a).setVelocityUnit(1);
		FLatLon moved = new FLatLon(FLatLon.WGS84, 22.65, 114.19);
		// The new position reports 12 km/h, which shows as 7.46 mph: 12 × 0.6214 ≈ 7.46.
		server.list("positions").put(new JSONObject().put("deviceID", 101)
				.put("time", StandInServer.format(System.currentTimeMillis() - 60000))
				.put("lat", 22.65).put("lng", 114.19).put("speed", 12).put("course", 0));
		// Advances the looper fifteen seconds so the screen's next refresh picks up the added
		// position.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(15));
		await(() -> baiduMarkerAt(a, moved));
		assertEquals(a.getString(R.string.speed) + ": 7.46 mph", text(a, R.id.textView_speed));
	}

	@Test
	public void panoramaButtonOpensThePanoramaOfTheMapInUse() {
		DeviceTracking a = Robolectric.buildActivity(DeviceTracking.class).setup().get();
		a.findViewById(R.id.btn_panoview).performClick();
		assertEquals(PanoViewB.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
		// After FMapView's map type changes, a freshly built DeviceTracking starts PanoViewG
		// instead of PanoViewB.
		FMapView.setYWMapType(2, 1);
		a = Robolectric.buildActivity(DeviceTracking.class).setup().get();
		a.findViewById(R.id.btn_panoview).performClick();
		assertEquals(PanoViewG.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void panoViewBShowsTheDevice() {
		AppData.GetInstance(RuntimeEnvironment.getApplication()).setSelectedDeviceICON(21);
		ActivityController<PanoViewB> controller = Robolectric.buildActivity(PanoViewB.class).setup();
		MapView map = (MapView) controller.get().findViewById(R.id.bmapsView);
		// The icon view is added to the map once the position arrives, so the child count is
		// awaited.
		await(() -> map.getChildCount() > 0);
		// The icon DeviceInfo stored, heading north (course 0) and moving (status 1).
		assertEquals(CaseData.returnIconInt(21, 0, 1),
				shadowOf(((ImageView) map.getChildAt(0)).getDrawable()).getCreatedFromResId());
		// status 10 is offline for every icon type
		assertEquals(R.drawable.gray_23_0, CaseData.returnIconInt(23, 0, 10));
		// The map centres on LAST, converted to BD-09.
		assertEquals(LAST.getBD09Lat(), map.getMap().getMapStatus().target.latitude, 1e-6);
		assertEquals(LAST.getBD09Lon(), map.getMap().getMapStatus().target.longitude, 1e-6);
		controller.pause();
	}

	@Test
	public void panoViewGShowsTheDevice() {
		ActivityController<PanoViewG> controller = Robolectric.buildActivity(PanoViewG.class).setup();
		GoogleMap[] map = new GoogleMap[1];
		((MapFragment) controller.get().getFragmentManager().findFragmentById(R.id.mapView)).getMapAsync(m -> map[0] = m);
		await(() -> map[0] != null && !map[0].getOverlays().isEmpty());
		com.google.android.gms.maps.model.Marker marker = (com.google.android.gms.maps.model.Marker) map[0].getOverlays().get(0);
		// Google's marker uses GCJ-02, not BD-09.
		assertEquals(LAST.getGCJ02Lat(), marker.getPosition().latitude, 1e-6);
		assertEquals(LAST.getGCJ02Lon(), marker.getPosition().longitude, 1e-6);
		// The camera looks north, tilted 30 degrees, as PanoViewG says.
		CameraPosition camera = map[0].getCameraPosition();
		assertEquals(0, camera.bearing, 0);
		assertEquals(30, camera.tilt, 0);
		controller.pause();
	}

	@Test
	public void historyPlaysFromTheFirstPointToTheLast() {
		DeviceHistory h = Robolectric.buildActivity(DeviceHistory.class).setup().get();
		// The custom option is chosen so that the picked start date is searched.
		h.findViewById(R.id.radioButton_customer).performClick();
		h.findViewById(R.id.mychildhistory_editText_startdate).performClick();
		DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
		// Month 11 is the twelfth month, since months count from 0.
		picker.updateDate(2026, 11, 1);
		picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		h.findViewById(R.id.mychildhistory_button).performClick();
		Intent[] next = new Intent[1];
		// The search starts DeviceHistoryView, and its intent is captured to build that screen.
		await(() -> (next[0] = shadowOf(h).getNextStartedActivity()) != null);

		DeviceHistoryView v = Robolectric.buildActivity(DeviceHistoryView.class, next[0]).setup().get();
		await(() -> v.findViewById(R.id.textcache) != null);
		// Device 101 drives 08:00 to 09:00 UTC, shown at UTC+8.
		assertTrue(text(v, R.id.textcache).startsWith("2026-12-01 16:00:00"));
		CheckBox play = (CheckBox) v.findViewById(R.id.checkBox_play);
		// Thirty seconds of looper time play through to the last point, and the box unchecks
		// itself at the end.
		play.performClick();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
		assertTrue(text(v, R.id.textcache).startsWith("2026-12-01 17:00:00"));
		assertFalse(play.isChecked());
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	private static boolean baiduMarkerAt(Activity a, FLatLon at) {
		com.baidu.mapapi.map.MapFragment fragment = (com.baidu.mapapi.map.MapFragment) a.getFragmentManager()
				.findFragmentById(R.id.bdMapView);
		// A missing fragment or map gives false, so await keeps polling.
		BaiduMap baidu = fragment == null ? null : fragment.getBaiduMap();
		if (baidu != null) {
			for (Object overlay : baidu.getOverlays()) {
				if (overlay instanceof Marker && Math.abs(((Marker) overlay).getPosition().latitude - at.getBD09Lat()) < 1e-6
						&& Math.abs(((Marker) overlay).getPosition().longitude - at.getBD09Lon()) < 1e-6) {
					return true;
				}
			}
		}
		return false;
	}
}
