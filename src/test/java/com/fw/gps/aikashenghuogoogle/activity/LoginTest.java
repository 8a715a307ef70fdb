/*
 * Logs in through the Login form, by account or by plate, and follows the result into AppData, the
 * device list and the Home title. login fills the fields and presses the button. homeTitle checks
 * that Main was started, then opens Home and waits until its title holds more than the device
 * name. The tests wait for Login to finish before they read AppData.
 */
package com.fw.gps.aikashenghuogoogle.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import com.fw.gps.aikashenghuogoogle.R;
import com.fw.gps.aikashenghuogoogle.ServerTestCase;
import com.fw.gps.aikashenghuogoogle.util.AppData;
import com.fw.gps.aikashenghuogoogle.util.Application;

import org.json.JSONArray;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

public class LoginTest extends ServerTestCase {

	private final AppData appData = AppData.GetInstance(RuntimeEnvironment.getApplication());

	private Login login(boolean plate, String name, String password) {
		Login login = Robolectric.buildActivity(Login.class).setup().get();
		// The plate option is chosen before the fields are filled and the button is pressed.
		if (plate) {
			login.findViewById(R.id.login_layout_plate).performClick();
		}
		((EditText) login.findViewById(R.id.editText_UserName)).setText(name);
		((EditText) login.findViewById(R.id.editText_Password)).setText(password);
		login.findViewById(R.id.button_login).performClick();
		return login;
	}

	/** Login opens Main, whose first tab is Home: the title Home shows once the status has come. */
	private String homeTitle(Login login) {
		assertEquals(Main.class.getName(), nextScreen(login).getComponent().getClassName());
		Home home = open(Home.class);
		TextView title = home.findViewById(R.id.textView_Title);
		// Home shows the bare device name until the status comes, so the title is awaited until it
		// differs from that name.
		await(() -> !title.getText().toString().equals(appData.getSelectedDeviceName()));
		return title.getText().toString();
	}

	@Test
	public void theSplashOpensLogin() {
		Loading loading = Robolectric.buildActivity(Loading.class).setup().get();
		// Advances the main looper one second, which Loading needs before it starts Login.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertEquals(Login.class.getName(), nextScreen(loading).getComponent().getClassName());
	}

	@Test
	public void anAccountLoginReachesHomeForItsFirstDevice() {
		Login login = login(false, "demo", "123456");
		await(() -> login.isFinishing());
		// Account login stores type 0 and user id 1, loads the account's three devices and selects
		// the first, 101.
		assertEquals(0, appData.getLoginType());
		assertEquals(1, appData.getUserId());
		assertEquals(3, Application.GetDeviceListArray().length());
		assertEquals(101, appData.getSelectedDevice());
		assertEquals("Car 1 " + login.getString(R.string.movement) + " 60", homeTitle(login));
	}

	@Test
	public void aPlateLoginReachesHomeForThatDevice() throws Exception {
		Login login = login(true, "B-201", "123456");
		await(() -> login.isFinishing());
		// Plate login stores type 1, no user id (0), and the model of device 201.
		assertEquals(1, appData.getLoginType());
		assertEquals(0, appData.getUserId());
		assertEquals(83, appData.getSelectedDeviceModel());
		assertEquals("Van 1 " + login.getString(R.string.stationary) + " ", homeTitle(login));
		// DeviceList holds that device alone, and its refresh asks for it
		assertEquals(1, Application.GetDeviceListArray().length());
		assertEquals(201, Application.GetDeviceListArray().getJSONObject(0).getInt("id"));
		// Emptying the list first makes the await below show that the refresh filled it again, not
		// the login.
		Application.SetDeviceListArray(new JSONArray(), null);
		open(DeviceList.class).findViewById(R.id.btn_refresh).performClick();
		await(() -> Application.GetDeviceListArray().length() == 1);
	}

	@Test
	public void aWrongPasswordIsRefused() {
		Login login = login(false, "demo", "654321");
		// A refused login shows a toast and starts no screen.
		await(() -> ShadowToast.getLatestToast() != null);
		assertEquals(login.getString(R.string.username_or_password_error), ShadowToast.getTextOfLatestToast());
		assertNull(nextScreen(login));
	}
}
