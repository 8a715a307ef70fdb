/*
 * search checks the TimeRange and sends "GetParking", and the reply refills stops and the list in
 * the same order. A tap on a row passes the stop at that position to showStop, which shows the map
 * overlay rl_map. It moves the one shared marker to the stop and centres the map on it at zoom 16.
 * The btn_left button and Back both hide the overlay, and Back leaves the screen only when the
 * overlay is already hidden.
 */
package com.fw.gps.aikashenghuogoogle.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SimpleAdapter;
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

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The selected device's stops in a chosen range (at most two days), picked as in DeviceHistory; a
 * click on a stop shows it on the map (parkingview) over the list.
 */
public class Parking extends Activity implements WebService.WebServiceListener {
	private ListView listView;
	private View mapLayout;
	private FMapView mapView;
	/**
	 * One marker is reused for every stop shown; its drawable is set once in onCreate.
	 */
	private FMarker marker = new FMarker();
	/**
	 * Holds the stops in the same order as the adapter rows, and because the list has no header, a
	 * clicked position indexes it directly.
	 */
	private List<JSONObject> stops = new ArrayList<JSONObject>();
	private TimeRange range;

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
		range = new TimeRange(this);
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
		// The parking icon is set after the fragment transaction, and only once, because showStop
		// only moves this marker.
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

	private void search() {
		// true is passed here, while MileageCount passes false; on failure nothing is sent.
		if (!range.check(true)) {
			return;
		}
		WebService webService = new WebService(this, 0, true, "GetParking");
		HashMap<String, Object> body = new HashMap<String, Object>();
		body.put("DeviceID", AppData.GetInstance(this).getSelectedDevice());
		body.put("StartTime", range.start());
		body.put("EndTime", range.end());
		body.put("TimeZones", AppData.GetInstance(this).getTimeZone());
		// MapType sends FMapView's coordinate type, and showStop passes each stop's lat/lng
		// through getYWLatLon.
		body.put("MapType", FMapView.getYWCoorType());
		webService.addWebServiceListener(this);
		webService.SyncGet(body);
	}

	public void onWebServiceReceive(String method, int id, String result) {
		try {
			JSONObject jsonObject = new JSONObject(result);
			// A non-zero state is handled as an empty result, so the list is cleared and the
			// no-result toast below follows.
			JSONArray arr = jsonObject.getInt("state") == 0 ? jsonObject.getJSONArray("arr") : new JSONArray();
			// stops is emptied before it is refilled, so its indexes match the new adapter's rows.
			stops.clear();
			List<Map<String, String>> items = new ArrayList<Map<String, String>>();
			for (int i = 0; i < arr.length(); i++) {
				JSONObject stop = arr.getJSONObject(i);
				stops.add(stop);
				Map<String, String> item = new HashMap<String, String>();
				item.put("start", stop.getString("startTime"));
				item.put("end", stop.getString("endTime"));
				item.put("time", duration(stop.getInt("parkingTime")));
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
	private String duration(int minutes) {
		// The remainder in minutes is always shown. For example, 65 gives 5 plus the minute
		// string, with 1 plus the hour string in front; 20 gives only the minutes, and 60 gives 1
		// hour and 0 minutes.
		String text = minutes % 60 + getString(R.string.minute);
		return minutes < 60 ? text : minutes / 60 + getString(R.string.hour) + " " + text;
	}

	/** Opens the map on the stop, with its times in the marker's pop. */
	private void showStop(JSONObject stop) {
		mapLayout.setVisibility(View.VISIBLE);
		// optDouble gives NaN for a missing lat or lng, and optInt gives 0 for a missing parking
		// time.
		marker.setPostion(FMapView.getYWLatLon(stop.optDouble("lat"), stop.optDouble("lng")));
		marker.setPopText(stop.optString("startTime") + "\n" + stop.optString("endTime") + "\n"
				+ getString(R.string.parkingTime) + ": " + duration(stop.optInt("parkingTime")));
		mapView.setMarker(marker);
		// A new status centres the map on the stop at zoom 16 before the pop is shown.
		FMapStatus status = new FMapStatus();
		status.setCenter(marker.getPostion());
		status.setZoom(16);
		mapView.setMapStatus(status);
		mapView.showPop(marker);
	}
}
