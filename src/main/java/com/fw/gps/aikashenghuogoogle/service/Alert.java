/*
 * Runs as a foreground service with an ongoing notification and polls GetWarnList every 10 seconds
 * on the main thread. Each reply is compared with the id set of the previous accepted reply, and
 * each new alarm id gets its own notification, sound and vibration per AppData. The first reply
 * only seeds that set. onStartCommand restarts the loop and onDestroy stops it.
 */
package com.fw.gps.aikashenghuogoogle.service;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Intent;
import android.content.pm.ServiceInfo;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Vibrator;

import com.fw.gps.aikashenghuogoogle.R;
import com.fw.gps.aikashenghuogoogle.util.AppData;
import com.fw.gps.aikashenghuogoogle.util.WebService;
import com.fw.gps.aikashenghuogoogle.util.WebService.WebServiceListener;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

/**
 * Started by Home when push is off: every 10 seconds it asks GetWarnList for the alarms that
 * the AlarmSet filter (FilterWarn) lets through, and notifies each one that was not in the
 * previous reply, with the sound and vibration that AlarmSet chose. Home and Setting stop it.
 */
public class Alert extends Service implements WebServiceListener {

	/**
	 * Channel used by the ongoing notification and by the alarm notifications on Android O and
	 * later.
	 */
	private static final String CHANNEL = "alert";
	private static final int ONGOING_ID = 1;

	/**
	 * Bound to the main looper, so poll and its rescheduling run on the main thread.
	 */
	private final Handler handler = new Handler(Looper.getMainLooper());
	/** The alarm ids of the last reply; null until the first, whose alarms are old ones. */
	private Set<Integer> known;

	/**
	 * Sends one request and schedules itself again, which makes the loop.
	 */
	private final Runnable poll = new Runnable() {
		@Override
		public void run() {
			AppData appData = AppData.GetInstance(Alert.this);
			WebService web = new WebService(Alert.this, 0, false, false, "GetWarnList");
			HashMap<String, Object> params = new HashMap<String, Object>();
			// An account login is polled by user id and a device login by the selected device;
			// TypeID tells the server which.
			if (appData.getLoginType() == 0) {
				params.put("ID", appData.getUserId());
			} else {
				params.put("ID", appData.getSelectedDevice());
			}
			params.put("TypeID", appData.getLoginType());
			params.put("FilterWarn", appData.getAlarmSet());
			params.put("TimeZones", appData.getTimeZone());
			web.addWebServiceListener(Alert.this);
			web.SyncGet(params);
			// Rescheduled right after sending, whatever the reply, so polls are 10 seconds apart
			// from send to send.
			handler.postDelayed(this, 10 * 1000);
		}
	};

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			NotificationChannel channel = new NotificationChannel(CHANNEL, getString(R.string.alarmAlert),
					NotificationManager.IMPORTANCE_DEFAULT);
			// Sound and vibration are Alert's own, as AlarmSet chose.
			channel.setSound(null, null);
			channel.enableVibration(false);
			((NotificationManager) getSystemService(NOTIFICATION_SERVICE)).createNotificationChannel(channel);
		}
		// startForeground needs this notification; it stays while the service runs.
		Notification ongoing = builder().setContentTitle(getString(R.string.alarmAlert)).build();
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
			// From Android Q the foreground service type is passed with the notification.
			startForeground(ONGOING_ID, ongoing, ServiceInfo.FOREGROUND_SERVICE_TYPE_DATA_SYNC);
		} else {
			startForeground(ONGOING_ID, ongoing);
		}
		// Removing the pending poll first keeps a repeated start from running two loops.
		handler.removeCallbacks(poll);
		handler.post(poll);
		// START_STICKY lets the system recreate the service after killing it.
		return START_STICKY;
	}

	@Override
	public void onDestroy() {
		handler.removeCallbacks(poll);
		super.onDestroy();
	}

	@Override
	public void onWebServiceReceive(String method, int flagId, String result) {
		// A network error leaves known as it was, so the next reply is compared with the last good
		// one.
		if (result.equals(WebService.INTERNET_ERROR)) {
			return;
		}
		try {
			JSONObject json = new JSONObject(result);
			Set<Integer> ids = new HashSet<Integer>();
			JSONArray arr = json.optJSONArray("arr");
			// A missing arr counts as an empty list.
			for (int i = 0; arr != null && i < arr.length(); i++) {
				JSONObject alarm = arr.getJSONObject(i);
				ids.add(alarm.getInt("id"));
				// While known is null no alarm is notified. With known {5,7} and a reply of {7,9},
				// only 9 is notified.
				if (known != null && !known.contains(alarm.getInt("id"))) {
					notify(alarm);
				}
			}
			// Only states 0 and 2002 replace known; on a JSONException part-way through the loop
			// it also stays as before.
			if (json.getInt("state") == 0 || json.getInt("state") == 2002) {
				known = ids;
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * The notification is tagged "alarm" with the alarm id, so a second one with the same id
	 * replaces the first.
	 */
	private void notify(JSONObject alarm) throws JSONException {
		Notification notification = builder().setContentTitle(alarm.getString("name"))
				.setContentText(alarm.getString("warnTime") + " " + alarm.getString("warnTxt"))
				.setAutoCancel(true).build();
		((NotificationManager) getSystemService(NOTIFICATION_SERVICE)).notify("alarm", alarm.getInt("id"), notification);
		if (AppData.GetInstance(this).isAlertSound()) {
			// create returns null when the sound cannot be prepared, and then no sound plays.
			MediaPlayer player = MediaPlayer.create(this, R.raw.alarm);
			if (player != null) {
				player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
					@Override
					public void onCompletion(MediaPlayer mp) {
						// Each alarm gets its own player, released when its sound ends.
						mp.release();
					}
				});
				player.start();
			}
		}
		if (AppData.GetInstance(this).isAlertVibration()) {
			((Vibrator) getSystemService(VIBRATOR_SERVICE)).vibrate(1000);
		}
	}

	/**
	 * On O and later the builder is tied to CHANNEL; before that there are no channels.
	 */
	private Notification.Builder builder() {
		Notification.Builder builder = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
				? new Notification.Builder(this, CHANNEL) : new Notification.Builder(this);
		return builder.setSmallIcon(R.drawable.msg_noti_ic);
	}

	@Override
	public IBinder onBind(Intent intent) {
		// Binding is not supported; the service only runs when started.
		return null;
	}
}
