/*
 * Checks Monitoring's map of the user's devices and the way from it to OfflineMap. The first test
 * reads the online count, finds device 101's marker by comparing its position with the seed's
 * WGS-84 point converted to BD-09, fires the map's marker listener through reflection, then
 * empties the server's devices and refreshes. The second test opens OfflineMap from the download
 * button and downloads the first listed city.
 */
package com.fw.gps.aikashenghuogoogle.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.MapFragment;
import com.baidu.mapapi.map.Marker;
import com.fw.gps.aikashenghuogoogle.R;
import com.fw.gps.aikashenghuogoogle.ServerTestCase;
import com.fw.map.FLatLon;

import org.json.JSONArray;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

import java.lang.reflect.Field;
import java.time.Duration;

public class MonitoringTest extends ServerTestCase {

	@Test
	public void showsTheUsersDevicesWhereTheServerPutsThemWithTheirPops() throws Exception {
		loginAccount();
		Monitoring activity = Robolectric.buildActivity(Monitoring.class).setup().get();
		TextView status = activity.findViewById(R.id.textView_status);
		await(() -> status.getText().length() > 0);
		// Two of the three devices are online.
		assertEquals(activity.getString(R.string.online) + " 2/3", status.getText().toString());
		BaiduMap map = ((MapFragment) activity.getFragmentManager().findFragmentById(R.id.bdMapView)).getBaiduMap();
		// One marker overlay for each device.
		assertEquals(3, map.getOverlays().size());
		// the newest seed position of device 101, in Baidu's coordinates
		FLatLon last = new FLatLon(FLatLon.WGS84, 22.63319, 114.187958);
		Marker car = null;
		// Positions are matched within 1e-6 degrees because the converted coordinates are doubles;
		// the last match wins, and car stays null if nothing matches.
		for (Object overlay : map.getOverlays()) {
			Marker marker = (Marker) overlay;
			if (Math.abs(marker.getPosition().latitude - last.getBD09Lat()) < 1e-6
					&& Math.abs(marker.getPosition().longitude - last.getBD09Lon()) < 1e-6) {
				car = marker;
			}
		}
		// a tap on the device (the map stand-in draws nothing to tap) shows its pop
		Field click = BaiduMap.class.getDeclaredField("markerClickListener");
		click.setAccessible(true);
		((BaiduMap.OnMarkerClickListener) click.get(map)).onMarkerClick(car);
		// The pop starts with the name, the status and the position time.
		assertTrue(((TextView) activity.findViewById(R.id.textcache)).getText().toString()
				.startsWith("Car 1 " + activity.getString(R.string.movement) + "\n2026-12-01 17:00:00"));

		// a reply without devices clears the map
		server.data.put("devices", new JSONArray());
		// The refresh asks again, and the empty reply sets the nodevice status and removes every
		// marker.
		activity.findViewById(R.id.btn_refresh).performClick();
		await(() -> status.getText().toString().equals(activity.getString(R.string.nodevice)));
		assertEquals(0, map.getOverlays().size());
	}

	@Test
	public void opensOfflineMapOnABaiduMapWhichDownloadsACity() throws Exception {
		loginAccount();
		Monitoring monitoring = Robolectric.buildActivity(Monitoring.class).setup().get();
		View download = monitoring.findViewById(R.id.imageView_download);
		// The icon's visibility is awaited before the click.
		await(() -> download.getVisibility() == View.VISIBLE);
		download.performClick();
		// OfflineMap is built from the intent Monitoring started, so it gets what Monitoring sent.
		OfflineMap activity = Robolectric.buildActivity(OfflineMap.class, shadowOf(monitoring).getNextStartedActivity())
				.setup().get();
		ListView cities = activity.findViewById(R.id.allcitylist);
		assertEquals(true, cities.getAdapter().getCount() > 0);
		shadowOf(cities).performItemClick(0);
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Six seconds of looper time let the download reach 100% before the local list is read.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
		ListView local = activity.findViewById(R.id.localmaplist);
		assertEquals(1, local.getAdapter().getCount());
		assertEquals("100%", ((TextView) local.getAdapter().getView(0, null, local).findViewById(R.id.ratio)).getText());
	}
}
