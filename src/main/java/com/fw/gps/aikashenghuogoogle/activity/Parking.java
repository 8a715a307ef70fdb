package com.fw.gps.aikashenghuogoogle.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TimePicker;
import android.widget.Toast;

import com.fw.gps.aikashenghuogoogle.R;
import com.fw.gps.aikashenghuogoogle.util.AppData;
import com.fw.gps.aikashenghuogoogle.util.WebService;
import com.fw.map.FMapStatus;
import com.fw.map.FMapView;
import com.fw.map.FMarker;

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
 * The selected device's stops in a chosen range (at most two days), picked as in DeviceHistory; a
 * click on a stop shows it on the map (parkingview) over the list.
 */
public class Parking extends Activity implements WebService.WebServiceListener {
	private EditText editText_startdate, editText_starttime, editText_enddate, editText_endtime;
	private ListView listView;
	private View mapLayout;
	private FMapView mapView;
	private FMarker marker = new FMarker();
	private List<JSONObject> stops = new ArrayList<JSONObject>();
	/** Today from 00:00:00 to 23:59:59 until the pickers change them. */
	private Calendar startCalendar = Calendar.getInstance(), endCalendar = Calendar.getInstance();

	SimpleDateFormat sdfdate = new SimpleDateFormat("yyyy/MM/dd");
	SimpleDateFormat sdftime = new SimpleDateFormat("HH:mm");
	SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.parking);
		findViewById(R.id.button_back).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});
		mapLayout = findViewById(R.id.rl_map);
		findViewById(R.id.btn_left).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				mapLayout.setVisibility(View.GONE);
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
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				showStop(stops.get(position));
			}
		});
		mapView = FMapView.newInstance();
		getFragmentManager().beginTransaction().add(R.id.relativeLayout_map, mapView).commit();
		marker.setDrawable(R.drawable.parkinglot);
	}

	@Override
	public void onBackPressed() {
		if (mapLayout.getVisibility() == View.VISIBLE) {
			mapLayout.setVisibility(View.GONE);
		} else {
			super.onBackPressed();
		}
	}

	/** A date or time field that cannot be typed into; a click opens its picker on the calendar. */
	private EditText picker(int id, final Calendar calendar, final boolean date) {
		final EditText editText = (EditText) findViewById(id);
		editText.setFocusable(false);
		editText.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (date) {
					new DatePickerDialog(Parking.this, new DatePickerDialog.OnDateSetListener() {
						public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
							calendar.set(year, monthOfYear, dayOfMonth);
							showRange();
						}
					}, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH),
							calendar.get(Calendar.DAY_OF_MONTH)).show();
				} else {
					new TimePickerDialog(Parking.this, new TimePickerDialog.OnTimeSetListener() {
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
		if (span < 0 || span > 2 * 24 * 3600 * 1000L) {
			new AlertDialog.Builder(this).setTitle(R.string.waring)
					.setMessage(span < 0 ? R.string.waring_start_time_is_after_end : R.string.selectedOnly2Days)
					.setPositiveButton(R.string.confirm, null).show();
			return;
		}
		WebService webService = new WebService(this, 0, true, "GetParking");
		HashMap<String, Object> body = new HashMap<String, Object>();
		body.put("DeviceID", AppData.GetInstance(this).getSelectedDevice());
		body.put("StartTime", sdf.format(startCalendar.getTime()));
		body.put("EndTime", sdf.format(endCalendar.getTime()));
		body.put("TimeZones", AppData.GetInstance(this).getTimeZone());
		body.put("MapType", FMapView.getYWCoorType());
		webService.addWebServiceListener(this);
		webService.SyncGet(body);
	}

	public void onWebServiceReceive(String method, int id, String result) {
		try {
			JSONObject jsonObject = new JSONObject(result);
			JSONArray arr = jsonObject.getInt("state") == 0 ? jsonObject.getJSONArray("arr") : new JSONArray();
			stops.clear();
			List<Map<String, String>> items = new ArrayList<Map<String, String>>();
			for (int i = 0; i < arr.length(); i++) {
				JSONObject stop = arr.getJSONObject(i);
				stops.add(stop);
				Map<String, String> item = new HashMap<String, String>();
				item.put("start", stop.getString("startTime"));
				item.put("end", stop.getString("endTime"));
				item.put("time", length(stop.getInt("parkingTime")));
				items.add(item);
			}
			listView.setAdapter(new SimpleAdapter(this, items, R.layout.parking_list_item,
					new String[] { "start", "end", "time" }, new int[] { R.id.list_item_textView_StartTime,
							R.id.list_item_textView_EndTime, R.id.list_item_textView_parkingTime }));
			if (arr.length() == 0) {
				Toast.makeText(this, R.string.no_result, Toast.LENGTH_SHORT).show();
			}
		} catch (JSONException e) {
			Toast.makeText(this, R.string.getdataerror, Toast.LENGTH_SHORT).show();
		}
	}

	/** Minutes as "1h 5min" or "20min". */
	private String length(int minutes) {
		String text = minutes % 60 + getString(R.string.minute);
		return minutes < 60 ? text : minutes / 60 + getString(R.string.hour) + " " + text;
	}

	/** Opens the map on the stop, with its times in the marker's pop. */
	private void showStop(JSONObject stop) {
		mapLayout.setVisibility(View.VISIBLE);
		marker.setPostion(FMapView.getYWLatLon(stop.optDouble("lat"), stop.optDouble("lng")));
		marker.setPopText(stop.optString("startTime") + "\n" + stop.optString("endTime") + "\n"
				+ getString(R.string.parkingTime) + ": " + length(stop.optInt("parkingTime")));
		mapView.setMarker(marker);
		FMapStatus status = new FMapStatus();
		status.setCenter(marker.getPostion());
		status.setZoom(16);
		mapView.setMapStatus(status);
		mapView.showPop(marker);
	}
}
