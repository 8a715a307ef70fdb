/*
 * Covers the screens for device info, photos, user info and the web page, each opened as Home or
 * DeviceInfo would open it. DeviceInfo is edited and saved, gets an icon and a time zone, and
 * starts PhotoUpload and Web. Photo sends a photo command and opens Pic, which pages, shows and
 * deletes photos. The helpers read view text, the latest toast, and a device's record from the
 * details list on server.
 */
package com.fw.gps.aikashenghuogoogle.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.fw.gps.aikashenghuogoogle.R;
import com.fw.gps.aikashenghuogoogle.ServerTestCase;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;

/** Device info, photos, user info and the web page, as Home and DeviceInfo start them. */
public class DeviceScreensTest extends ServerTestCase {

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/**
	 * When no toast has been shown this returns an empty string, so the equals checks inside await
	 * never meet a null.
	 */
	private static String toast() {
		return ShadowToast.getTextOfLatestToast() == null ? "" : ShadowToast.getTextOfLatestToast().toString();
	}

	private JSONObject detail(int device) throws Exception {
		return server.find("details", "deviceID", device);
	}

	@Test
	public void deviceInfoShowsTheDetailSavesAnEditAndReportsATakenPlate() throws Exception {
		loginAccount(101);
		DeviceInfo a = Robolectric.buildActivity(DeviceInfo.class).setup().get();
		await(() -> text(a, R.id.textView_devicename).equals("Car 1"));
		assertEquals("A-101", text(a, R.id.textView_devicecarno));
		assertEquals("Pet number", text(a, R.id.textView_text_devicecarno));
		assertEquals("89860000000000000101", text(a, R.id.tv_iccid_text));

		// The first save click only turns on editing. Text typed afterwards is sent by the next
		// save click.
		a.findViewById(R.id.button_save).performClick();
		((EditText) a.findViewById(R.id.editText_devicecarno)).setText("A-102");
		a.findViewById(R.id.button_save).performClick();
		// "A-102" already belongs to another device, so the save is refused and the stored plate
		// stays "A-101".
		await(() -> toast().equals(a.getString(R.string.carno_exists)));
		assertEquals("A-101", server.find("devices", "id", 101).getString("carNum"));

		((EditText) a.findViewById(R.id.editText_devicecarno)).setText("A-555");
		((EditText) a.findViewById(R.id.editText_devicename)).setText("My car");
		a.findViewById(R.id.button_save).performClick();
		await(() -> toast().equals(a.getString(R.string.saveSucess)));
		assertEquals("My car", text(a, R.id.textView_devicename));
		assertEquals("My car", server.find("devices", "id", 101).getString("name"));
		assertEquals("A-555", server.find("devices", "id", 101).getString("carNum"));
	}

	@Test
	public void anIconAndATimeZoneAreChosen() throws Exception {
		loginAccount(101);
		DeviceInfo a = Robolectric.buildActivity(DeviceInfo.class).setup().get();
		await(() -> text(a, R.id.tv_time_zone).equals("UTC+8 Beijing"));
		a.findViewById(R.id.button_save).performClick();

		a.findViewById(R.id.ll_icon).performClick();
		Dialog icons = ShadowDialog.getLatestDialog();
		GridView grid = icons.findViewById(R.id.grid_view);
		// Running the main looper lets the grid lay out its children, so getChildAt returns the
		// icons.
		shadowOf(Looper.getMainLooper()).idle();
		// Grid child 10 is stored as Icon 11, so the icon stored is the grid position plus 1.
		grid.getChildAt(10).performClick();
		icons.findViewById(R.id.bt_confirm).performClick();
		assertEquals(R.mipmap.cow_yellow, shadowOf(((ImageView) a.findViewById(R.id.iv_icon)).getDrawable()).getCreatedFromResId());

		a.findViewById(R.id.ll_time_zone).performClick();
		AlertDialog zones = ShadowAlertDialog.getLatestAlertDialog();
		ListView list = (ListView) ((ViewGroup) shadowOf(zones).getView()).getChildAt(0);
		// Item 2 of the zone list is "UTC+7 Bangkok", and the save sends it as timezone "7".
		list.performItemClick(null, 2, 2);
		assertEquals("UTC+7 Bangkok", text(a, R.id.tv_time_zone));

		a.findViewById(R.id.button_save).performClick();
		await(() -> toast().equals(a.getString(R.string.saveSucess)));
		assertEquals(11, detail(101).getInt("Icon"));
		assertEquals("7", detail(101).getString("timezone"));
	}

	@Test
	public void anIconPickerClosedWithoutConfirmKeepsTheIcon() throws Exception {
		loginAccount(101);
		DeviceInfo a = Robolectric.buildActivity(DeviceInfo.class).setup().get();
		await(() -> text(a, R.id.textView_devicename).equals("Car 1"));
		a.findViewById(R.id.button_save).performClick();
		a.findViewById(R.id.ll_icon).performClick();
		Dialog icons = ShadowDialog.getLatestDialog();
		shadowOf(Looper.getMainLooper()).idle();
		((GridView) icons.findViewById(R.id.grid_view)).getChildAt(13).performClick();
		// Leaving the picker with back, without confirming, must keep the icon. The save still
		// sends the old Icon 2, not child 13.
		icons.onBackPressed();
		shadowOf(Looper.getMainLooper()).idle();
		a.findViewById(R.id.button_save).performClick();
		await(() -> toast().equals(a.getString(R.string.saveSucess)));
		assertEquals(2, detail(101).getInt("Icon"));
	}

	@Test
	public void photoSendsAPhotoCommand() throws Exception {
		loginAccount(101);
		Photo a = Robolectric.buildActivity(Photo.class).setup().get();
		ListView list = a.findViewById(R.id.listView);
		// The first list item opens a dialog whose spinner picks a count. After the confirm, the
		// photo list on server grows from eight entries to nine.
		shadowOf(list).performItemClick(0);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		Spinner count = (Spinner) ((ViewGroup) shadowOf(dialog).getView()).getChildAt(0);
		count.setSelection(1);
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		await(() -> server.data.optJSONArray("photos").length() == 9);
		assertEquals(101, server.list("photos").getJSONObject(8).getInt("deviceID"));
		// the wait ends when the device answers, polled every 5 seconds
		await(() -> {
			// Each pass moves the main looper's clock on by one second, so the screen's delayed
			// checks come due within a few passes.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
			return toast().equals(a.getString(R.string.commandsendsuccess));
		});
		assertFalse(ShadowDialog.getLatestDialog().isShowing());

		// The second list item opens Pic instead of a dialog.
		shadowOf(list).performItemClick(1);
		assertEquals(Pic.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void picShowsPagedPhotosAndDeletesThem() throws Exception {
		loginAccount(101);
		ActivityController<Pic> c = Robolectric.buildActivity(Pic.class).setup();
		c.windowFocusChanged(true);
		Pic a = c.get();
		ViewFlipper flipper = a.findViewById(R.id.viewFlipper);
		// With three thumbnails per page, two pages means four to six photos. One page after a
		// single delete then means exactly four became three.
		await(() -> flipper.getChildCount() == 2);
		assertEquals("Car 1", text(a, R.id.textView_Title));
		assertEquals("2024-05-03 13:00:00", text(a, R.id.textView_Time));
		ImageView main = a.findViewById(R.id.imageView_Main);
		// The main image counts as shown once its decoded bitmap is 160 pixels wide.
		await(() -> ((BitmapDrawable) main.getDrawable()).getBitmap().getWidth() == 160);

		// pages of three thumbnails
		assertEquals(3, ((ViewGroup) flipper.getChildAt(0)).getChildCount());
		a.findViewById(R.id.button_next).performClick();
		assertEquals(1, flipper.getDisplayedChild());
		a.findViewById(R.id.button_pre).performClick();
		assertEquals(0, flipper.getDisplayedChild());

		a.findViewById(R.id.button_del).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		await(() -> toast().equals(a.getString(R.string.deleteSuccess)) && flipper.getChildCount() == 1);
		assertEquals(null, server.find("photos", "id", 4));
		// After photo 4 is deleted, the title time moves to the photo before it.
		assertEquals("2024-05-02 12:00:00", text(a, R.id.textView_Time));
		// a delete reply that is no number is a failed delete
		a.onWebServiceReceive("DelPhoto", 100, "Server error");
		assertEquals(a.getString(R.string.deleteFailed), toast());
	}

	@Test
	public void deletingTheLastPhotoClearsItsThumbnail() throws Exception {
		// Device 201 has a single photo, so one page. Deleting it shows no_result and leaves no
		// page.
		loginAccount(201);
		ActivityController<Pic> c = Robolectric.buildActivity(Pic.class).setup();
		c.windowFocusChanged(true);
		Pic a = c.get();
		ViewFlipper flipper = a.findViewById(R.id.viewFlipper);
		await(() -> flipper.getChildCount() == 1);
		a.findViewById(R.id.button_del).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		await(() -> toast().equals(a.getString(R.string.no_result)));
		assertEquals(0, flipper.getChildCount());
	}

	@Test
	public void photoUploadUploadsOne() throws Exception {
		loginAccount(101);
		DeviceInfo info = Robolectric.buildActivity(DeviceInfo.class).setup().get();
		info.findViewById(R.id.btnUpload).performClick();
		Intent started = shadowOf(info).getNextStartedActivity();
		PhotoUpload a = Robolectric.buildActivity(PhotoUpload.class, started).setup().get();

		a.findViewById(R.id.img).performClick();
		// The image click asks for content with ACTION_GET_CONTENT. The test answers with a file
		// URI to a PNG from the app's resources.
		Intent pick = shadowOf(a).getNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
		File file = new File("src/main/res/drawable/ic_photo.png");
		shadowOf(a).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file.getAbsoluteFile())));
		a.findViewById(R.id.btnSubmit).performClick();
		await(() -> toast().equals(a.getString(R.string.upload_success)));
		JSONObject upload = server.list("uploads").getJSONObject(0);
		assertEquals(101, upload.getInt("deviceID"));
		// The decoded upload is as long as the file, so the file is sent as base64 without being
		// re-encoded or resized. The screen finishes after success.
		assertEquals(Files.size(file.toPath()), java.util.Base64.getDecoder().decode(upload.getString("photo")).length);
		assertTrue(a.isFinishing());
	}

	@Test
	public void userInfoShowsTheUser() throws Exception {
		loginAccount(101);
		UserInfo a = Robolectric.buildActivity(UserInfo.class).setup().get();
		// The wait covers both the customer name and the device count before the remaining fields
		// are read.
		await(() -> text(a, R.id.textView_customername).equals("Demo Fleet") && text(a, R.id.textView_deviceCount).equals("3"));
		assertEquals("demo", text(a, R.id.textView_username));
		assertEquals("demo@example.com", text(a, R.id.textView_email));
		assertEquals("2", text(a, R.id.textView_todayDeviceCount));
	}

	@Test
	public void webOpensTheRechargeUrlFromDeviceInfo() throws Exception {
		loginAccount(102);
		DeviceInfo info = Robolectric.buildActivity(DeviceInfo.class).setup().get();
		await(() -> text(info, R.id.textView_devicename).equals("Car 2"));
		// On device 102 this row starts Web with the recharge address stored in the device's
		// detail record.
		info.findViewById(R.id.ll_copy).performClick();
		Intent started = shadowOf(info).getNextStartedActivity();
		assertNotNull(started);
		Web a = Robolectric.buildActivity(Web.class, started).setup().get();
		assertEquals("Recharge", text(a, R.id.textView_Title));
		WebView page = a.findViewById(R.id.webView);
		assertEquals(detail(102).getString("ymSIMUrl"), shadowOf(page).getLastLoadedUrl());
		// a payment link whose app is not installed leaves the page as it is
		shadowOf(a.getApplication()).checkActivities(true);
		assertTrue(shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, "weixin://wap/pay?prepayid=1"));
	}
}
