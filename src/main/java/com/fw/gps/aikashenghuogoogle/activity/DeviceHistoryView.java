package com.fw.gps.aikashenghuogoogle.activity;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.Window;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.SeekBar;

import com.fw.gps.aikashenghuogoogle.R;
import com.fw.gps.aikashenghuogoogle.util.AppData;
import com.fw.gps.aikashenghuogoogle.util.CaseData;
import com.fw.map.FLatLon;
import com.fw.map.FMapView;
import com.fw.map.FMarker;
import com.fw.map.FPolygon;
import com.fw.map.IFMapView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Plays back the track that DeviceHistory or TravelReport left in AppData.Histroy (the raw
 * GetDevicesHistory reply): the line with start and end markers, and a marker with a pop (time and
 * speed) that steps from the first point to the last. The position bar moves it by hand; the speed
 * bar sets the pace of play.
 */
public class DeviceHistoryView extends Activity {
	private FMapView mapView;
	private CheckBox checkBox_play;
	private SeekBar seekBar_play, seekBar_Speed;
	private JSONArray track;
	private List<FLatLon> points = new ArrayList<FLatLon>();
	private FMarker marker = new FMarker();
	private Handler handler = new Handler();
	/** One step of play: the next point, or the end of play at the last point. */
	private Runnable step = new Runnable() {
		public void run() {
			// Progress is a point index, from 0 to the last point.
			if (seekBar_play.getProgress() < seekBar_play.getMax()) {
				seekBar_play.setProgress(seekBar_play.getProgress() + 1);
				handler.postDelayed(this, delay());
			} else {
				checkBox_play.setChecked(false);
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.devicehistoryview);
		findViewById(R.id.button_back).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});
		checkBox_play = (CheckBox) findViewById(R.id.checkBox_play);
		seekBar_play = (SeekBar) findViewById(R.id.seekBar_play);
		seekBar_Speed = (SeekBar) findViewById(R.id.seekBar_Speed);
		try {
			// Each entry of "devices" needs lat, lng, course, speed and time; lat and lng are read
			// here, the rest in showPoint.
			track = new JSONObject(AppData.GetInstance(this).Histroy).getJSONArray("devices");
			for (int i = 0; i < track.length(); i++) {
				points.add(FMapView.getYWLatLon(track.getJSONObject(i).getDouble("lat"),
						track.getJSONObject(i).getDouble("lng")));
			}
		} catch (JSONException e) {
			e.printStackTrace();
			// A reply that cannot be read closes the screen before any map is built.
			finish();
			return;
		}

		mapView = FMapView.newInstance();
		mapView.setOnFMapLoadedListener(new IFMapView.OnFMapLoadedListener() {
			public void OnFMapLoaded() {
				mapView.showAll(points);
			}
		});
		getFragmentManager().beginTransaction().add(R.id.relativeLayout_map, mapView).commit();
		FPolygon line = new FPolygon();
		line.setPoints(points);
		line.setColor(0xFF2A6FB0);
		line.setWitdh(6);
		mapView.setPolygon(line);
		FMarker start = new FMarker();
		start.setPostion(points.get(0));
		start.setDrawable(R.drawable.start_point);
		mapView.setMarker(start);
		FMarker end = new FMarker();
		end.setPostion(points.get(points.size() - 1));
		end.setDrawable(R.drawable.end_point);
		mapView.setMarker(end);

		// The bar's maximum is the last index, so each step of progress is one point.
		seekBar_play.setMax(points.size() - 1);
		seekBar_play.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				// Both the play steps and the user's drags arrive here, so the marker always
				// follows the bar.
				showPoint(progress);
			}

			public void onStartTrackingTouch(SeekBar seekBar) {
			}

			public void onStopTrackingTouch(SeekBar seekBar) {
			}
		});
		checkBox_play.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				// Removing first keeps repeated toggles from queueing a second step.
				handler.removeCallbacks(step);
				if (isChecked) {
					// Play from the end starts again at the first point.
					if (seekBar_play.getProgress() == seekBar_play.getMax())
						seekBar_play.setProgress(0);
					handler.postDelayed(step, delay());
				}
			}
		});
		showPoint(0);
		mapView.showPop(marker);
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Unchecking removes the pending step, so play does not run while the screen is away.
		checkBox_play.setChecked(false);
	}

	/** From 2 s a step at the slowest speed to 0.2 s at the fastest. */
	private long delay() {
		// Read again before each step, so a new speed applies from the next point. With a maximum
		// of 9: progress 0 gives 10 × 200 = 2000 ms, progress 9 gives 200 ms.
		return (seekBar_Speed.getMax() + 1 - seekBar_Speed.getProgress()) * 200;
	}

	/** Moves the play marker and its pop to point i. */
	private void showPoint(int i) {
		try {
			JSONObject point = track.getJSONObject(i);
			marker.setPostion(points.get(i));
			marker.setDrawable(CaseData.returnIconInt(AppData.GetInstance(this).getSelectedDeviceICON(),
					Integer.parseInt(point.getString("course")),
					point.getInt("speed") > 0 ? 1 : 2));
			marker.setPopText(point.getString("time") + "\n" + getString(R.string.speed) + ": "
					+ DeviceTracking.speed(this, point.getString("speed")));
			mapView.setMarker(marker);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
}
