/*
 * Checks the two alarm list screens. Message lists the alarms of all the user's devices, and
 * DeviceMessage lists only the selected device's alarms. Each screen clears its own alarms through
 * a confirmation dialog. Counting the server's alarms after a clear tells a full clear from a
 * clear of one device.
 */
package com.fw.gps.aikashenghuogoogle.activity;

import static org.junit.Assert.assertEquals;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.ListView;
import android.widget.TextView;

import com.fw.gps.aikashenghuogoogle.R;
import com.fw.gps.aikashenghuogoogle.ServerTestCase;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

public class MessageTest extends ServerTestCase {

	@Before
	public void login() throws Exception {
		loginAccount();
	}

	private static String text(ListView listView, int position, int id) {
		// Builds a fresh row from the adapter, with no view to reuse, and reads one text field of
		// it.
		return ((TextView) listView.getAdapter().getView(position, null, listView).findViewById(id)).getText().toString();
	}

	private void clear(Message activity) {
		// tv_clear opens a confirmation dialog, and its positive button sends the clear.
		activity.findViewById(R.id.tv_clear).performClick();
		AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
	}

	@Test
	public void messageListsTheAlarmsOfTheUsersDevicesNewestFirstAndClearsThem() throws Exception {
		Message activity = Robolectric.buildActivity(Message.class).setup().get();
		ListView listView = (ListView) activity.findViewById(R.id.listView);
		// Four alarms across the devices, with the newest in row 0.
		await(() -> listView.getAdapter().getCount() == 4);
		assertEquals("Car 1", text(listView, 0, R.id.list_item_textView_Name));
		assertEquals("Vibration alarm", text(listView, 0, R.id.list_item_textView_Status));
		assertEquals("2024-05-01 12:15:00", text(listView, 0, R.id.list_item_textView_SendTime));
		assertEquals("Van 1", text(listView, 1, R.id.list_item_textView_Name));

		clear(activity);
		await(() -> listView.getAdapter().getCount() == 0);
		// The server holds no alarms afterwards, not just the list.
		assertEquals(0, server.list("alarms").length());
	}

	@Test
	public void deviceMessageListsAndClearsOnlyTheSelectedDevicesAlarms() throws Exception {
		DeviceMessage activity = Robolectric.buildActivity(DeviceMessage.class).setup().get();
		ListView listView = (ListView) activity.findViewById(R.id.listView);
		// The selected device owns two of the four alarms.
		await(() -> listView.getAdapter().getCount() == 2);
		assertEquals("Speeding alarm: 96 km/h", text(listView, 1, R.id.list_item_textView_Status));

		clear(activity);
		await(() -> listView.getAdapter().getCount() == 0);
		// The other devices' two alarms remain on the server.
		assertEquals(2, server.list("alarms").length());
	}
}
