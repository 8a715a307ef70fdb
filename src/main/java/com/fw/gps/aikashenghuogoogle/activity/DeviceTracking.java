/*
 * Keeps the selected device's marker current by calling GetTracking once on resume and then every
 * REFRESH milliseconds until pause, through a runnable that reposts itself on the main handler.
 * Each successful reply moves the single reused marker, recentres the map on it and rewrites the
 * status and speed lines. Failed or unparsable replies change nothing. The zoom buttons step the
 * map's current zoom by one, and the location button toggles the map's own location layer. The
 * static speed helper also serves DeviceHistoryView.
 */
package com.fw.gps.aikashenghuogoogle.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.fw.gps.aikashenghuogoogle.R;
import com.fw.gps.aikashenghuogoogle.util.AllTool;
import com.fw.gps.aikashenghuogoogle.util.AppData;
import com.fw.gps.aikashenghuogoogle.util.CaseData;
import com.fw.gps.aikashenghuogoogle.util.WebService;
import com.fw.map.FMapStatus;
import com.fw.map.FMapView;
import com.fw.map.FMarker;

import java.util.HashMap;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The selected device's live position on the map, with its course icon, status and speed from
 * GetTracking, asked again every 15 seconds while the screen is shown. The panorama button opens
 * the street panorama of the map in use: PanoViewB on a Baidu map, PanoViewG on a Google map.
 */
public class DeviceTracking extends Activity implements View.OnClickListener,
		WebService.WebServiceListener {
	/**
	 * Milliseconds between position requests.
	 */
	private static final int REFRESH = 15000;
	private FMapView mapView;
	private FMarker marker = new FMarker();
	private TextView textView_status, textView_speed;
	/**
	 * Whether the map's own location layer is on; each press of the location button flips it.
	 */
	private boolean myLocation;
	private Handler handler = new Handler();
	/**
	 * Runs a request and then schedules itself again, so one post starts an endless chain;
	 * removeCallbacks in onPause is what stops it.
	 */
	private Runnable refresh = new Runnable() {
		public void run() {
			GetTracking();
			handler.postDelayed(this, REFRESH);
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.devicetracking);
		findViewById(R.id.button_back).setOnClickListener(this);
		findViewById(R.id.button_zoomin).setOnClickListener(this);
		findViewById(R.id.button_zoomout).setOnClickListener(this);
		findViewById(R.id.button_location).setOnClickListener(this);
		findViewById(R.id.btn_panoview).setOnClickListener(this);
		textView_status = (TextView) findViewById(R.id.textView_status);
		textView_speed = (TextView) findViewById(R.id.textView_speed);
		mapView = FMapView.newInstance();
		getFragmentManager().beginTransaction().add(R.id.relativeLayout_map, mapView).commit();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Uses post rather than postDelayed, so the first request goes out at once on each resume.
		handler.post(refresh);
	}

	@Override
	protected void onPause() {
		super.onPause();
		handler.removeCallbacks(refresh);
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.button_back) {
			finish();
		} else if (id == R.id.button_zoomin) {
			// The zoom is read from the map's live status on each press, so pinches made in
			// between are kept.
			mapView.setZoom(mapView.getMapStatus().getZoom() + 1);
		} else if (id == R.id.button_zoomout) {
			mapView.setZoom(mapView.getMapStatus().getZoom() - 1);
		} else if (id == R.id.button_location) {
			myLocation = !myLocation;
			mapView.setMyLocationEnabled(myLocation);
		} else if (id == R.id.btn_panoview) {
			startActivity(new Intent(this, "BaiDu".equals(FMapView.getYWCoorType())
					? PanoViewB.class : PanoViewG.class));
		}
	}

	private void GetTracking() {
		WebService webService = new WebService(this, 0, false, "GetTracking");
		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("DeviceID", AppData.GetInstance(this).getSelectedDevice());
		params.put("Model", 0);
		params.put("TimeZones", AppData.GetInstance(this).getTimeZone());
		params.put("MapType", FMapView.getYWCoorType());
		params.put("Language", Locale.getDefault().toString());
		webService.addWebServiceListener(this);
		webService.SyncGet(params);
	}

	public void onWebServiceReceive(String method, int id, String result) {
		try {
			JSONObject jo = new JSONObject(result);
			if (jo.getInt("state") == 0) {
				int status = DeviceList.statusCode(jo.getString("status"));
				FMapStatus mapStatus = new FMapStatus();
				// The first position is shown close up; later ones keep the user's zoom.
				if (marker.getPostion() == null)
					mapStatus.setZoom(16);
				marker.setPostion(FMapView.getYWLatLon(jo.getDouble("lat"), jo.getDouble("lng")));
				// The icon depends on the device's icon setting, the course parsed from the
				// reply's string and the status code.
				marker.setDrawable(CaseData.returnIconInt(AppData.GetInstance(this).getSelectedDeviceICON(),
						Integer.parseInt(jo.getString("course")), status));
				mapView.setMarker(marker);
				// The map centres on the device on every reply, so panning away lasts only until
				// the next refresh.
				mapStatus.setCenter(marker.getPostion());
				mapView.setMapStatus(mapStatus);
				textView_status.setText(DeviceList.statusLabel(jo.getString("status")));
				textView_speed.setText(getString(R.string.speed) + ": " + speed(this, jo.getString("speed")));
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/** A speed in km/h in the user's unit: "30 km/h", or "18.64 mph". */
	static String speed(Context context, String kmh) {
		// Unit 0 keeps the server's km/h text as it came; any other unit parses it as a number and
		// converts it to miles.
		if (AppData.GetInstance(context).getVelocityUnit() == 0) {
			return kmh + " " + context.getString(R.string.KM);
		}
		return AllTool.kmToMile(Double.parseDouble(kmh)) + " " + context.getString(R.string.MILE);
	}
}
