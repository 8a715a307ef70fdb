/*
 * Loads the selected device's fences with GetGeofence and lists them, then lets the user add, edit
 * or delete one on a point panel over the list. Every request goes through call, which adds the
 * device id and map type and tags the request with GET, SAVE or DELETE, so onWebServiceReceive can
 * tell the replies apart. While the panel is open, zone holds the fence being edited and point
 * follows every map status change. Save therefore reads the centre and zoom that are on screen
 * when it is pressed. A successful save or delete closes the panel and reloads the list.
 */
package com.fw.gps.aikashenghuogoogle.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.fw.gps.aikashenghuogoogle.R;
import com.fw.gps.aikashenghuogoogle.util.AppData;
import com.fw.gps.aikashenghuogoogle.util.WebService;
import com.fw.map.FLatLon;
import com.fw.map.FMapStatus;
import com.fw.map.FMapView;
import com.fw.map.IFMapView;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The selected device's geo-fences. A click on the add button or on a fence opens the point panel
 * (devicezonepoint) over the list: the fence's centre is the map point under the pin in the middle
 * of the map, the radius comes from the seek bar, the -/+ buttons or its field.
 */
public class DeviceZone extends Activity implements WebService.WebServiceListener {
	/**
	 * Request tags handed to WebService and returned as the id in onWebServiceReceive.
	 */
	private static final int GET = 0, SAVE = 1, DELETE = 2;
	/** The pin marks a usable point only from this zoom on. */
	private static final float POINT_ZOOM = 10;

	private ListView listView;
	private View pointView;
	private TextView textView_Title;
	private EditText editText_name, editText_radius;
	private SeekBar seekBar_Radius;
	private FMapView mapView;
	/**
	 * The fences from the last GetGeofence reply, in list order, so a tapped position picks its
	 * fence.
	 */
	private List<JSONObject> zones = new ArrayList<JSONObject>();
	/** The fence being edited; null while adding one. */
	private JSONObject zone;
	/** The map status under the pin: the edited fence's own, else null until the map moves. */
	private FMapStatus point;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.devicezone);
		listView = (ListView) findViewById(R.id.devicezone_listView);
		pointView = findViewById(R.id.rl_map);
		textView_Title = (TextView) findViewById(R.id.textView_Title);
		editText_name = (EditText) findViewById(R.id.editText_name);
		editText_radius = (EditText) findViewById(R.id.textView_radius);
		seekBar_Radius = (SeekBar) findViewById(R.id.seekBar_Radius);
		findViewById(R.id.button_back).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});
		findViewById(R.id.btn_left).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				pointView.setVisibility(View.GONE);
			}
		});
		findViewById(R.id.button_add).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				showPoint(null);
			}
		});
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				showPoint(zones.get(position));
			}
		});
		seekBar_Radius.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				// Only user drags copy the value into the field; setRadius sets the bar itself and
				// writes the field on its own.
				if (fromUser) {
					editText_radius.setText(String.valueOf(progress));
				}
			}

			public void onStartTrackingTouch(SeekBar seekBar) {
			}

			public void onStopTrackingTouch(SeekBar seekBar) {
			}
		});
		findViewById(R.id.button_reduce).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Steps start from the typed value, so an edited field moves by 100 from what was
				// typed; setRadius then lets the bar limit the result.
				setRadius(typedRadius() - 100);
			}
		});
		findViewById(R.id.button_increase).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				setRadius(typedRadius() + 100);
			}
		});
		findViewById(R.id.button_save).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				save();
			}
		});
		findViewById(R.id.button_del).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// The delete button is visible only for an existing fence, so zone is set here.
				new AlertDialog.Builder(DeviceZone.this).setTitle(R.string.deleteElectronic)
						.setMessage(zone.optString("name"))
						.setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								HashMap<String, Object> body = new HashMap<String, Object>();
								body.put("GeofenceID", zone.optInt("geofenceID"));
								call(DELETE, "DelGeofence", body);
							}
						}).setNegativeButton(R.string.cancel, null).show();
			}
		});

		mapView = FMapView.newInstance();
		mapView.setOnFMapStatusChangedListener(new IFMapView.OnFMapStatusChangedListener() {
			public void OnFMapStatusChanged(FMapStatus status) {
				// Each move of the map replaces point, so after a pan the pin's location, not the
				// fence's stored one, is what save sends.
				point = status;
			}
		});
		getFragmentManager().beginTransaction().add(R.id.relativeLayout_map, mapView).commit();
		getZones();
	}

	@Override
	public void onBackPressed() {
		if (pointView.getVisibility() == View.VISIBLE) {
			pointView.setVisibility(View.GONE);
		} else {
			super.onBackPressed();
		}
	}

	private void getZones() {
		call(GET, "GetGeofence", new HashMap<String, Object>());
	}

	/** Opens the point panel on the given fence, or on a new one when it is null. */
	private void showPoint(JSONObject zone) {
		this.zone = zone;
		// Cleared first so that a new fence cannot reuse the last panel's point; for a new fence,
		// save refuses until the map moves.
		point = null;
		textView_Title.setText(zone == null ? R.string.addElectronic : R.string.editelEctronic);
		findViewById(R.id.button_del).setVisibility(zone == null ? View.GONE : View.VISIBLE);
		editText_name.setText(zone == null ? "" : zone.optString("name"));
		// New fences start at 500 m; an edited one starts at its stored radius, as far as the bar
		// allows.
		setRadius(zone == null ? 500 : zone.optInt("radius"));
		if (zone != null) {
			FMapStatus status = new FMapStatus();
			status.setCenter(FMapView.getYWLatLon(zone.optDouble("lat"), zone.optDouble("lng")));
			// Zoom 15 is above POINT_ZOOM, so an edited fence can be saved without moving the map.
			status.setZoom(15);
			mapView.setMapStatus(status);
			point = status;
		}
		pointView.setVisibility(View.VISIBLE);
	}

	/** The radius in the field, or the seek bar's when the field holds no number. */
	private int typedRadius() {
		try {
			// An empty or non-numeric field makes parseInt throw, and the bar's value is used
			// instead.
			return Integer.parseInt(editText_radius.getText().toString().trim());
		} catch (NumberFormatException e) {
			return seekBar_Radius.getProgress();
		}
	}

	private void setRadius(int radius) {
		// The bar clamps the value to its own range, and the field is then written from the bar,
		// so both show the clamped radius. With 50 typed, the minus button asks for -50 and both
		// end at 0.
		seekBar_Radius.setProgress(radius);
		editText_radius.setText(String.valueOf(seekBar_Radius.getProgress()));
	}

	/** Checks the name, the point and the radius, then adds or edits the fence. */
	private void save() {
		String name = editText_name.getText().toString().trim();
		String radiusText = editText_radius.getText().toString().trim();
		int message = 0, radius = 0;
		// The checks run in order and only the first failure gives a message: the name, then a
		// point, then the zoom, then the radius text and its range.
		if (name.length() == 0) {
			message = R.string.name_empty;
		} else if (point == null || point.getCenter() == null) {
			message = R.string.point_empty;
		} else if (point.getZoom() < POINT_ZOOM) {
			message = R.string.point_error;
		} else if (radiusText.length() == 0) {
			message = R.string.radius_empty;
		} else {
			try {
				radius = Integer.parseInt(radiusText);
				// The field is read directly here, so a typed radius from 100 to 5000 is accepted
				// even if the bar could not show it, while 99 or 5001 is refused.
				if (radius > 5000) {
					message = R.string.radius_error;
				} else if (radius < 100) {
					message = R.string.radius_error_100;
				}
			} catch (NumberFormatException e) {
				message = R.string.radius_error;
			}
		}
		if (message != 0) {
			Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
			return;
		}
		// The centre is sent in the coordinate system the server expects for the current map type.
		double[] latLng = toYW(point.getCenter());
		HashMap<String, Object> body = new HashMap<String, Object>();
		// Only an edit carries GeofenceID and uses EditGeofence; an add sends neither.
		if (zone != null) {
			body.put("GeofenceID", zone.optInt("geofenceID"));
		}
		body.put("GeofenceName", name);
		body.put("Lat", latLng[0]);
		body.put("Lng", latLng[1]);
		body.put("Radius", radius);
		call(SAVE, zone == null ? "AddGeofence" : "EditGeofence", body);
	}

	/** The point in the system that FMapView.getYWCoorType names, as the server takes it. */
	private static double[] toYW(FLatLon latLon) {
		String type = FMapView.getYWCoorType();
		// Baidu maps take BD-09 coordinates, Google maps take GCJ-02, and any other type takes
		// WGS-84.
		if (type.equals("BaiDu")) {
			return new double[] { latLon.getBD09Lat(), latLon.getBD09Lon() };
		} else if (type.equals("Google")) {
			return new double[] { latLon.getGCJ02Lat(), latLon.getGCJ02Lon() };
		}
		return new double[] { latLon.getWGS84Lat(), latLon.getWGS84Lon() };
	}

	private void call(int id, String method, HashMap<String, Object> body) {
		WebService webService = new WebService(this, id, true, method);
		// Every request gets the device and the map type added here, so callers pass only their
		// own fields.
		body.put("DeviceID", AppData.GetInstance(this).getSelectedDevice());
		body.put("MapType", FMapView.getYWCoorType());
		webService.addWebServiceListener(this);
		webService.SyncGet(body);
	}

	public void onWebServiceReceive(String method, int id, String result) {
		try {
			int state = new JSONObject(result).getInt("state");
			if (id == GET) {
				// A failed load shows an empty list, so stale fences are not left on screen, and
				// then shows a notice.
				showZones(state == 0 ? new JSONObject(result).getJSONArray("arr") : new JSONArray());
				if (state != 0) {
					Toast.makeText(this, R.string.no_result, Toast.LENGTH_SHORT).show();
				}
			} else if (state == 0) {
				if (id == DELETE) {
					Toast.makeText(this, R.string.deleteSuccess, Toast.LENGTH_SHORT).show();
				}
				pointView.setVisibility(View.GONE);
				getZones();
			} else {
				Toast.makeText(this, id == DELETE ? R.string.deleteFailed : R.string.savefailed,
						Toast.LENGTH_SHORT).show();
			}
		} catch (JSONException e) {
			// Any unparsable reply or missing field, for any of the three requests, shows the same
			// read error.
			Toast.makeText(this, R.string.getdataerror, Toast.LENGTH_SHORT).show();
		}
	}

	private void showZones(JSONArray arr) throws JSONException {
		zones.clear();
		List<Map<String, String>> items = new ArrayList<Map<String, String>>();
		for (int i = 0; i < arr.length(); i++) {
			JSONObject item = arr.getJSONObject(i);
			zones.add(item);
			Map<String, String> map = new HashMap<String, String>();
			map.put("name", item.getString("name"));
			map.put("lat", getString(R.string.lat) + ": " + String.format("%.6f", item.getDouble("lat")));
			map.put("lng", getString(R.string.lng) + ": " + String.format("%.6f", item.getDouble("lng")));
			map.put("radius", item.getInt("radius") + "m");
			items.add(map);
		}
		// A new adapter is set on each load; the rows map to zones by position.
		listView.setAdapter(new SimpleAdapter(this, items, R.layout.devicezone_list_item,
				new String[] { "name", "lat", "lng", "radius" },
				new int[] { R.id.myzone_list_item_textView_name, R.id.myzone_list_item_textView_lat,
						R.id.myzone_list_item_textView_lng, R.id.myzone_list_item_textView_radius }));
	}
}
