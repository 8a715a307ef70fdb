/*
 * Binds four read-only date and time fields of the host activity to two Calendars: the start pair
 * edits startCalendar and the end pair endCalendar. Each picker writes its choice into its
 * calendar and then calls showRange, which rewrites all four fields, so the fields always show the
 * two calendars. Before a query the caller runs check, then reads start and end. The constructor
 * looks the fields up by id, so it must run after the activity has set a layout that holds them.
 */
package com.fw.gps.aikashenghuogoogle.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.view.View;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.TimePicker;

import com.fw.gps.aikashenghuogoogle.R;

import java.text.SimpleDateFormat;
import java.util.Calendar;

/** The start and end date and time fields of Parking and MileageCount, picked as in DeviceHistory. */
class TimeRange {
	/**
	 * Used to find the fields and as the owner of the picker and warning dialogs.
	 */
	private Activity activity;
	private EditText editText_startdate, editText_starttime, editText_enddate, editText_endtime;
	/** Today from 00:00:00 to 23:59:59 until the pickers change them. */
	private Calendar startCalendar = Calendar.getInstance(), endCalendar = Calendar.getInstance();

	SimpleDateFormat sdfdate = new SimpleDateFormat("yyyy/MM/dd");
	SimpleDateFormat sdftime = new SimpleDateFormat("HH:mm");
	/**
	 * The display formats drop seconds; this one keeps them for the query strings, and since the
	 * pickers never touch seconds, start stays at :00 and end at :59.
	 */
	SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");

	TimeRange(Activity activity) {
		this.activity = activity;
		editText_startdate = picker(R.id.mychildhistory_editText_startdate, startCalendar, true);
		editText_starttime = picker(R.id.mychildhistory_editText_starttime, startCalendar, false);
		editText_enddate = picker(R.id.mychildhistory_editText_enddate, endCalendar, true);
		editText_endtime = picker(R.id.mychildhistory_editText_endtime, endCalendar, false);
		// The fields and listeners are set up first; showRange at the end fills the fields once
		// the calendars hold the default range.
		startCalendar.set(Calendar.HOUR_OF_DAY, 0);
		startCalendar.set(Calendar.MINUTE, 0);
		startCalendar.set(Calendar.SECOND, 0);
		endCalendar.set(Calendar.HOUR_OF_DAY, 23);
		endCalendar.set(Calendar.MINUTE, 59);
		endCalendar.set(Calendar.SECOND, 59);
		showRange();
	}

	/** A date or time field that cannot be typed into; a click opens its picker on the calendar. */
	private EditText picker(int id, final Calendar calendar, final boolean date) {
		final EditText editText = (EditText) activity.findViewById(id);
		// Not focusable, so no keyboard opens and a tap goes to the click listener.
		editText.setFocusable(false);
		editText.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (date) {
					new DatePickerDialog(activity, new DatePickerDialog.OnDateSetListener() {
						public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
							// The month is zero-based in both the picker and Calendar; hour,
							// minute and second are kept.
							calendar.set(year, monthOfYear, dayOfMonth);
							showRange();
						}
					}, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH),
							calendar.get(Calendar.DAY_OF_MONTH)).show();
				} else {
					// The final true opens the picker in 24-hour mode, matching the HH pattern.
					new TimePickerDialog(activity, new TimePickerDialog.OnTimeSetListener() {
						public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
							// Only hour and minute change; the date and the seconds are kept.
							calendar.set(Calendar.HOUR_OF_DAY, hourOfDay);
							calendar.set(Calendar.MINUTE, minute);
							showRange();
						}
					}, calendar.get(Calendar.HOUR_OF_DAY), calendar.get(Calendar.MINUTE), true).show();
				}
			}
		});
		return editText;
	}

	private void showRange() {
		editText_startdate.setText(sdfdate.format(startCalendar.getTime()));
		editText_starttime.setText(sdftime.format(startCalendar.getTime()));
		editText_enddate.setText(sdfdate.format(endCalendar.getTime()));
		editText_endtime.setText(sdftime.format(endCalendar.getTime()));
	}

	/** Warns and says false when the start is after the end or, with twoDays, more than two days before it. */
	boolean check(boolean twoDays) {
		long span = endCalendar.getTimeInMillis() - startCalendar.getTimeInMillis();
		// The limit is 2*24*3600*1000 = 172800000 ms; the final L makes the product a long. A
		// start at 00:00:00 and an end at 23:59:59 one day later spans 47:59:59 and passes; two
		// days later it spans 71:59:59 and fails. Equal times give 0 and pass.
		if (span < 0 || twoDays && span > 2 * 24 * 3600 * 1000L) {
			// A negative span takes the start-after-end message even when twoDays also applies.
			new AlertDialog.Builder(activity).setTitle(R.string.waring)
					.setMessage(span < 0 ? R.string.waring_start_time_is_after_end : R.string.selectedOnly2Days)
					.setPositiveButton(R.string.confirm, null).show();
			return false;
		}
		return true;
	}

	/**
	 * Formatted with seconds, as in the fields' calendar, for the request.
	 */
	String start() {
		return sdf.format(startCalendar.getTime());
	}

	String end() {
		return sdf.format(endCalendar.getTime());
	}
}
