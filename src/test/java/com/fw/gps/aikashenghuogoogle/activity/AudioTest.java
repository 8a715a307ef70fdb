/*
 * Drives the Audio screen against the test server, with user 1 logged in and device 101 selected.
 * Each test opens the screen, waits for its list to fill and destroys the screen afterwards. The
 * helpers reach a list position's row, long-press the last row to choose a dialog item, and press
 * the newest dialog's positive button. The tests check order, loading an older page, deletion on
 * screen and on the server, playback and a record command.
 */
package com.fw.gps.aikashenghuogoogle.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;

import com.fw.gps.aikashenghuogoogle.R;
import com.fw.gps.aikashenghuogoogle.ServerTestCase;
import com.fw.gps.aikashenghuogoogle.audio.AudioModel;
import com.fw.gps.aikashenghuogoogle.audio.MListView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

public class AudioTest extends ServerTestCase {

	private ActivityController<Audio> controller;
	private Audio audio;
	private MListView list;

	@Before
	public void open() throws Exception {
		loginAccount();
		controller = Robolectric.buildActivity(Audio.class).setup();
		audio = controller.get();
		list = (MListView) audio.findViewById(R.id.listview);
		// The 31 entries are position 0 plus 30 voices at positions 1 to 30, ids 3 to 32.
		await(() -> list.getCount() == 31);
	}

	@After
	public void close() {
		controller.pause().stop().destroy();
	}

	private String id(int position) {
		return ((AudioModel) list.getItemAtPosition(position)).getId();
	}

	/** The visible row of a list position. */
	private View row(int position) {
		list.setSelection(position);
		shadowOf(Looper.getMainLooper()).idle();
		// setSelection only asks for a scroll; idling lays the list out, so the child index is the
		// position minus the first visible one.
		return list.getChildAt(position - list.getFirstVisiblePosition());
	}

	private void longPressAndChoose(int item) {
		// Position 30 is the newest voice; item 1 starts a batch delete and item 2 a delete-all,
		// as the tests use them.
		list.getOnItemLongClickListener().onItemLongClick(list, row(30), 30, 0);
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(item);
	}

	private void confirmLatestDialog() {
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void listsOldestFirstAndPullsAnOlderPage() {
		assertEquals("3", id(1));
		assertEquals("32", id(30));
		// made 2026-01-08 18:00 UTC, shown in the zone of the device's account (UTC+8) as AudioChoosed shows it
		assertEquals("2026-01-09 02:00:00", ((AudioModel) list.getItemAtPosition(30)).getDate());
		row(1);
		// Scrolls to the top, so the drag from y 10 to y 300 pulls the list down and asks for
		// older voices.
		list.scrollListBy(-list.getHeight());
		shadowOf(Looper.getMainLooper()).idle();
		list.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
		list.dispatchTouchEvent(MotionEvent.obtain(0, 50, MotionEvent.ACTION_UP, 10, 300, 0));
		// Ids 1 and 2 go in front: 31 becomes 33, and id 3 moves from position 1 to 3.
		await(() -> list.getCount() == 33);
		assertEquals("1", id(1));
		assertEquals("3", id(3));
		assertEquals(View.INVISIBLE, list.findViewById(R.id.txtHeadTip).getVisibility());
	}

	@Test
	public void batchDeleteAndDeleteAll() throws Exception {
		longPressAndChoose(1);
		row(30).findViewById(R.id.checkBox_del).performClick();
		row(29).findViewById(R.id.checkBox_del).performClick();
		audio.findViewById(R.id.btn_confirm1).performClick();
		confirmLatestDialog();
		// Ids 32 and 31 go: 31 entries become 29, the server keeps 30, id 30 is last at position
		// 28, and id 1 stays.
		await(() -> list.getCount() == 29);
		assertEquals(30, server.list("voices").length());
		assertEquals("30", id(28));
		assertNotNull(server.find("voices", "id", 1));

		longPressAndChoose(2);
		audio.findViewById(R.id.btn_confirm1).performClick();
		confirmLatestDialog();
		await(() -> list.getCount() == 1);
		assertEquals(0, server.list("voices").length());
	}

	@Test
	public void aVoicePlays() {
		AudioModel voice = (AudioModel) list.getItemAtPosition(30);
		DataSource source = DataSource.toDataSource(voice.getPath());
		// A 1000 ms clip with no preparation delay, so the player can start at once.
		ShadowMediaPlayer.addMediaInfo(source, new ShadowMediaPlayer.MediaInfo(1000, 0));
		ShadowMediaPlayer[] player = new ShadowMediaPlayer[1];
		ShadowMediaPlayer.setCreateListener((mp, shadow) -> player[0] = shadow);
		row(30).findViewById(R.id.iv_chatcontent).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(source, player[0].getDataSource());
		assertEquals(ShadowMediaPlayer.State.STARTED, player[0].getState());
		controller.pause();
		assertEquals(ShadowMediaPlayer.State.END, player[0].getState());
		// Resumed so that close() can pause, stop and destroy in order.
		controller.resume();
	}

	@Test
	public void aRecordCommandBringsANewVoice() throws Exception {
		audio.findViewById(R.id.btn_command).performClick();
		confirmLatestDialog();
		await(() -> list.getCount() == 32);
		// The recorded voice arrives as id 33 at the end; the server stores it 15 long.
		assertEquals("33", id(31));
		assertEquals(15, server.find("voices", "id", 33).getInt("length"));
	}
}
