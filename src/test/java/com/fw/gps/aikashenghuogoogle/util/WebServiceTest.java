/*
 * Exercises WebService against the test server through one listener that records the flag, the
 * calling thread's looper and the reply text. SyncGet is expected to answer on the main looper
 * with the flag given to the constructor. SyncGetReturnByThread is expected to answer on a looper
 * of its own thread. With the server stopped, the constructor forms differ in whether the error
 * becomes a toast or a reply.
 */
package com.fw.gps.aikashenghuogoogle.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.os.Looper;

import com.fw.gps.aikashenghuogoogle.R;
import com.fw.gps.aikashenghuogoogle.ServerTestCase;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.util.HashMap;

public class WebServiceTest extends ServerTestCase {

	private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
	private String reply;
	private int flag;
	private Looper looper;

	/**
	 * Each callback overwrites all three fields, so a test reads them only after await has seen a
	 * reply.
	 */
	private WebService.WebServiceListener listener = new WebService.WebServiceListener() {
		@Override
		public void onWebServiceReceive(String method, int flagId, String result) {
			flag = flagId;
			looper = Looper.myLooper();
			reply = result;
		}
	};

	private HashMap<String, Object> deviceListOf(int userId) {
		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("ID", userId);
		params.put("IsAll", true);
		params.put("Language", null);
		return params;
	}

	@Test
	public void syncGetPostsTheCallAndRepliesOnTheUiThreadWithItsCode() throws Exception {
		WebService webService = new WebService(activity, 7, true, "GetDeviceList");
		webService.addWebServiceListener(listener);
		webService.SyncGet(deviceListOf(1));
		await(() -> reply != null);
		assertEquals(7, flag);
		assertEquals(Looper.getMainLooper(), looper);
		JSONObject jo = new JSONObject(reply);
		assertEquals(0, jo.getInt("state"));
		// User 1 is expected to own three devices, and user 2, in the next test, one.
		assertEquals(3, jo.getJSONArray("arr").length());
	}

	@Test
	public void syncGetReturnByThreadRepliesOnABackgroundLooper() throws Exception {
		// The cast picks the constructor overload whose third parameter is a String.
		WebService webService = new WebService(activity, 3, (String) null, "GetDeviceList");
		webService.addWebServiceListener(listener);
		webService.SyncGetReturnByThread(deviceListOf(2));
		await(() -> reply != null);
		assertTrue(looper != null);
		assertNotSame(Looper.getMainLooper(), looper);
		assertEquals(1, new JSONObject(reply).getJSONArray("arr").length());
	}

	@Test
	public void aNetworkErrorIsToastedOrHandedBackByTheTwoFlagForm() throws Exception {
		// With the server stopped, every call fails at the network level.
		server.stop();
		WebService toasting = new WebService(activity, 1, false, "GetDeviceList");
		toasting.addWebServiceListener(listener);
		toasting.SyncGet(deviceListOf(1));
		await(() -> ShadowToast.getLatestToast() != null);
		assertEquals(activity.getString(R.string.waring_internet_error), ShadowToast.getTextOfLatestToast());
		// The toasting form does not pass the error to the listener, so reply is still null once
		// the toast is up.
		assertNull(reply);

		WebService handing = new WebService(activity, 2, false, false, "GetDeviceList");
		handing.addWebServiceListener(listener);
		handing.SyncGet(deviceListOf(1));
		await(() -> reply != null);
		// The form with two false flags hands back the name of the error string rather than its
		// text, and shows no toast of its own.
		assertEquals("waring_internet_error", reply);
	}
}
