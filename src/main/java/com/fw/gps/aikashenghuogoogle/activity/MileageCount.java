/*
 * onCreate builds a TimeRange for the pickers and adds the totals header to the list. The search
 * button runs search, which sends "GetMileage" only when range.check passes. The reply then fills
 * in the total, the stop count and one row per day, and every distance goes through length for the
 * unit in use.
 */
package com.fw.gps.aikashenghuogoogle.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.fw.gps.aikashenghuogoogle.R;
import com.fw.gps.aikashenghuogoogle.util.AllTool;
import com.fw.gps.aikashenghuogoogle.util.AppData;
import com.fw.gps.aikashenghuogoogle.util.WebService;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The selected device's mileage in a chosen range, picked as in DeviceHistory: in all, by day, and
 * the count of its stops, in km or miles as AppData's velocity unit says.
 */
public class MileageCount extends Activity implements WebService.WebServiceListener {
	private ListView listView;
	private TextView tv_mileage, tv_stop_count;
	/**
	 * Holds the chosen start and end, checked and read by search.
	 */
	private TimeRange range;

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
		range = new TimeRange(this);
		findViewById(R.id.mychildhistory_button).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				search();
			}
		});
		listView = (ListView) findViewById(R.id.listView);
		View header = getLayoutInflater().inflate(R.layout.mileage_count_view, listView, false);
		tv_mileage = (TextView) header.findViewById(R.id.tv_mileage);
		tv_stop_count = (TextView) header.findViewById(R.id.tv_stop_count);
		// The header is added before any setAdapter call, which older Android versions require.
		// Passing false for isSelectable keeps it from reacting to clicks.
		listView.addHeaderView(header, null, false);
	}

	private void search() {
		// The range is checked with false here, while Parking passes true; on failure nothing is
		// sent.
		if (!range.check(false)) {
			return;
		}
		WebService webService = new WebService(this, 0, true, "GetMileage");
		HashMap<String, Object> body = new HashMap<String, Object>();
		body.put("DeviceID", AppData.GetInstance(this).getSelectedDevice());
		body.put("StartTime", range.start());
		body.put("EndTime", range.end());
		body.put("TimeZones", AppData.GetInstance(this).getTimeZone());
		webService.addWebServiceListener(this);
		webService.SyncGet(body);
	}

	public void onWebServiceReceive(String method, int id, String result) {
		try {
			JSONObject jsonObject = new JSONObject(result);
			// A non-zero state is handled as an empty result, so the total and stop count show 0,
			// the list is empty and a no-result toast follows.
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
			// Each reply sets a new SimpleAdapter, which replaces the previous rows; the keys
			// "date" and "length" fill tv_time and tv_length.
			listView.setAdapter(new SimpleAdapter(this, items, R.layout.mileage_count_item,
					new String[] { "date", "length" }, new int[] { R.id.tv_time, R.id.tv_length }));
			if (!found) {
				Toast.makeText(this, R.string.no_result, Toast.LENGTH_SHORT).show();
			}
		} catch (JSONException e) {
			// A parse error only shows a toast, so any fields not yet updated keep the values from
			// the previous search.
			Toast.makeText(this, R.string.getdataerror, Toast.LENGTH_SHORT).show();
		}
	}

	/** Kilometres in the user's unit, as "23.33km" or "14.50mile". */
	private String length(double km) {
		// Unit 0 formats kilometres to two decimals, so 23.333 becomes "23.33" followed by the Km
		// string. String.format uses the default locale, so the decimal mark can be a comma.
		if (AppData.GetInstance(this).getVelocityUnit() == 0) {
			return String.format("%.2f", km) + getString(R.string.Km);
		}
		// Any other unit appends the Mile string to whatever AllTool.kmToMile returns for the
		// kilometres.
		return AllTool.kmToMile(km) + getString(R.string.Mile);
	}
}
