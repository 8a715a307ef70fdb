package com.fw.gps.aikashenghuogoogle.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import com.fw.gps.aikashenghuogoogle.R;
import com.fw.gps.aikashenghuogoogle.util.AllTool;
import com.fw.gps.aikashenghuogoogle.util.AppData;
import com.fw.gps.aikashenghuogoogle.util.WebService;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The selected device's mileage in a chosen range, picked as in DeviceHistory: in all, by day, and
 * the count of its stops, in km or miles as AppData's velocity unit says.
 */
public class MileageCount extends Activity implements WebService.WebServiceListener {
	private EditText editText_startdate, editText_starttime, editText_enddate, editText_endtime;
	private ListView listView;
	private TextView tv_mileage, tv_stop_count;
	/** Today from 00:00:00 to 23:59:59 until the pickers change them. */
	private Calendar startCalendar = Calendar.getInstance(), endCalendar = Calendar.getInstance();

	SimpleDateFormat sdfdate = new SimpleDateFormat("yyyy/MM/dd");
	SimpleDateFormat sdftime = new SimpleDateFormat("HH:mm");
	SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.mileage_count);
		findViewById(R.id.button_back).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});
		editText_startdate = picker(R.id.mychildhistory_editText_startdate, startCalendar, true);
		editText_starttime = picker(R.id.mychildhistory_editText_starttime, startCalendar, false);
		editText_enddate = picker(R.id.mychildhistory_editText_enddate, endCalendar, true);
		editText_endtime = picker(R.id.mychildhistory_editText_endtime, endCalendar, false);
		startCalendar.set(Calendar.HOUR_OF_DAY, 0);
		startCalendar.set(Calendar.MINUTE, 0);
		startCalendar.set(Calendar.SECOND, 0);
		endCalendar.set(Calendar.HOUR_OF_DAY, 23);
		endCalendar.set(Calendar.MINUTE, 59);
		endCalendar.set(Calendar.SECOND, 59);
		showRange();
		findViewById(R.id.mychildhistory_button).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				search();
			}
		});
		listView = (ListView) findViewById(R.id.listView);
		View header = getLayoutInflater().inflate(R.layout.mileage_count_view, listView, false);
		tv_mileage = (TextView) header.findViewById(R.id.tv_mileage);
		tv_stop_count = (TextView) header.findViewById(R.id.tv_stop_count);
		listView.addHeaderView(header, null, false);
	}

	/** A date or time field that cannot be typed into; a click opens its picker on the calendar. */
	private EditText picker(int id, final Calendar calendar, final boolean date) {
		final EditText editText = (EditText) findViewById(id);
		editText.setFocusable(false);
		editText.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (date) {
					new DatePickerDialog(MileageCount.this, new DatePickerDialog.OnDateSetListener() {
						public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
							calendar.set(year, monthOfYear, dayOfMonth);
							showRange();
						}
					}, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH),
							calendar.get(Calendar.DAY_OF_MONTH)).show();
				} else {
					new TimePickerDialog(MileageCount.this, new TimePickerDialog.OnTimeSetListener() {
						public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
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

	private void search() {
		long span = endCalendar.getTimeInMillis() - startCalendar.getTimeInMillis();
		if (span < 0) {
			new AlertDialog.Builder(this).setTitle(R.string.waring)
					.setMessage(R.string.waring_start_time_is_after_end)
					.setPositiveButton(R.string.confirm, null).show();
			return;
		}
		WebService webService = new WebService(this, 0, true, "GetMileage");
		HashMap<String, Object> body = new HashMap<String, Object>();
		body.put("DeviceID", AppData.GetInstance(this).getSelectedDevice());
		body.put("StartTime", sdf.format(startCalendar.getTime()));
		body.put("EndTime", sdf.format(endCalendar.getTime()));
		body.put("TimeZones", AppData.GetInstance(this).getTimeZone());
		webService.addWebServiceListener(this);
		webService.SyncGet(body);
	}

	public void onWebServiceReceive(String method, int id, String result) {
		try {
			JSONObject jsonObject = new JSONObject(result);
			boolean found = jsonObject.getInt("state") == 0;
			JSONArray arr = found ? jsonObject.getJSONArray("arr") : new JSONArray();
			List<Map<String, String>> items = new ArrayList<Map<String, String>>();
			for (int i = 0; i < arr.length(); i++) {
				Map<String, String> item = new HashMap<String, String>();
				item.put("date", arr.getJSONObject(i).getString("date"));
				item.put("length", length(arr.getJSONObject(i).getDouble("mileage")));
				items.add(item);
			}
			tv_mileage.setText(length(found ? jsonObject.getDouble("mileage") : 0));
			tv_stop_count.setText(String.valueOf(found ? jsonObject.getInt("stopCount") : 0));
			listView.setAdapter(new SimpleAdapter(this, items, R.layout.mileage_count_item,
					new String[] { "date", "length" }, new int[] { R.id.tv_time, R.id.tv_length }));
			if (!found) {
				Toast.makeText(this, R.string.no_result, Toast.LENGTH_SHORT).show();
			}
		} catch (JSONException e) {
			Toast.makeText(this, R.string.getdataerror, Toast.LENGTH_SHORT).show();
		}
	}

	/** Kilometres in the user's unit, as "23.33km" or "14.50mile". */
	private String length(double km) {
		if (AppData.GetInstance(this).getVelocityUnit() == 0) {
			return String.format("%.2f", km) + getString(R.string.Km);
		}
		return AllTool.kmToMile(km) + getString(R.string.Mile);
	}
}
