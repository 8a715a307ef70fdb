/*
 * Shows one month as a grid of day strings, with blank strings padding the first week so that day
 * 1 falls under its own weekday. The month field always sits on the 1st. The arrows shift it by
 * one month and rebuild the list the adapter reads. A tap on a day clones the month, sets the
 * tapped day and returns that date.
 */
package com.fw.gps.aikashenghuogoogle.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.GridView;
import android.widget.TextView;

import com.fw.gps.aikashenghuogoogle.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * A month grid, weeks from Monday. Picking a day returns RESULT_OK with the extra "Date" as
 * yyyy/MM/dd (TravelReport reads it); the arrows change the month.
 */
public class CalendarView extends Activity implements View.OnClickListener, AdapterView.OnItemClickListener {

	/**
	 * Held at day 1 of the shown month, so its DAY_OF_WEEK is the weekday of the 1st.
	 */
	private final Calendar month = Calendar.getInstance();
	private final List<String> days = new ArrayList<String>();
	private ArrayAdapter<String> adapter;
	private TextView tv_calendar_month;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.calendar);
		findViewById(R.id.btn_last_month).setOnClickListener(this);
		findViewById(R.id.btn_next_month).setOnClickListener(this);
		tv_calendar_month = (TextView) findViewById(R.id.tv_calendar_month);
		GridView calendar = (GridView) findViewById(R.id.calendar);
		adapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, days);
		calendar.setAdapter(adapter);
		calendar.setOnItemClickListener(this);
		month.set(Calendar.DAY_OF_MONTH, 1);
		showMonth();
	}

	/** Fills the grid with the month's days, after blank cells up to its first weekday. */
	private void showMonth() {
		tv_calendar_month.setText(new SimpleDateFormat("yyyy/MM").format(month.getTime()));
		days.clear();
		// Turns the weekday of the 1st into the number of cells before it, with Monday first:
		// Monday (2) gives 0, Saturday (7) gives 5 and Sunday (1) gives 6.
		int blanks = (month.get(Calendar.DAY_OF_WEEK) + 5) % 7;
		for (int i = 0; i < blanks; i++) {
			days.add("");
		}
		for (int d = 1; d <= month.getActualMaximum(Calendar.DAY_OF_MONTH); d++) {
			days.add(String.valueOf(d));
		}
		adapter.notifyDataSetChanged();
	}

	@Override
	public void onClick(View v) {
		month.add(Calendar.MONTH, v.getId() == R.id.btn_last_month ? -1 : 1);
		showMonth();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		if (days.get(position).length() == 0) {
			return;
		}
		// Cloned so that month keeps day 1 for the next arrow press and grid.
		Calendar day = (Calendar) month.clone();
		day.set(Calendar.DAY_OF_MONTH, Integer.parseInt(days.get(position)));
		Intent data = new Intent();
		data.putExtra("Date", new SimpleDateFormat("yyyy/MM/dd").format(day.getTime()));
		setResult(RESULT_OK, data);
		finish();
	}
}
