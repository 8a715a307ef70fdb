package com.fw.gps.aikashenghuogoogle;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.fw.gps.aikashenghuogoogle.util.AppData;
import com.fw.gps.aikashenghuogoogle.util.Application;
import com.fw.map.FMapView;

import org.json.JSONArray;
import org.json.JSONObject;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import standin.StandInServer;

/** Runs each test against a fresh stand-in server that AppData points the app at. */
@RunWith(RobolectricTestRunner.class)
public abstract class ServerTestCase {

	protected StandInServer server;

	@Before
	public void startServer() throws Exception {
		server = new StandInServer();
		// start returns host:port, the value WebService builds every request URL from.
		AppData.GetInstance(RuntimeEnvironment.getApplication()).setServer(server.start());
		// a new install's map, Baidu, whatever an earlier test switched to
		FMapView.setYWMapType(1, 1);
	}

	private final List<ActivityController<?>> opened = new ArrayList<ActivityController<?>>();

	/** Opens a screen that polls while it is shown; it is paused after the test, which stops that. */
	protected <T extends Activity> T open(Class<T> screen) {
		ActivityController<T> controller = Robolectric.buildActivity(screen).setup();
		// Kept so stopServer can pause it. Screens built directly are not in this list.
		opened.add(controller);
		return controller.get();
	}

	@After
	public void stopServer() {
		// Paused before the server stops, so polling ends before requests start failing.
		for (ActivityController<?> controller : opened) {
			controller.pause();
		}
		server.stop();
	}

	/** Sets the values that an account login of user 1 sets, with device 101 selected. */
	protected void loginAccount() throws Exception {
		loginAccount(101);
	}

	/** Sets the values that an account login of user 1 sets, with the given device of its list selected. */
	protected void loginAccount(int device) throws Exception {
		AppData appData = AppData.GetInstance(RuntimeEnvironment.getApplication());
		appData.setLoginType(0);
		appData.setUserId(1);
		appData.setOUserId(1);
		appData.setUserPass("123456");
		appData.setTimeZone("8");
		appData.setPush(true);
		Map<String, String> params = new HashMap<String, String>();
		params.put("ID", "1");
		params.put("IsAll", "true");
		JSONArray devices = new JSONObject(server.call("GetDeviceList", params)).getJSONArray("arr");
		// The second argument can be null because SetDeviceListArray keeps only the array.
		Application.SetDeviceListArray(devices, null);
		// If no entry has this id, no device is selected, without any error.
		for (int i = 0; i < devices.length(); i++) {
			if (devices.getJSONObject(i).getInt("id") == device) {
				appData.selectDevice(devices.getJSONObject(i));
			}
		}
		// Static lists, cleared so entries from an earlier test do not carry over.
		Application.UserList.clear();
		Application.UserMap.clear();
	}

	/** The next screen an activity started, passing over the permission requests; null if none. */
	public static Intent nextScreen(Activity activity) {
		Intent intent;
		// Intents without a component are the permission requests, skipped over here.
		do {
			intent = shadowOf(activity).getNextStartedActivity();
		} while (intent != null && intent.getComponent() == null);
		return intent;
	}

	/** Runs the UI thread's messages until the condition holds, for twenty seconds at most. */
	public static void await(BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 20000;
		while (!condition.getAsBoolean()) {
			// Fails the test instead of hanging when the condition never holds.
			assertTrue("timed out", System.currentTimeMillis() < end);
			// Runs posted main-thread work such as WebService replies. The sleep gives the network
			// threads time to answer.
			shadowOf(Looper.getMainLooper()).idle();
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
		}
	}
}
