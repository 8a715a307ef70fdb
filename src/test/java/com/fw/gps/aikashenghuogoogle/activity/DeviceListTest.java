/*
 * Tests DeviceList's online and offline filters and its device selection, SearchDevice reached
 * from the right button, and UserList reached from the left button. The login in the setup method
 * runs before appData is fetched, and each test then reads the selection from that shared AppData.
 * The list helper sizes the ListView before any test reads or clicks it.
 */
package com.fw.gps.aikashenghuogoogle.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;

import com.fw.gps.aikashenghuogoogle.R;
import com.fw.gps.aikashenghuogoogle.ServerTestCase;
import com.fw.gps.aikashenghuogoogle.util.AppData;
import com.fw.gps.aikashenghuogoogle.util.Application;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

public class DeviceListTest extends ServerTestCase {

	private AppData appData;

	@Before
	public void login() throws Exception {
		loginAccount();
		appData = AppData.GetInstance(RuntimeEnvironment.getApplication());
	}

	/**
	 * The ListView is measured and laid out in a fixed 480 by 2000 box, so it has a size before it
	 * is clicked.
	 */
	private static ListView list(android.app.Activity activity) {
		ListView lv = (ListView) activity.findViewById(R.id.lv);
		lv.measure(0, 0);
		lv.layout(0, 0, 480, 2000);
		return lv;
	}

	@Test
	public void filtersOnlineAndOfflineAndSelectsADevice() {
		DeviceList activity = Robolectric.buildActivity(DeviceList.class).setup().get();
		ListView lv = list(activity);
		// The three devices split into one offline and two online, so 1 + 2 = 3.
		assertEquals(3, lv.getAdapter().getCount());
		activity.findViewById(R.id.button_offline).performClick();
		assertEquals(1, lv.getAdapter().getCount());
		activity.findViewById(R.id.button_online).performClick();
		assertEquals(2, lv.getAdapter().getCount());

		// Position 1 of the online list is device 201, "Van 1", with model 83. Selecting it stores
		// all three values in AppData and sends the com.fw.gps.device broadcast.
		lv.performItemClick(null, 1, 1);
		assertEquals(201, appData.getSelectedDevice());
		assertEquals("Van 1", appData.getSelectedDeviceName());
		assertEquals(83, appData.getSelectedDeviceModel());
		List<Intent> broadcasts = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
		assertEquals("com.fw.gps.device", broadcasts.get(broadcasts.size() - 1).getAction());
	}

	@Test
	public void opensSearchDeviceWhichFindsADeviceByName() {
		DeviceList list = Robolectric.buildActivity(DeviceList.class).setup().get();
		list.findViewById(R.id.button_right).performClick();
		Intent search = shadowOf(list).getNextStartedActivity();
		SearchDevice activity = Robolectric.buildActivity(SearchDevice.class, search).setup().get();
		((EditText) activity.findViewById(R.id.et_search)).setText("car 2");
		activity.findViewById(R.id.btn_search).performClick();
		ListView lv = list(activity);
		assertEquals(1, lv.getAdapter().getCount());
		lv.performItemClick(null, 0, 0);
		assertEquals(102, appData.getSelectedDevice());
	}

	@Test
	public void userListSwitchesTheUserAndItsDevices() {
		DeviceList list = Robolectric.buildActivity(DeviceList.class).setup().get();
		list.findViewById(R.id.btn_left).performClick();
		UserList activity = Robolectric.buildActivity(UserList.class, shadowOf(list).getNextStartedActivity()).setup().get();
		// UserList keeps the loaded users in the static Application.UserList, so the wait is on
		// its size.
		await(() -> Application.UserList.size() == 2);
		ListView lv = list(activity);
		// A long click, not a plain click, switches the user. Once user 2 is current, the device
		// list holds that user's one device.
		lv.getOnItemLongClickListener().onItemLongClick(lv, null, 1, 1);
		await(() -> appData.getUserId() == 2);
		assertEquals(1, Application.GetDeviceListArray().length());
	}
}
