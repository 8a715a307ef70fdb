/*
 * onCreate adds an FMapView fragment and waits for its loaded callback before the first refresh.
 * After that, onResume and the refresh button call refresh again, which sends "GetMonitoring" for
 * the user or the device. The reply clears the map, places one marker per device and counts the
 * online ones. The map fits all devices only on the first reply that has any.
 */
package com.fw.gps.aikashenghuogoogle.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.fw.gps.aikashenghuogoogle.R;
import com.fw.gps.aikashenghuogoogle.util.AppData;
import com.fw.gps.aikashenghuogoogle.util.CaseData;
import com.fw.gps.aikashenghuogoogle.util.WebService;
import com.fw.gps.aikashenghuogoogle.util.WebService.WebServiceListener;
import com.fw.map.FLatLon;
import com.fw.map.FMapView;
import com.fw.map.FMarker;
import com.fw.map.IFMapView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Main's third tab: the user's devices (or the logged-in device) on FMapView with their status,
 * refreshed on resume and by the refresh button; a tap on a device shows its pop. The map type is
 * chosen through FMapView's map-change list; on a Baidu map the download button opens OfflineMap.
 */
public class Monitoring extends Activity implements View.OnClickListener, WebServiceListener,
		FMarker.OnMarkerClickListener {

	private FMapView mapView;
	/**
	 * Set only by the map's loaded callback; until then onResume skips refresh, so the first
	 * request comes from that callback.
	 */
	private boolean loaded;
	/**
	 * Set once the first fit is done and never reset, so later refreshes keep the user's zoom and
	 * position.
	 */
	private boolean shown;
	private TextView textView_status;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.monitoring);
		textView_status = (TextView) findViewById(R.id.textView_status);
		findViewById(R.id.btn_refresh).setOnClickListener(this);
		findViewById(R.id.button_zoomin).setOnClickListener(this);
		findViewById(R.id.button_zoomout).setOnClickListener(this);
		findViewById(R.id.checkBox_maptype).setOnClickListener(this);
		findViewById(R.id.imageView_download).setOnClickListener(this);

		mapView = FMapView.newInstance();
		mapView.setOnFMapLoadedListener(new IFMapView.OnFMapLoadedListener() {
			@Override
			public void OnFMapLoaded() {
				loaded = true;
				refresh();
			}
		});
		// The map exists only as this fragment inside rl_map, so marker and zoom calls rely on it
		// being added.
		getFragmentManager().beginTransaction().add(R.id.rl_map, mapView).commit();
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (loaded) {
			refresh();
		}
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.btn_refresh) {
			refresh();
		} else if (id == R.id.button_zoomin) {
			// The zoom steps one level from the map's current status.
			mapView.setZoom(mapView.getMapStatus().getZoom() + 1);
		} else if (id == R.id.button_zoomout) {
			mapView.setZoom(mapView.getMapStatus().getZoom() - 1);
		} else if (id == R.id.checkBox_maptype) {
			mapView.showMapChangePop();
		} else if (id == R.id.imageView_download) {
			// The offline screen opens only for map type 1; refresh hides this button for any
			// other type.
			if (mapView.getMapType() == 1) {
				startActivity(new Intent(this, OfflineMap.class));
			}
		}
	}

	private void refresh() {
		// The download button's visibility is set again on each refresh, so it follows the map
		// type chosen in the meantime.
		findViewById(R.id.imageView_download).setVisibility(mapView.getMapType() == 1 ? View.VISIBLE : View.GONE);
		AppData appData = AppData.GetInstance(this);
		WebService webService = new WebService(this, 0, false, "GetMonitoring");
		HashMap<String, Object> properity = new HashMap<String, Object>();
		boolean account = appData.getLoginType() == 0;
		// ID is the user id for an account login or the selected device otherwise, and TypeID
		// tells the server which one it is.
		properity.put("ID", account ? appData.getUserId() : appData.getSelectedDevice());
		properity.put("TypeID", appData.getLoginType());
		properity.put("TimeZones", appData.getTimeZone());
		// MapType sends FMapView's coordinate type, and each returned lat/lng is passed through
		// getYWLatLon before it is placed.
		properity.put("MapType", FMapView.getYWCoorType());
		webService.addWebServiceListener(this);
		webService.SyncGet(properity);
	}

	@Override
	public void onWebServiceReceive(String method, int flagId, String result) {
		try {
			JSONObject jo = new JSONObject(result);
			// Markers are removed before the state check, so a failed reply leaves an empty map
			// with the no-device text.
			mapView.removeAll();
			if (jo.getInt("state") != 0) {
				textView_status.setText(R.string.nodevice);
				return;
			}
			JSONArray arr = jo.getJSONArray("arr");
			List<FLatLon> points = new ArrayList<FLatLon>();
			int online = 0;
			for (int i = 0; i < arr.length(); i++) {
				JSONObject device = arr.getJSONObject(i);
				String status = device.getString("status");
				int code = DeviceList.statusCode(status);
				// Status codes 1 and 2 count as online. For example, three devices with codes 1, 2
				// and 0 show the online text followed by "2/3".
				if (code == 1 || code == 2) {
					online++;
				}
				FMarker marker = new FMarker();
				marker.setPostion(FMapView.getYWLatLon(device.getDouble("lat"), device.getDouble("lng")));
				// The icon is picked from the device's course and status code.
				marker.setDrawable(CaseData.returnIconInt(0, device.getInt("course"), code));
				marker.setTitle(device.getString("name"));
				marker.setPopText(device.getString("name") + " " + getString(DeviceList.statusLabel(status)) + "\n"
						+ device.getString("time"));
				marker.setOnMarkerClickListener(this);
				mapView.setMarker(marker);
				// The positions are collected for the one-time fit below.
				points.add(marker.getPostion());
			}
			textView_status.setText(getString(R.string.online) + " " + online + "/" + arr.length());
			// The map fits all devices the first time only, so a refresh keeps the user's view.
			if (!shown && points.size() > 0) {
				shown = true;
				mapView.showAll(points);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void OnMarkerClick(FMarker marker) {
		mapView.showPop(marker);
	}
}
