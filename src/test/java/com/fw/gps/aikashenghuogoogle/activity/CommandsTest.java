/*
 * Exercises the command screens Setting, SettingRecord, Password, WLLock and Findit, each after a
 * login done before every test. A test clicks views and dialog buttons, then waits with await
 * until the asynchronous reply has shown up, as a dismissed loading dialog or a given toast. It
 * then checks the screen and the records in server, most often the newest entry of its commands
 * list through lastCommand. Apart from server, the helpers share no state.
 */
package com.fw.gps.aikashenghuogoogle.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.text.InputType;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.fw.gps.aikashenghuogoogle.R;
import com.fw.gps.aikashenghuogoogle.ServerTestCase;
import com.fw.gps.aikashenghuogoogle.util.AppData;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Setting, SettingRecord, Password, WLLock and Findit against the stand-in server. */
public class CommandsTest extends ServerTestCase {

	/**
	 * Every test starts from the default account, and the assertions on deviceID expect its
	 * selected device to be 101.
	 */
	@Before
	public void login() throws Exception {
		loginAccount();
	}

	/**
	 * Both parts of the condition are needed. Before the screen shows its loading dialog there is
	 * none, which gives null. Waiting only for "not showing" could end before loading had even
	 * begun.
	 */
	private static void awaitLoaded() {
		await(() -> ShadowDialog.getLatestDialog() != null && !ShadowDialog.getLatestDialog().isShowing());
	}

	/**
	 * The check compares against the resolved string, so an earlier toast with other text does not
	 * end the wait. Only that exact message as the latest toast does.
	 */
	private static void awaitToast(Activity activity, int text) {
		await(() -> activity.getString(text).equals(ShadowToast.getTextOfLatestToast()));
	}

	/** Clicks Setting's row whose label is the given string and returns the dialog it opens. */
	private static AlertDialog openRow(Setting setting, int label) {
		ListView listView = (ListView) setting.findViewById(R.id.listView);
		// Each row is built by the adapter with no recycled view and matched on its label text.
		// This makes the lookup work whatever rows the device's model adds or removes.
		for (int i = 0; i < listView.getAdapter().getCount(); i++) {
			View row = listView.getAdapter().getView(i, null, listView);
			if (((TextView) row.findViewById(R.id.textView_name)).getText().equals(setting.getString(label))) {
				// The row's click listener opens the dialog, which is then picked up as the latest
				// alert dialog.
				listView.performItemClick(row, i, i);
				return ShadowAlertDialog.getLatestAlertDialog();
			}
		}
		// A label with no row fails the test and names the missing text.
		throw new AssertionError("no row " + setting.getString(label));
	}

	/**
	 * The newest command is the last entry of the array. With an empty list the index would be -1
	 * and the call throws.
	 */
	private JSONObject lastCommand() throws Exception {
		JSONArray commands = server.list("commands");
		return commands.getJSONObject(commands.length() - 1);
	}

	@Test
	public void settingSendsTheLoadedValueAndShowsTheResponse() throws Exception {
		Setting setting = Robolectric.buildActivity(Setting.class).setup().get();
		awaitLoaded();
		// The LED dialog is confirmed without being touched, so the parameter "1" checked below is
		// the value the screen loaded.
		openRow(setting, R.string.led_alert).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		awaitToast(setting, R.string.commandsendsuccess);
		assertEquals("LED", lastCommand().getString("commandType"));
		assertEquals("1", lastCommand().getString("paramter"));
		assertEquals(101, lastCommand().getInt("deviceID"));
	}

	@Test
	public void settingGatesByAShortCommandStringWithoutFailing() throws Exception {
		// The command string has only six dash-separated parts. The centre-number row must still
		// open and show the loaded number rather than fail.
		AppData.GetInstance(RuntimeEnvironment.getApplication()).setCommand("1-1-1-1-1-1");
		Setting setting = Robolectric.buildActivity(Setting.class).setup().get();
		awaitLoaded();
		AlertDialog dialog = openRow(setting, R.string.centernumber);
		assertTrue(dialog.isShowing());
		// The dialog's view is a LinearLayout whose first child is the edit field.
		assertEquals("13800000001", ((EditText) ((LinearLayout) shadowOf(dialog).getView()).getChildAt(0)).getText().toString());
	}

	@Test
	public void settingDeletesTheDeviceAfterThePassword() throws Exception {
		Setting setting = Robolectric.buildActivity(Setting.class).setup().get();
		awaitLoaded();
		AlertDialog dialog = openRow(setting, R.string.del_device);
		((EditText) ((LinearLayout) shadowOf(dialog).getView()).getChildAt(0)).setText("123456");
		// The password typed is the account's login password, the same one PasswordTest gives as
		// the correct old password.
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// A successful delete finishes Setting and starts Login. The device record disappears from
		// server.
		await(() -> setting.isFinishing());
		assertEquals(Login.class.getName(), shadowOf(setting).getNextStartedActivity().getComponent().getClassName());
		assertNull(server.find("devices", "id", 101));
		// A Message screen built afterwards must still load its alarm list, which ends up with two
		// entries.
		ListView alarms = (ListView) Robolectric.buildActivity(Message.class).setup().get().findViewById(R.id.listView);
		await(() -> alarms.getAdapter().getCount() == 2);
	}

	@Test
	public void settingOpensWithASingleSosNumberAndForADeviceMissingFromTheList() throws Exception {
		// Device 101 gets a single SOS number. The first Setting only has to load this without
		// failing.
		server.find("settings", "deviceID", 101).put("808SOS", "13800000009");
		Robolectric.buildActivity(Setting.class).setup();
		awaitLoaded();

		// no model and no sn: the rows that every device has are still there
		AppData.GetInstance(RuntimeEnvironment.getApplication()).setSelectedDevice(999);
		// Device 999 is absent from the device list, but the delete-device row must still be
		// offered.
		Setting unlisted = Robolectric.buildActivity(Setting.class).setup().get();
		assertTrue(openRow(unlisted, R.string.del_device).isShowing());
	}

	@Test
	public void settingsNumberFieldsOnAnObdDeviceInMiles() throws Exception {
		// Device 102 is the device the test name calls OBD. Velocity unit 1 is the setting the
		// test name calls miles.
		loginAccount(102);
		AppData.GetInstance(RuntimeEnvironment.getApplication()).setVelocityUnit(1);
		Setting setting = Robolectric.buildActivity(Setting.class).setup().get();
		awaitLoaded();
		AlertDialog voltage = openRow(setting, R.string.Low_voltage_alarm_setting);
		EditText volts = (EditText) ((LinearLayout) shadowOf(voltage).getView()).getChildAt(0);
		// Masking with TYPE_MASK_CLASS keeps only the class bits, so decimal or signed flags do
		// not affect the check.
		assertEquals(InputType.TYPE_CLASS_NUMBER, volts.getInputType() & InputType.TYPE_MASK_CLASS);
		voltage.dismiss();

		// an empty speed is sent as it is, as with kilometres
		AlertDialog speed = openRow(setting, R.string.Speed_alarm_setting);
		((EditText) ((LinearLayout) shadowOf(speed).getView()).getChildAt(0)).setText("");
		speed.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		JSONArray commands = server.list("commands");
		// The list is read again on each poll, so a command that the asynchronous send appends is
		// seen once it arrives.
		await(() -> "OBD0055".equals(commands.optJSONObject(commands.length() - 1).optString("commandType")));
		assertEquals("", lastCommand().getString("paramter"));
	}

	@Test
	public void settingRecordListsAndDeletesAllRecords() throws Exception {
		SettingRecord record = Robolectric.buildActivity(SettingRecord.class).setup().get();
		ListView listView = (ListView) record.findViewById(R.id.listView);
		// Device 101 starts with two records. The first is shown with the send-success status.
		await(() -> listView.getAdapter().getCount() == 2);
		View first = listView.getAdapter().getView(0, null, listView);
		assertEquals("808SCJG", ((TextView) first.findViewById(R.id.tv_Name)).getText().toString());
		assertEquals(record.getString(R.string.commandsendsuccess), ((TextView) first.findViewById(R.id.tv_Status)).getText().toString());

		listView.getOnItemLongClickListener().onItemLongClick(listView, first, 0, 0);
		// The first menu entry selects records for deletion. btn_confirm1 and the dialog's
		// positive button then send the delete.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		record.findViewById(R.id.btn_confirm1).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// After the delete, the empty list shows no_result. No command for device 101 remains on
		// server, and the refresh button is visible.
		awaitToast(record, R.string.no_result);
		assertEquals(0, listView.getAdapter().getCount());
		assertNull(server.find("commands", "deviceID", 101));
		assertEquals(View.VISIBLE, record.findViewById(R.id.button_refresh).getVisibility());
	}

	@Test
	public void passwordRefusesAWrongOldPasswordThenChangesIt() throws Exception {
		Password password = Robolectric.buildActivity(Password.class).setup().get();
		((EditText) password.findViewById(R.id.editText_password)).setText("654321");
		((EditText) password.findViewById(R.id.editText_newpassword)).setText("abcdef");
		((EditText) password.findViewById(R.id.editText_newpassword2)).setText("abcdef");
		// The toast is checked without waiting, so a wrong old password is refused locally, before
		// any request is made.
		password.findViewById(R.id.btnSubmit).performClick();
		assertEquals(password.getString(R.string.password_incorrect), ShadowToast.getTextOfLatestToast());

		((EditText) password.findViewById(R.id.editText_password)).setText("123456");
		// Only the old password is corrected, and the new fields still hold "abcdef". Success must
		// update both AppData and the user record on server.
		password.findViewById(R.id.btnSubmit).performClick();
		awaitToast(password, R.string.change_password_success);
		assertEquals("abcdef", AppData.GetInstance(password).getUserPass());
		assertEquals("abcdef", server.find("users", "userID", 1).getString("password"));
	}

	@Test
	public void wlLockShowsTheBatteryAndLocks() throws Exception {
		WLLock lock = Robolectric.buildActivity(WLLock.class).setup().get();
		TextView bat = (TextView) lock.findViewById(R.id.tv_bat);
		// The battery level from the reply appears as a percentage. Waiting on it marks the status
		// as loaded, so the state text can be read directly.
		await(() -> bat.getText().toString().equals("85%"));
		assertEquals(lock.getString(R.string.has_unlock), ((TextView) lock.findViewById(R.id.tv_state)).getText().toString());

		// Locking sends a LOCK1 command. The lock record on server changes to "1", and the state
		// text changes to the locked string.
		lock.findViewById(R.id.btn_lock).performClick();
		TextView state = (TextView) lock.findViewById(R.id.tv_state);
		await(() -> state.getText().toString().equals(lock.getString(R.string.has_lock)));
		assertEquals("LOCK1", lastCommand().getString("commandType"));
		assertEquals("1", server.find("locks", "deviceID", 101).getString("lock"));

		// the status of a device without lock data is dropped
		lock.onWebServiceReceive("GetDeviceStatus", lock._GetDeviceStatus, "{\"state\":0,\"dataContext\":\"\"}");
		assertEquals(lock.getString(R.string.has_lock), state.getText().toString());
	}

	@Test
	public void finditSwitchesThePetLight() throws Exception {
		// The pet-light setting starts at spinner position 0. Choosing position 1 and confirming
		// sets the 808DGXC value on server to "1", sends a command of that type and closes the
		// loading dialog.
		Findit findit = open(Findit.class);
		awaitLoaded();
		findit.findViewById(R.id.rl_pet_light).performClick();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		Spinner spinner = (Spinner) ((LinearLayout) shadowOf(dialog).getView()).getChildAt(0);
		assertEquals(0, spinner.getSelectedItemPosition());
		spinner.setSelection(1);
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		JSONObject settings = server.find("settings", "deviceID", 101);
		await(() -> "1".equals(settings.optString("808DGXC")));
		assertEquals("808DGXC", lastCommand().getString("commandType"));
		awaitToast(findit, R.string.commandsendsuccess);
		await(() -> !ShadowDialog.getLatestDialog().isShowing());
	}
}
