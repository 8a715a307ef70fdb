/*
 * Drives the Alert service against the test server. startAlert builds and starts it, then waits
 * until its first reply has been handled. After that, the tests add alarms to the server's
 * "alarms" list and move the main looper's clock so Alert's later work runs. The first test checks
 * that only an alarm added after start is notified, with the device name as title, the time eight
 * hours later plus the text as body, and a vibration. The second checks that the filter chosen in
 * AlarmSet holds back the matching alarm type and is the FilterWarn that GetDeviceStatus receives.
 */
package com.fw.gps.aikashenghuogoogle.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Looper;
import android.os.Vibrator;

import com.fw.gps.aikashenghuogoogle.R;
import com.fw.gps.aikashenghuogoogle.ServerTestCase;
import com.fw.gps.aikashenghuogoogle.activity.AlarmSet;
import com.fw.gps.aikashenghuogoogle.util.AppData;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNotificationManager;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.HashMap;
import java.util.Map;

public class AlertTest extends ServerTestCase {

	private final Context app = RuntimeEnvironment.getApplication();
	private ShadowNotificationManager notifications;

	@Before
	public void login() throws Exception {
		loginAccount();
		// Kept as a shadow so the tests can look up posted notifications by tag and id.
		notifications = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE));
	}

	/** Starts Alert as Home does and waits for its first reply, whose alarms are old ones. */
	private Alert startAlert() throws Exception {
		Alert alert = Robolectric.buildService(Alert.class).create().startCommand(0, 1).get();
		// known is private, so it is read by reflection; a non-null value is taken as the sign
		// that the first reply, whose alarms count as old, has been handled.
		Field known = Alert.class.getDeclaredField("known");
		known.setAccessible(true);
		await(() -> {
			try {
				return known.get(alert) != null;
			} catch (IllegalAccessException e) {
				throw new RuntimeException(e);
			}
		});
		return alert;
	}

	/**
	 * Appends an alarm row under the next free id; every alarm gets the same fixed time, which the
	 * first test expects shown eight hours later.
	 */
	private void addAlarm(int deviceId, int type, String text) throws Exception {
		server.list("alarms").put(new JSONObject().put("id", server.nextId("alarms")).put("deviceID", deviceId)
				.put("type", type).put("text", text).put("time", "2024-05-02 00:00:00").put("address", ""));
	}

	@Test
	public void alertNotifiesANewAlarmAndNotAnOldOne() throws Exception {
		Alert alert = startAlert();
		// Alert must have posted a foreground notification as soon as it started.
		assertNotNull(shadowOf(alert).getLastForegroundNotification());
		// An alarm the first reply returned, expected under id 4 if it were ever shown, must not
		// be notified.
		assertNull(notifications.getNotification("alarm", 4));

		addAlarm(201, 1, "Displacement alarm");
		// Moves the main looper's clock ten seconds ahead so delayed work Alert posted within that
		// span runs; await then waits for the notification it leads to.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
		await(() -> notifications.getNotification("alarm", 5) != null);
		Notification notification = notifications.getNotification("alarm", 5);
		assertEquals("Van 1", notification.extras.getString(Notification.EXTRA_TITLE));
		assertEquals("2024-05-02 08:00:00 Displacement alarm", notification.extras.getString(Notification.EXTRA_TEXT));
		assertTrue(shadowOf((Vibrator) app.getSystemService(Context.VIBRATOR_SERVICE)).isVibrating());
		assertNull(notifications.getNotification("alarm", 4));
	}

	@Test
	public void alarmSetsChoiceIsTheFilterWarnThatAlertSends() throws Exception {
		AlarmSet alarmSet = Robolectric.buildActivity(AlarmSet.class).setup().get();
		alarmSet.findViewById(R.id.checkBox_alarmSpeeding).performClick();
		alarmSet.findViewById(R.id.checkBox_alarmVibration).performClick();
		alarmSet.findViewById(R.id.checkBox_alarmAlert).performClick();
		// After the three clicks the stored filter is empty; one more click on speeding makes it
		// "3", the type code the speeding alarm below uses.
		assertEquals("", AppData.GetInstance(app).getAlarmSet());
		alarmSet.findViewById(R.id.checkBox_alarmSpeeding).performClick();
		assertEquals("3", AppData.GetInstance(app).getAlarmSet());

		startAlert();
		addAlarm(101, 4, "Vibration alarm");
		addAlarm(101, 3, "Speeding alarm: 99 km/h");
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
		await(() -> notifications.getNotification("alarm", 5) != null);
		// The vibration alarm, added first, is notified as 5; the speeding alarm, which would be
		// 6, is held back by the "3" filter.
		assertNull(notifications.getNotification("alarm", 6));

		// Home sends the same FilterWarn in GetDeviceStatus; its banner is tested when Home lands.
		Map<String, String> status = new HashMap<String, String>();
		status.put("DeviceID", "101");
		status.put("TimeZones", "8");
		status.put("FilterWarn", AppData.GetInstance(app).getAlarmSet());
		// With FilterWarn "3" the server's warnTxt is the vibration alarm's text, not that of the
		// speeding alarm added after it.
		assertEquals("Vibration alarm", new JSONObject(server.call("GetDeviceStatus", status)).getString("warnTxt"));
	}
}
