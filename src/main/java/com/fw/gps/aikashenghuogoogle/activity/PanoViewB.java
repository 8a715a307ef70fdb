/*
 * Shows a tracked device's latest position as a Baidu street-level panorama and as a marker on a
 * small Baidu map. GetData asks the GetTracking web service about the selected device.
 * onWebServiceReceive parses the reply and posts to refreshhandler only when the position, course
 * or status differs from what was last shown; refreshhandler then moves the panorama, turns it
 * toward the course and redraws the marker. A thread started in onResume ticks mhandler once a
 * second, and every 15 ticks it calls GetData again; onPause interrupts that thread so polling
 * stops while the screen is hidden.
 */
package com.fw.gps.aikashenghuogoogle.activity;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.baidu.lbsapi.panoramaview.PanoramaView;
import com.baidu.lbsapi.panoramaview.PanoramaView.ImageDefinition;
import com.baidu.lbsapi.panoramaview.PanoramaViewListener;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.MapViewLayoutParams;
import com.baidu.mapapi.model.LatLng;
import com.fw.gps.aikashenghuogoogle.R;
import com.fw.gps.aikashenghuogoogle.util.AppData;
import com.fw.gps.aikashenghuogoogle.util.CaseData;
import com.fw.gps.aikashenghuogoogle.util.WebService;
import com.fw.gps.aikashenghuogoogle.util.WebService.WebServiceListener;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class PanoViewB extends Activity implements OnClickListener,
		WebServiceListener {
	private PanoramaView mPanoView;
	private Activity mContext;
	private TextView tv_no_panorama;

	/**
	 * Latest fix parsed from the service; refreshhandler reads this field together with course and
	 * intStatus.
	 */
	private LatLng location_device;
	private MapView mMapView;
	private BaiduMap mBaiduMap;
	private String course;
	private int intStatus;
	private ImageView mMark;
	private int DeviceID;
	/**
	 * Values from the last reply that was drawn, compared against each new reply so that unchanged
	 * positions do not redraw the panorama or the map.
	 */
	private LatLng Olocation_device;
	private String Ocourse;
	private int OintStatus;
	private int icon;

	/**
	 * Flag id handed to WebService and matched again in onWebServiceReceive to recognise the
	 * tracking reply.
	 */
	final int _GetTracking = 0;

	/**
	 * Polling thread for the current resume; a new one is created on each onResume and interrupted
	 * in onPause.
	 */
	private Thread getThread = null;
	/**
	 * Runs on the main thread. A panorama load error (what 0) shows the "no panorama" text, and a
	 * panorama that loads (what 1) hides it again.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			try {
				super.handleMessage(msg);
				tv_no_panorama.setVisibility(msg.what == 1 ? View.GONE : View.VISIBLE);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.pano_viewb);
		mContext = this;
		// Icon set of the selected device, later combined with course and status to pick the
		// marker drawable.
		icon = AppData.GetInstance(this).getSelectedDeviceICON();

		findViewById(R.id.btn_left).setOnClickListener(this);

		tv_no_panorama = (TextView) findViewById(R.id.tv_no_panorama);

		mPanoView = (PanoramaView) findViewById(R.id.panorama);
		mPanoView.setShowTopoLink(true);
		mPanoView.setPanoramaImageLevel(ImageDefinition.ImageDefinitionMiddle);
		// 设置全景图监听器
		mPanoView.setPanoramaViewListener(new PanoramaViewListener() {
			@Override
			public void onLoadPanoramaBegin() {

			}

			@Override
			public void onLoadPanoramaEnd(String json) {
				mHandler.sendEmptyMessage(1);
			}

			@Override
			public void onLoadPanoramaError(String error) {
				Message msg = new Message();
				mHandler.sendMessage(msg);
			}

			@Override
			public void onDescriptionLoadEnd(String json) {

			}

			@Override
			public void onMessage(String message, int type) {
			}

			@Override
			public void onCustomMarkerClick(String key) {
			}

			@Override
			public void onMoveStart() {

			}

			@Override
			public void onMoveEnd() {

			}

		});

		mMapView = (MapView) findViewById(R.id.bmapsView);
		mBaiduMap = mMapView.getMap();

		mMapView.showScaleControl(false);
		mMapView.showZoomControls(false);

		// First fetch; the timer only starts in onResume, so without this call the screen would
		// stay empty until the first countdown ran out.
		GetData();

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_left:
			finish();
			break;
		}
	}

	/**
	 * Builds a GetTracking request for the device currently selected in AppData, asking for Baidu
	 * coordinates in the user's time zone and locale; the reply arrives in onWebServiceReceive
	 * under flag _GetTracking.
	 */
	private void GetData() {

		WebService webService = new WebService(this, _GetTracking, false,
				"GetTracking");
		Map<String, Object> rawParams = new HashMap<String, Object>();
		rawParams.put("DeviceID", AppData.GetInstance(this).getSelectedDevice());
		rawParams.put("Model", 0);
		rawParams.put("TimeZones", AppData.GetInstance(this).getTimeZone());
		rawParams.put("MapType", "Baidu");
		rawParams.put("Language", Locale.getDefault().toString());
		webService.addWebServiceListener(this);
		webService.SyncGet(rawParams);
	}

	/**
	 * Only a reply whose state is 0 is used; other states and JSON errors leave the screen as it
	 * is.
	 */
	public void onWebServiceReceive(String methodName, int flagId, String value) {
		switch (flagId) {
		case _GetTracking:
			try {
				JSONObject dataJsonObj = new JSONObject(value);

				int state = dataJsonObj.getInt("state");
				if (state == 0) {
					course = dataJsonObj.getString("course");
					// Status may come as a dashed string, in which case only the part before the
					// first dash is kept, e.g. "2-5" gives 2; otherwise it is read as a number.
					if (dataJsonObj.getString("status").indexOf("-") >= 0) {
						String s = dataJsonObj.getString("status");
						String[] c = s.split("-");
						intStatus = Integer.parseInt(c[0]);
					} else {
						intStatus = dataJsonObj.getInt("status");
					}
					location_device = new LatLng(dataJsonObj.getDouble("lat"),
							dataJsonObj.getDouble("lng"));

					// The first reply always redraws because Olocation_device starts as null;
					// after that, any change in latitude, longitude, course text or status
					// triggers a redraw.
					if (Olocation_device == null
							|| Olocation_device.latitude != location_device.latitude
							|| Olocation_device.longitude != location_device.longitude
							|| !course.equals(Ocourse)
							|| intStatus != OintStatus) {
						// The redraw is posted to a Handler created with the activity, so the view
						// updates run on the main thread; it reads the current fields, not the
						// O-copies set just after.
						refreshhandler.sendEmptyMessage(0);
						Olocation_device = location_device;
						Ocourse = course;
						OintStatus = intStatus;

					}
					mPanoView.setVisibility(View.VISIBLE);

				}

			} catch (JSONException e) {
				e.printStackTrace();
			}
			break;
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		// activity 暂停时同时暂停全景图绘制
		mPanoView.onPause();
		// Interrupting ends the loop whether the thread is asleep or about to sleep, because sleep
		// throws at once when the interrupt flag is already set.
		if (getThread != null)
			getThread.interrupt();

		if (mMapView != null) {
			mMapView.onPause();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// activity 恢复时同时恢复全景图绘制
		mPanoView.onResume();
		if (mMapView != null) {
			mMapView.onResume();
		}
		// Extra tick so that, together with the thread's first immediate tick, the countdown from
		// a fresh 15 drops twice at once; the first poll then comes about 13 seconds after
		// resuming and every 15 seconds after that.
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
		// 退出时销毁mPanoView
		mPanoView.destroy();
		if (mMapView != null) {
			mMapView.onDestroy();
		}
		super.onDestroy();
	}

	/**
	 * Countdown in one-second ticks; cutdown persists across pause and resume, so a resumed screen
	 * continues from where it stopped.
	 */
	private int cutdowntime = 15, cutdown = 15;
	/**
	 * Runs on the main thread and calls GetData each time the countdown reaches zero, then resets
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
			// The Baidu panorama takes longitude first, then latitude.
			mPanoView.setPanorama(location_device.longitude,
					location_device.latitude);
			float heading = 0;
			// course must be a whole-number string in degrees; it is snapped to the nearest of
			// eight 45-degree headings, e.g. 100 gives 90, 340 gives 0 and 23 gives 45.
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
			mPanoView.setPanoramaHeading(heading);

			Drawable drawable = getResources().getDrawable(
					CaseData.returnIconInt(icon, Integer.parseInt(course),
							intStatus));

			// mapMode anchors the marker view to a geographic position, so it moves with the map
			// instead of staying at a screen point.
			final MapViewLayoutParams.Builder paramsBuilder = new MapViewLayoutParams.Builder();
			paramsBuilder.position(location_device);
			paramsBuilder.align(4, 32);
			paramsBuilder.layoutMode(MapViewLayoutParams.ELayoutMode.mapMode);

			// The ImageView is added to the map only once; later refreshes swap its drawable and
			// move it with updateViewLayout, so markers never pile up.
			if (mMark == null) {
				mMark = new ImageView(PanoViewB.this);
				mMark.setImageDrawable(drawable);
				mMapView.addView(mMark, paramsBuilder.build());
			} else {
				mMark.setImageDrawable(drawable);
				mMapView.updateViewLayout(mMark, paramsBuilder.build());
			}
			// Recentres the map on the device at zoom level 18 without animation.
			MapStatus.Builder builder = new MapStatus.Builder();
			builder.target(location_device).zoom(18f);
			mBaiduMap.setMapStatus(MapStatusUpdateFactory.newMapStatus(builder
					.build()));
			mPanoView.setVisibility(View.VISIBLE);
		}
	};

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back finishes the screen directly; other keys keep default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK
				&& event.getAction() == KeyEvent.ACTION_DOWN) {
			finish();
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}
}
