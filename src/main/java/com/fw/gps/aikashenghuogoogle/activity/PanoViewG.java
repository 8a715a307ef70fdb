/*
 * Shows a tracked device's latest position as a Google Street View panorama and as a labelled
 * marker on a Google map. The panorama fragment and the map both load asynchronously. GetData does
 * nothing until both are ready, so whichever ready callback fires second sends the first
 * GetTracking request. A reply whose position, course or status changed is posted to
 * refreshhandler. It moves the panorama, turns its camera toward the course, and replaces the map
 * marker with a bitmap rendered from an inflated layout. Polling is driven by a one-second thread
 * started in onResume and stopped in onPause, with GetData called every 15 ticks.
 */
package com.fw.gps.aikashenghuogoogle.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.MeasureSpec;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.fw.gps.aikashenghuogoogle.R;
import com.fw.gps.aikashenghuogoogle.util.AppData;
import com.fw.gps.aikashenghuogoogle.util.CaseData;
import com.fw.gps.aikashenghuogoogle.util.WebService;
import com.fw.gps.aikashenghuogoogle.util.WebService.WebServiceListener;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapFragment;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.OnStreetViewPanoramaReadyCallback;
import com.google.android.gms.maps.StreetViewPanorama;
import com.google.android.gms.maps.StreetViewPanoramaFragment;
import com.google.android.gms.maps.StreetViewPanoramaView;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.StreetViewPanoramaCamera;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("NewApi")
public class PanoViewG extends Activity implements OnClickListener,
		WebServiceListener {
	private Activity mContext;
	private TextView tv_no_panorama;

	/**
	 * Assigned in onCreate; onPause and onResume call into it, so both depend on onCreate having
	 * found the fragment.
	 */
	StreetViewPanoramaFragment streetViewPanoramaFragment;
	StreetViewPanoramaView mSvpView;
	/**
	 * Stays null until onStreetViewPanoramaReady runs; GetData and refreshhandler check it before
	 * use.
	 */
	StreetViewPanorama streetViewPanorama;
	private LatLng location_device;
	private GoogleMap googleMap;
	private String course;
	private int intStatus;
	private ImageView mMark;
	/**
	 * Values from the last reply that was drawn, used to skip redraws when nothing changed.
	 */
	private LatLng Olocation_device;
	private String Ocourse;
	private int OintStatus;
	private int icon;
	private static LatLng SAN_FRAN = new LatLng(37.765927, -122.449972);

	final int _GetTracking = 0;
	private String name;
	private int DeviceID;
	/**
	 * Last marker added; googleMap.clear() in refreshhandler removes it before a new one is added.
	 */
	Marker mGoogleMarker;
	private Thread getThread = null;
	/**
	 * Any message makes the no-panorama text visible.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			try {
				super.handleMessage(msg);
				tv_no_panorama.setVisibility(View.VISIBLE);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.pano_viewg);
		mContext = this;
		icon = AppData.GetInstance(this).getSelectedDeviceICON();

		findViewById(R.id.btn_left).setOnClickListener(this);

		tv_no_panorama = (TextView) findViewById(R.id.tv_no_panorama);
		streetViewPanoramaFragment = (StreetViewPanoramaFragment) getFragmentManager()
				.findFragmentById(R.id.panorama);

		streetViewPanoramaFragment
				.getStreetViewPanoramaAsync(new OnStreetViewPanoramaReadyCallback() {
					@Override
					public void onStreetViewPanoramaReady(
							StreetViewPanorama panorama) {
						streetViewPanorama = panorama;

						streetViewPanorama.setPanningGesturesEnabled(true);
						streetViewPanorama.setUserNavigationEnabled(true);
						streetViewPanorama.setZoomGesturesEnabled(true);
						streetViewPanorama.setStreetNamesEnabled(true);

						// May return at once if the map is not ready yet; the map callback then
						// makes the first request instead.
						GetData();
					}
				});

		setUpMapIfNeeded();

	}

	/**
	 * The map is fetched asynchronously and is only usable inside onMapReady, which stores it,
	 * turns off the location button and zoom controls, then tries the first fetch.
	 */
	private void setUpMapIfNeeded() {
		if (googleMap == null) {
			((MapFragment) getFragmentManager().findFragmentById(R.id.mapView))
					.getMapAsync(new OnMapReadyCallback() {
						@Override
						public void onMapReady(GoogleMap map) {

							googleMap = map;
							setUpMap();
							GetData();
						}
					});
		}
	}

	private void setUpMap() {

		googleMap.getUiSettings().setMyLocationButtonEnabled(false);
		googleMap.getUiSettings().setZoomControlsEnabled(false);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_left:
			finish();
			break;
		}
	}

	private void GetData() {
		// Both views must exist because the reply immediately drives the panorama and the map.
		if (googleMap == null || streetViewPanorama == null)
			return;
		WebService webService = new WebService(this, _GetTracking, false,
				"GetTracking");
		Map<String, Object> rawParams = new HashMap<String, Object>();
		rawParams.put("DeviceID", AppData.GetInstance(this).getSelectedDevice());
		rawParams.put("Model", 0);
		rawParams.put("TimeZones", AppData.GetInstance(this).getTimeZone());
		// Requests coordinates for Google maps; the rest of the parameters identify the selected
		// device, its time zone and the user's locale.
		rawParams.put("MapType", "Google");
		rawParams.put("Language", Locale.getDefault().toString());
		webService.addWebServiceListener(this);
		webService.SyncGet(rawParams);
	}

	public void onWebServiceReceive(String methodName, int flagId, String value) {
		switch (flagId) {
		case _GetTracking:
			try {
				JSONObject dataJsonObj = new JSONObject(value);

				int state = dataJsonObj.getInt("state");
				// Only state 0 is used; other states and JSON errors change nothing on screen.
				if (state == 0) {
					course = dataJsonObj.getString("course");
					// A dashed status keeps only its leading number, e.g. "2-5" gives 2; otherwise
					// status is read as a number.
					if (dataJsonObj.getString("status").indexOf("-") >= 0) {
						String s = dataJsonObj.getString("status");
						String[] c = s.split("-");
						intStatus = Integer.parseInt(c[0]);
					} else {
						intStatus = dataJsonObj.getInt("status");
					}
					location_device = new LatLng(dataJsonObj.getDouble("lat"),
							dataJsonObj.getDouble("lng"));

					// Olocation_device is null before the first accepted reply, so that reply is
					// always drawn; later ones only when latitude, longitude, course text or
					// status changed.
					if (Olocation_device == null
							|| Olocation_device.latitude != location_device.latitude
							|| Olocation_device.longitude != location_device.longitude
							|| !course.equals(Ocourse)
							|| intStatus != OintStatus) {
						refreshhandler.sendEmptyMessage(0);
						Olocation_device = location_device;
						Ocourse = course;
						OintStatus = intStatus;

					}

				}

			} catch (JSONException e) {
				e.printStackTrace();
			}
			break;
		}
	}

	/**
	 * Lays out a view that was never attached to a window, at its natural size (UNSPECIFIED
	 * imposes no limit), so that its drawing cache can be taken as a bitmap for a marker icon.
	 */
	public static Bitmap convertViewToBitmap(View view) {
		view.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
				MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
		view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
		view.buildDrawingCache();
		return view.getDrawingCache();
	}

	@Override
	protected void onPause() {
		super.onPause();
		// activity 暂停时同时暂停全景图绘制
		streetViewPanoramaFragment.onPause();
		// Ends the polling loop; an interrupt that arrives outside sleep still stops it, because
		// the next sleep throws.
		if (getThread != null)
			getThread.interrupt();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// activity 恢复时同时恢复全景图绘制
		streetViewPanoramaFragment.onResume();
		// Extra tick on top of the thread's immediate one, so from a fresh countdown of 15 the
		// first poll comes about 13 seconds after resuming, then every 15 seconds.
		mhandler.sendEmptyMessage(0);

		getThread = new Thread(
				new Runnable() {

					@Override
					public void run() {
						try {
							while (true) {
								mhandler.sendEmptyMessage(0);
								Thread.sleep(1000);
							}
						} catch (InterruptedException e1) {
							e1.printStackTrace();
						}
					}
				});
		// 开始线程
		getThread.start();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	/**
	 * Countdown in one-second ticks; it is not reset on resume, so polling continues from where it
	 * stopped.
	 */
	private int cutdowntime = 15, cutdown = 15;
	/**
	 * Runs on the main thread and calls GetData whenever the countdown reaches zero, then restores
	 * it to cutdowntime.
	 */
	private Handler mhandler = new Handler() {
		public void handleMessage(Message msg) {
			try {
				super.handleMessage(msg);
				cutdown--;
				if (cutdown <= 0) {
					GetData();
					cutdown = cutdowntime;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	};

	private Handler refreshhandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (streetViewPanorama != null)
				streetViewPanorama.setPosition(location_device);
			float heading = 0;
			// course must be a whole-number string of degrees; it snaps to one of eight 45-degree
			// headings, e.g. 100 gives 90, 200 gives 180 and 340 gives 0.
			int c = Integer.parseInt(course);
			if ((c >= 0 && c <= 22.5) || c > 337.5) {
				heading = 0;
			} else if (c > 22.5 && c <= 67.5) {
				heading = 45;
			} else if (c > 67.5 && c <= 112.5) {
				heading = 90;
			} else if (c > 112.5 && c <= 157.5) {
				heading = 135;
			} else if (c > 157.5 && c <= 202.5) {
				heading = 180;
			} else if (c > 202.5 && c <= 247.5) {
				heading = 225;
			} else if (c > 247.5 && c <= 292.5) {
				heading = 270;
			} else {
				heading = 315;
			}

			if (streetViewPanorama != null) {
				StreetViewPanoramaCamera.Builder builder = new StreetViewPanoramaCamera.Builder()
						// Keep current zoom level
						.zoom(streetViewPanorama.getPanoramaCamera().zoom)
						// Point the camera along the device's course
						.bearing(heading)
						// Set the tilt
						.tilt(0);
				StreetViewPanoramaCamera camera = builder.build();
				// Turns the Street View camera toward the course over 500 ms, keeping the user's
				// zoom and levelling the tilt.
				streetViewPanorama.animateTo(camera, 500);
			}

			// Clearing first keeps exactly one device marker on the map after each refresh.
			googleMap.clear();

			Drawable drawable = getResources().getDrawable(
					CaseData.returnIconInt(icon, Integer.parseInt(course),
							intStatus));

			// Inflated without a parent each time, so convertViewToBitmap has to measure and lay
			// it out before it can be drawn.
			View customMarkerView = getLayoutInflater()
					.inflate(R.layout.fmapview_google_marker, null);
			TextView mTV = (TextView) customMarkerView
					.findViewById(R.id.textView_map_item);
			ImageView mIV = (ImageView) customMarkerView
					.findViewById(R.id.imageView_map_item);
			mIV.setImageDrawable(drawable);
			mTV.setText(AppData.GetInstance(PanoViewG.this)
					.getSelectedDeviceName());

			MarkerOptions m = new MarkerOptions();
			m.position(location_device);
			m.icon(BitmapDescriptorFactory.fromBitmap(convertViewToBitmap(customMarkerView)));
			// A flat marker lies on the map surface, so it rotates and tilts with the map.
			m.flat(true);

			mGoogleMarker = googleMap.addMarker(m);

			// Flies the map camera over one second to the device at zoom 18, tilted 30 degrees,
			// facing north.
			googleMap.animateCamera(CameraUpdateFactory
					.newCameraPosition(new CameraPosition(location_device, 18f,
							30, 0)), 1000, null);
		}
	};

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back finishes the screen directly; other keys use the default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK
				&& event.getAction() == KeyEvent.ACTION_DOWN) {
			finish();
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}
}
