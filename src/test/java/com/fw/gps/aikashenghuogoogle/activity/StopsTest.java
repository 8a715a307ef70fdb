/*
 * Runs the date search that Parking and MileageCount share for device 102, and checks the stop
 * list, its map marker and the mileage totals. search logs in with that device, sets both date
 * fields to the same day through their pickers and presses the search button. Each test then
 * awaits the reply before reading.
 */
package com.fw.gps.aikashenghuogoogle.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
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

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

/** Parking and MileageCount for device 102 on 2026/12/01 (+8 h): it stops 16:40-17:10 and drives 60.22 km. */
public class StopsTest extends ServerTestCase {

	private <T extends Activity> T search(Class<T> screen) throws Exception {
		// Logs in with device 102, the device both screens search for.
		loginAccount(102);
		T a = Robolectric.buildActivity(screen).setup().get();
		for (int field : new int[] { R.id.mychildhistory_editText_startdate, R.id.mychildhistory_editText_enddate }) {
			a.findViewById(field).performClick();
			DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
			// DatePicker months count from 0, so 11 is the twelfth month; both fields get the same
			// day.
			picker.updateDate(2026, 11, 1);
			picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
			// Runs the picker's callback on the looper before the next field is opened.
			shadowOf(Looper.getMainLooper()).idle();
		}
		a.findViewById(R.id.mychildhistory_button).performClick();
		return a;
	}

	private static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	@Test
	public void parkingListsTheStopAndShowsItOnTheMap() throws Exception {
		Parking a = search(Parking.class);
		ListView list = (ListView) a.findViewById(R.id.listView);
		// The adapter appears only after the reply, so it is awaited before the rows are counted.
		await(() -> list.getAdapter() != null);
		assertEquals(1, list.getCount());
		View row = list.getAdapter().getView(0, null, list);
		assertEquals("2026-12-01 16:40:00", text(row, R.id.list_item_textView_StartTime));
		assertEquals("2026-12-01 17:10:00", text(row, R.id.list_item_textView_EndTime));
		// 30min is the gap from 16:40 to 17:10.
		assertEquals("30min", text(row, R.id.list_item_textView_parkingTime));

		// Clicking the row shows the map layer with a single marker at the stop.
		list.performItemClick(row, 0, 0);
		assertEquals(View.VISIBLE, a.findViewById(R.id.rl_map).getVisibility());
		BaiduMap baidu = ((MapFragment) a.getFragmentManager().findFragmentById(R.id.bdMapView)).getBaiduMap();
		await(() -> baidu.getOverlays().size() == 1);
		FLatLon stop = new FLatLon(FLatLon.WGS84, 22.729258, 114.072584);
		Marker marker = (Marker) baidu.getOverlays().get(0);
		// The marker is compared in BD-09, converted from the stop's WGS-84 position, within 1e-6.
		assertEquals(stop.getBD09Lat(), marker.getPosition().latitude, 1e-6);
		assertEquals(stop.getBD09Lon(), marker.getPosition().longitude, 1e-6);
		assertEquals("2026-12-01 16:40:00\n2026-12-01 17:10:00\nParked: 30min",
				((TextView) a.findViewById(R.id.textcache)).getText().toString());
	}

	@Test
	public void mileageCountShowsTheDistanceAndTheStops() throws Exception {
		MileageCount a = search(MileageCount.class);
		// The mileage text stays empty until the reply arrives.
		await(() -> ((TextView) a.findViewById(R.id.tv_mileage)).getText().length() > 0);
		assertEquals("60.22km", ((TextView) a.findViewById(R.id.tv_mileage)).getText().toString());
		assertEquals("1", ((TextView) a.findViewById(R.id.tv_stop_count)).getText().toString());
		ListView list = (ListView) a.findViewById(R.id.listView);
		assertEquals(2, list.getCount()); // the totals header and one day
		// Position 1 skips the totals header.
		View row = list.getAdapter().getView(1, null, list);
		assertEquals("2026-12-01", text(row, R.id.tv_time));
		assertEquals("60.22km", text(row, R.id.tv_length));
	}
}
