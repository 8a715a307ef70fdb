package com.fw.gps.aikashenghuogoogle.activity;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.DatePicker;
import android.widget.TextView;
import android.widget.TimePicker;

import com.fw.gps.aikashenghuogoogle.R;
import com.fw.gps.aikashenghuogoogle.util.AppData;

import java.text.SimpleDateFormat;
import java.util.Calendar;

/**
 * Picks the start and the end of a time range (a date, then a time of day, for each) and opens
 * AudioChoosed with the voices of the selected device in that range.
 */
public class Choosing extends Activity {

	/** The form of AudioChoosed's StartTime and EndTime extras. */
	SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
	/** Today from 00:00:00 to 23:59:59 until the user picks. */
	private Calendar startCalendar = Calendar.getInstance(), endCalendar = Calendar.getInstance();
	private TextView tv_s, tv_e;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.choosing);
		// Seconds are set only here: the time picker changes hours and minutes, so the start stays
		// at :00 and the end at :59.
		startCalendar.set(Calendar.HOUR_OF_DAY, 0);
		startCalendar.set(Calendar.MINUTE, 0);
		startCalendar.set(Calendar.SECOND, 0);
		endCalendar.set(Calendar.HOUR_OF_DAY, 23);
		endCalendar.set(Calendar.MINUTE, 59);
		endCalendar.set(Calendar.SECOND, 59);
		tv_s = (TextView) findViewById(R.id.tv_s);
		tv_e = (TextView) findViewById(R.id.tv_e);
		tv_s.setText(sdf.format(startCalendar.getTime()));
		tv_e.setText(sdf.format(endCalendar.getTime()));
		tv_s.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				pick(startCalendar, tv_s);
			}
		});
		tv_e.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				pick(endCalendar, tv_e);
			}
		});
		findViewById(R.id.btn_left).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});
		findViewById(R.id.btnSubmit).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent intent = new Intent(Choosing.this, AudioChoosed.class);
				intent.putExtra("StartTime", sdf.format(startCalendar.getTime()));
				intent.putExtra("EndTime", sdf.format(endCalendar.getTime()));
				// The device is read at submit time, so a device selected meanwhile is the one
				// asked for.
				intent.putExtra("DeviceID", AppData.GetInstance(Choosing.this).getSelectedDevice());
				startActivity(intent);
			}
		});
	}

	/** Asks for a date and then a time of day, and keeps them in the calendar that the view shows. */
	private void pick(final Calendar calendar, final TextView view) {
		new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {
			public void onDateSet(DatePicker picker, int year, int monthOfYear, int dayOfMonth) {
				// monthOfYear counts from 0 like Calendar.MONTH; the time of day is kept.
				calendar.set(year, monthOfYear, dayOfMonth);
				// The text is set before the time dialog opens, so dismissing that dialog still
				// keeps the new date.
				view.setText(sdf.format(calendar.getTime()));
				new TimePickerDialog(Choosing.this, new TimePickerDialog.OnTimeSetListener() {
					public void onTimeSet(TimePicker picker, int hourOfDay, int minute) {
						calendar.set(Calendar.HOUR_OF_DAY, hourOfDay);
						calendar.set(Calendar.MINUTE, minute);
						view.setText(sdf.format(calendar.getTime()));
					}
				}, calendar.get(Calendar.HOUR_OF_DAY), calendar.get(Calendar.MINUTE), true).show();
			}
		}, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH),
				calendar.get(Calendar.DAY_OF_MONTH)).show();
	}
}
