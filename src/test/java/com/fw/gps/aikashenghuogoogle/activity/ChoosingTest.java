/*
 * Drives the audio search flow from end to end. Audio's confirm button starts Choosing. The pick
 * helper fills in a start and an end, each through a date dialog and then a time dialog.
 * Submitting starts AudioChoosed with the range and the device as extras. The test builds
 * AudioChoosed from that same intent, so the extras checked on Choosing are the ones the list
 * screen receives. It ends by cancelling a batch delete on the list.
 */
package com.fw.gps.aikashenghuogoogle.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import com.fw.gps.aikashenghuogoogle.R;
import com.fw.gps.aikashenghuogoogle.ServerTestCase;
import com.fw.gps.aikashenghuogoogle.audio.AudioModel;
import com.fw.gps.aikashenghuogoogle.audio.MListView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

public class ChoosingTest extends ServerTestCase {

	/**
	 * Confirming the date dialog only opens the time dialog once the main looper runs. Without the
	 * first idle, the second getLatestDialog would still return the date dialog and the cast would
	 * fail. Months are counted from 0, so 0 is January.
	 */
	private void pick(Choosing choosing, int viewId, int day, int hour, int minute) {
		choosing.findViewById(viewId).performClick();
		DatePickerDialog date = (DatePickerDialog) ShadowDialog.getLatestDialog();
		date.updateDate(2026, 0, day);
		date.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		TimePickerDialog time = (TimePickerDialog) ShadowDialog.getLatestDialog();
		time.updateTime(hour, minute);
		time.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void opensAudioChoosedWithTheRangeThatListsOnlyIt() throws Exception {
		loginAccount();
		ActivityController<Audio> controller = Robolectric.buildActivity(Audio.class).setup();
		Audio audio = controller.get();
		audio.findViewById(R.id.btn_confirm).performClick();
		controller.pause();
		Choosing choosing = Robolectric.buildActivity(Choosing.class,
				shadowOf(audio).getNextStartedActivity()).setup().get();
		// A TimePickerDialog has no seconds field, yet the expected extras end in :00 and :59. So
		// Choosing itself supplies the seconds for the start and for the end.
		pick(choosing, R.id.tv_s, 3, 0, 0);
		pick(choosing, R.id.tv_e, 3, 23, 59);
		choosing.findViewById(R.id.btnSubmit).performClick();

		Intent intent = shadowOf(choosing).getNextStartedActivity();
		assertEquals(AudioChoosed.class.getName(), intent.getComponent().getClassName());
		assertEquals("2026/01/03 00:00:00", intent.getStringExtra("StartTime"));
		assertEquals("2026/01/03 23:59:59", intent.getStringExtra("EndTime"));
		assertEquals(101, intent.getIntExtra("DeviceID", -1));

		// Voices 8 to 11 were made on 2026/01/03 in UTC+8.
		AudioChoosed found = Robolectric.buildActivity(AudioChoosed.class, intent).setup().get();
		MListView list = (MListView) found.findViewById(R.id.listview);
		// Four voices, 8 to 11, sit at positions 1 to 4, so the five items are one leading entry
		// at position 0 followed by the voices.
		await(() -> list.getCount() == 5);
		assertEquals(View.GONE, found.findViewById(R.id.btn_command).getVisibility());
		assertEquals("8", ((AudioModel) list.getItemAtPosition(1)).getId());
		assertEquals("11", ((AudioModel) list.getItemAtPosition(4)).getId());
		assertEquals("2026-01-03 02:00:00", ((AudioModel) list.getItemAtPosition(1)).getDate());

		// a batch delete that the user cancels leaves batch mode
		list.getOnItemLongClickListener().onItemLongClick(list, null, 1, 0);
		// The second entry of the long-click menu is the one that brings up the delete check boxes
		// used on the next line.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		// getView is called with no recycled view, so a fresh row for position 1 is built and its
		// check box is clicked directly.
		list.getAdapter().getView(1, null, list).findViewById(R.id.checkBox_del).performClick();
		found.findViewById(R.id.btn_confirm).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(View.GONE, found.findViewById(R.id.btn_confirm).getVisibility());
	}
}
