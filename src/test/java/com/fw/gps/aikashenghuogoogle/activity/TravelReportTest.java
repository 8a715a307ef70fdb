/*
 * Checks TravelReport's day list for device 102, its paging between days and its date pick through
 * CalendarView. open moves the three seed trips to dates relative to the current day before the
 * screen opens, so the tests hold on any day they run. awaitTrip waits for a single row whose end
 * time matches. The miles test reads the same trip's distance converted.
 */
package com.fw.gps.aikashenghuogoogle.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.fw.gps.aikashenghuogoogle.R;
import com.fw.gps.aikashenghuogoogle.ServerTestCase;
import com.fw.gps.aikashenghuogoogle.util.AppData;

import org.json.JSONArray;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.Calendar;

public class TravelReportTest extends ServerTestCase {

	/**
	 * Formats only the day part; open appends the time of day by hand.
	 */
	private static final SimpleDateFormat DAY = new SimpleDateFormat("yyyy-MM-dd");

	/** Moves the seed's three trips to today, yesterday and the first of last month. */
	private TravelReport open(int velocityUnit) throws Exception {
		// The current clock in the default time zone, so the trips land on the day the screen
		// shows first.
		Calendar day = Calendar.getInstance();
		JSONArray trips = server.list("trips");
		trips.getJSONObject(0).put("start", DAY.format(day.getTime()) + " 08:05:00").put("end", DAY.format(day.getTime()) + " 08:41:00");
		// One day back gives yesterday for the second trip.
		day.add(Calendar.DAY_OF_MONTH, -1);
		trips.getJSONObject(1).put("start", DAY.format(day.getTime()) + " 17:30:00").put("end", DAY.format(day.getTime()) + " 18:12:00");
		// A fresh calendar, so the month step starts from today and not from yesterday.
		day = Calendar.getInstance();
		day.add(Calendar.MONTH, -1);
		// The first of last month always lies in the previous month, whatever day the test runs.
		day.set(Calendar.DAY_OF_MONTH, 1);
		trips.getJSONObject(2).put("start", DAY.format(day.getTime()) + " 10:00:00").put("end", DAY.format(day.getTime()) + " 10:25:00");
		AppData app = AppData.GetInstance(RuntimeEnvironment.getApplication());
		app.setSelectedDevice(102);
		app.setVelocityUnit(velocityUnit);
		return Robolectric.buildActivity(TravelReport.class).setup().get();
	}

	private static String firstRow(TravelReport a, int id) {
		ListView lv = (ListView) a.findViewById(R.id.lv);
		return ((TextView) lv.getAdapter().getView(0, null, lv).findViewById(id)).getText().toString();
	}

	private static void awaitTrip(TravelReport a, String endTime) {
		ListView lv = (ListView) a.findViewById(R.id.lv);
		// The space and newline around the time tie it to its place in tv_e's text.
		await(() -> lv.getAdapter().getCount() == 1 && firstRow(a, R.id.tv_e).contains(" " + endTime + "\n"));
	}

	@Test
	public void listsADayMovesBetweenDaysAndTakesADateFromTheCalendar() throws Exception {
		TravelReport a = open(0);
		awaitTrip(a, "08:41");
		assertTrue(firstRow(a, R.id.tv_content).endsWith(" 21.5KM"));
		assertEquals("21.5", firstRow(a, R.id.tv_driven_distance));

		// btn_last moves to yesterday, with its 18:12 trip, and btn_next returns to today.
		a.findViewById(R.id.btn_last).performClick();
		awaitTrip(a, "18:12");
		a.findViewById(R.id.btn_next).performClick();
		awaitTrip(a, "08:41");

		a.findViewById(R.id.btn_date).performClick();
		Intent started = shadowOf(a).getNextStartedActivity();
		CalendarView calendar = Robolectric.buildActivity(CalendarView.class, started).setup().get();
		calendar.findViewById(R.id.btn_last_month).performClick();
		GridView grid = (GridView) calendar.findViewById(R.id.calendar);
		int first = 0;
		// The grid is scanned for the cell reading "1", since the month need not start in the
		// first cell.
		while (!"1".equals(grid.getAdapter().getItem(first))) {
			first++;
		}
		grid.performItemClick(null, first, first);
		assertEquals(Activity.RESULT_OK, shadowOf(calendar).getResultCode());
		// receiveResult hands the calendar's result intent to TravelReport as the answer to the
		// intent it started.
		shadowOf(a).receiveResult(started, Activity.RESULT_OK, shadowOf(calendar).getResultIntent());
		awaitTrip(a, "10:25");
		// The date button shows the "Date" string the calendar returned.
		assertEquals(shadowOf(calendar).getResultIntent().getStringExtra("Date"), ((Button) a.findViewById(R.id.btn_date)).getText().toString());
	}

	@Test
	public void aRowBoundAgainToATripWithoutFuelShowsNoFuel() throws Exception {
		TravelReport a = open(0);
		awaitTrip(a, "08:41");
		JSONArray trips = server.list("trips");
		// substring(0, 11) keeps "yyyy-MM-dd " with its trailing space.
		String today = trips.getJSONObject(0).getString("start").substring(0, 11);
		// Moves the second trip onto today with empty fuel, so today now holds two trips.
		trips.getJSONObject(1).put("start", today + "17:30:00").put("end", today + "18:12:00").put("fuel", "");
		a.findViewById(R.id.btn_last).performClick();
		// Yesterday is now empty, which shows the no_results toast.
		await(() -> a.getString(R.string.no_results).equals(ShadowToast.getTextOfLatestToast()));
		a.findViewById(R.id.btn_next).performClick();
		ListView lv = (ListView) a.findViewById(R.id.lv);
		await(() -> lv.getAdapter().getCount() == 2);
		View row = lv.getAdapter().getView(0, null, lv);
		assertEquals("2", ((TextView) row.findViewById(R.id.tv_fuel_consumption)).getText().toString());
		// Binding the second trip into the first row's view checks that empty fuel overwrites the
		// earlier "2" instead of leaving it.
		lv.getAdapter().getView(1, row, lv);
		assertEquals("", ((TextView) row.findViewById(R.id.tv_fuel_consumption)).getText().toString());
	}

	@Test
	public void showsTheDistanceInMiles() throws Exception {
		TravelReport a = open(1);
		// In miles, 21.5 × 0.6214 ≈ 13.36, to two places.
		awaitTrip(a, "08:41");
		// 21.5 km, sent as 215 tenths
		assertTrue(firstRow(a, R.id.tv_content).endsWith(" 13.36MILE"));
	}
}
