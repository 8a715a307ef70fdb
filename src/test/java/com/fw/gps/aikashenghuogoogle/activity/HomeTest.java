/*
 * Drives the Home screen after an account login, reading its grid cells by their visible text to
 * check which cells each selected device gets, where a cell click leads, the alarm banner and
 * logout. items walks both grid pages through collect, so the tests look cells up by string
 * resource text rather than by id. Each test sets its AppData selections before it calls open, so
 * the new Home is built with them.
 */
package com.fw.gps.aikashenghuogoogle.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.fw.gps.aikashenghuogoogle.R;
import com.fw.gps.aikashenghuogoogle.ServerTestCase;
import com.fw.gps.aikashenghuogoogle.util.AppData;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.HashMap;
import java.util.Map;

public class HomeTest extends ServerTestCase {

	/**
	 * The AppData instance the screens read; the tests change the selected device, login type,
	 * model and alarm set through it.
	 */
	private final AppData appData = AppData.GetInstance(RuntimeEnvironment.getApplication());

	@Before
	public void login() throws Exception {
		// Runs before every test, so each Home opens with a logged-in account.
		loginAccount();
	}

	/** Home's grid cells, both pages, by title. */
	private static Map<String, View> items(Home home) {
		// Keyed by text, so a later cell with the same title replaces an earlier one.
		Map<String, View> cells = new HashMap<String, View>();
		for (ViewGroup page : new ViewGroup[] { home.left, home.right }) {
			collect(page, cells);
		}
		return cells;
	}

	private static void collect(View view, Map<String, View> cells) {
		// The exact class check skips TextView subclasses such as Button and EditText, and empty
		// labels are skipped as well.
		if (view.getClass() == TextView.class && ((TextView) view).getText().length() > 0) {
			cells.put(((TextView) view).getText().toString(), view);
		}
		// Recurses depth first through every child, so cells nested inside layouts are found too.
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				collect(((ViewGroup) view).getChildAt(i), cells);
			}
		}
	}

	@Test
	public void theGridShowsTheModelsItemsAndTheStatusLine() {
		Home home = open(Home.class);
		Map<String, View> items = items(home);
		// The account's selected device gets the long audio cell but neither parking nor OBD
		// detection; device 102 below gets both.
		assertTrue(items.containsKey(home.getString(R.string.long_audio)));
		assertFalse(items.containsKey(home.getString(R.string.parking)));
		assertFalse(items.containsKey(home.getString(R.string.obd_detection)));
		TextView title = home.findViewById(R.id.textView_Title);
		// The title is filled in after the status reply arrives, so it is awaited rather than
		// asserted at once.
		await(() -> title.getText().toString().equals("Car 1 " + home.getString(R.string.movement) + " 60"));

		// A fresh Home is opened after the selection changes, so its grid is built for device 102.
		appData.setSelectedDevice(102);
		Home obd = open(Home.class);
		assertTrue(items(obd).containsKey(home.getString(R.string.obd_detection)));
		assertTrue(items(obd).containsKey(home.getString(R.string.parking)));
	}

	@Test
	public void aLockAndAPetFinderOpenWLLockAndFinditFromTheirItems() {
		// Each Home is opened after its device and model are set, and the click's result is read
		// as the next started intent.
		appData.setLoginType(1);
		appData.setSelectedDevice(301);
		appData.setSelectedDeviceModel(110);
		Home lock = open(Home.class);
		items(lock).get(lock.getString(R.string.wllock)).performClick();
		assertEquals(WLLock.class.getName(), nextScreen(lock).getComponent().getClassName());
		appData.setSelectedDevice(302);
		appData.setSelectedDeviceModel(510);
		Home pet = open(Home.class);
		items(pet).get(pet.getString(R.string.find_location)).performClick();
		assertEquals(Findit.class.getName(), nextScreen(pet).getComponent().getClassName());
	}

	@Test
	public void theBannerShowsTheNewestAlarmThatAlarmSetLetsThrough() {
		appData.setAlarmSet("4");
		Home home = open(Home.class);
		View banner = home.findViewById(R.id.linearlayout_alarm);
		// The banner becomes visible only after the alarm reply, so its visibility is awaited
		// before the text is read.
		await(() -> banner.getVisibility() == View.VISIBLE);
		TextView alarm = home.findViewById(R.id.textView_alarm);
		assertTrue(alarm.getText().toString().contains("Speeding"));
	}

	@Test
	public void logoutReturnsToLogin() {
		Home home = open(Home.class);
		// keys other than Back, such as the volume, are left to the system
		assertFalse(home.onKeyDown(KeyEvent.KEYCODE_VOLUME_UP, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP)));
		// The logout cell opens a confirmation dialog, and only its positive button ends the
		// login.
		items(home).get(home.getString(R.string.logout)).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		assertFalse(appData.isLogin());
		Intent[] next = new Intent[1];
		// The one-element array lets the lambda hand the captured intent out, because a lambda can
		// assign only through an effectively final reference.
		await(() -> (next[0] = nextScreen(home)) != null);
		assertEquals(Login.class.getName(), next[0].getComponent().getClassName());
	}
}
