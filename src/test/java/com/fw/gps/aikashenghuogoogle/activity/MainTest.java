/*
 * Checks that Main returns to its first tab when the "com.fw.gps.device" broadcast arrives, and
 * that Back asks before exiting while other keys fall through to the system. The test first moves
 * to tab 3 so that the switch back to tab 0 can be seen.
 */
package com.fw.gps.aikashenghuogoogle.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;

import com.fw.gps.aikashenghuogoogle.R;
import com.fw.gps.aikashenghuogoogle.ServerTestCase;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

public class MainTest extends ServerTestCase {

	@Test
	public void aSelectedDeviceShowsHomeAndBackAsksBeforeExit() throws Exception {
		// Logs in first so that a device is selected when Main and the broadcast run.
		loginAccount();
		Main main = Robolectric.buildActivity(Main.class).setup().get();
		main.getTabHost().setCurrentTab(3);
		assertEquals("tab_message", main.getTabHost().getCurrentTabTag());
		main.sendBroadcast(new Intent("com.fw.gps.device"));
		// Runs the queued broadcast delivery on the main looper before the tab is read.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(0, main.getTabHost().getCurrentTab());

		// Back opens the exit dialog instead of closing Main at once.
		main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
		assertEquals(main.getString(R.string.sure_to_exit),
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		// other keys, such as the volume, are left to the system
		assertFalse(main.onKeyDown(KeyEvent.KEYCODE_VOLUME_UP, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP)));
	}
}
