/*
 * Tests DeviceZone's fences on its map fragment. One fence is added, edited and deleted, each
 * through the map panel shown in rl_map. The entered point, name and radius reach the fences list
 * on server, and the list view reloads from it. A second test saves a fence preset on server under
 * another map type and checks that its latitude is kept.
 */
package com.fw.gps.aikashenghuogoogle.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.fw.gps.aikashenghuogoogle.R;
import com.fw.gps.aikashenghuogoogle.ServerTestCase;
import com.fw.map.FLatLon;
import com.fw.map.FMapStatus;
import com.fw.map.FMapView;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

public class DeviceZoneTest extends ServerTestCase {

	@Test
	public void aFenceIsAddedEditedAndDeleted() throws Exception {
		loginAccount();
		DeviceZone a = Robolectric.buildActivity(DeviceZone.class).setup().get();
		// The map is a fragment, found through its container layout ID.
		FMapView map = (FMapView) a.getFragmentManager().findFragmentById(R.id.relativeLayout_map);
		ListView list = (ListView) a.findViewById(R.id.devicezone_listView);
		// the Baidu map is there once its status has corners
		await(() -> a.getString(R.string.no_result).equals(ShadowToast.getTextOfLatestToast())
				&& map.getMapStatus() != null && map.getMapStatus().getNortheast() != null);

		// add: the map moved so that the pin is on the parking place, a radius under 100 m refused,
		// then + adds to the typed radius
		a.findViewById(R.id.button_add).performClick();
		assertEquals(View.VISIBLE, a.findViewById(R.id.rl_map).getVisibility());
		((EditText) a.findViewById(R.id.editText_name)).setText("Home");
		// The center is given in WGS-84 coordinates at zoom 15. Running the looper lets the map
		// apply it before the save reads the pin.
		FMapStatus status = new FMapStatus();
		status.setCenter(new FLatLon(FLatLon.WGS84, 22.5431, 114.187958));
		status.setZoom(15);
		map.setMapStatus(status);
		shadowOf(Looper.getMainLooper()).idle();
		((EditText) a.findViewById(R.id.textView_radius)).setText("50");
		// A radius of 50 is below 100, so the save is refused with a toast and no fence reaches
		// server.
		a.findViewById(R.id.button_save).performClick();
		assertEquals(a.getString(R.string.radius_error_100), ShadowToast.getTextOfLatestToast());
		assertEquals(0, server.list("fences").length());
		// The increase button adds 100 to the typed radius, so 50 becomes the 150 checked below.
		a.findViewById(R.id.button_increase).performClick();
		a.findViewById(R.id.button_save).performClick();
		await(() -> list.getCount() == 1);
		JSONObject fence = server.list("fences").getJSONObject(0);
		assertEquals("Home", fence.getString("name"));
		assertEquals(150, fence.getInt("radius"));
		// within about 10 m: the way back to WGS-84 is approximate
		assertEquals(22.5431, fence.getDouble("lat"), 1e-4);
		assertEquals(114.187958, fence.getDouble("lng"), 1e-4);
		assertEquals(View.GONE, a.findViewById(R.id.rl_map).getVisibility());
		assertEquals("Home", ((TextView) list.getAdapter().getView(0, null, list)
				.findViewById(R.id.myzone_list_item_textView_name)).getText().toString());

		// edit: the fence's own point is kept
		list.performItemClick(null, 0, 0);
		assertEquals("150", ((EditText) a.findViewById(R.id.textView_radius)).getText().toString());
		((EditText) a.findViewById(R.id.editText_name)).setText("Office");
		((EditText) a.findViewById(R.id.textView_radius)).setText("800");
		// The reduce button takes 100 off the typed radius, so 800 becomes the 700 saved.
		a.findViewById(R.id.button_reduce).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		a.findViewById(R.id.button_save).performClick();
		await(() -> a.findViewById(R.id.rl_map).getVisibility() == View.GONE);
		fence = server.list("fences").getJSONObject(0);
		assertEquals("Office", fence.getString("name"));
		assertEquals(700, fence.getInt("radius"));
		assertEquals(22.5431, fence.getDouble("lat"), 1e-4);

		// delete, after the confirmation
		list.performItemClick(null, 0, 0);
		// The delete only goes out after the confirmation dialog's positive button. The list then
		// empties, and the fences list on server is empty too.
		a.findViewById(R.id.button_del).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		await(() -> list.getCount() == 0);
		assertTrue(ShadowToast.showedToast(a.getString(R.string.deleteSuccess)));
		assertEquals(0, server.list("fences").length());
	}

	@Test
	public void aFenceIsSavedOnAGoogleMapWithItsOwnPoint() throws Exception {
		loginAccount();
		// The map type is set before the screen is built, so DeviceZone starts with that map.
		FMapView.setYWMapType(2, 1);
		// The fence for device 101 is added to server before the screen loads. Saving it unchanged
		// must keep its latitude within 1e-4.
		server.list("fences").put(new JSONObject("{id: 1, deviceID: 101, name: Home, lat: 22.5431, lng: 114.1, radius: 300}"));
		DeviceZone a = Robolectric.buildActivity(DeviceZone.class).setup().get();
		ListView list = (ListView) a.findViewById(R.id.devicezone_listView);
		await(() -> list.getCount() == 1);
		list.performItemClick(null, 0, 0);
		a.findViewById(R.id.button_save).performClick();
		await(() -> a.findViewById(R.id.rl_map).getVisibility() == View.GONE);
		assertEquals(22.5431, server.list("fences").getJSONObject(0).getDouble("lat"), 1e-4);
	}
}
