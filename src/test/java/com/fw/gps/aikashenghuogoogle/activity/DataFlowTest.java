/*
 * Checks DataFlow's vehicle data screen for two devices, each selected in AppData just before the
 * activity is built. Device 102 has data, so the values appear with their units. Device 101's
 * reply has none, so the screen shows zeros and a no_results toast instead of failing. The open
 * helper must set the selected device before building the screen, or the screen loads the device
 * that was already selected.
 */
package com.fw.gps.aikashenghuogoogle.activity;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.TextView;

import com.fw.gps.aikashenghuogoogle.R;
import com.fw.gps.aikashenghuogoogle.ServerTestCase;
import com.fw.gps.aikashenghuogoogle.util.AppData;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

public class DataFlowTest extends ServerTestCase {

	private DataFlow open(int deviceId) {
		AppData.GetInstance(RuntimeEnvironment.getApplication()).setSelectedDevice(deviceId);
		return Robolectric.buildActivity(DataFlow.class).setup().get();
	}

	private static String text(DataFlow a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	@Test
	public void showsTheDataAndHidesTheEmptyRange() {
		DataFlow a = open(102);
		// The voltage text is the sign that the reply has been shown. After it, the other fields
		// are read without waiting.
		await(() -> text(a, R.id.tv_battery_voltage).equals("12.6V"));
		assertEquals("LSGAA54E0HS000102", text(a, R.id.tv_VIN_code));
		assertEquals("12345.6km", text(a, R.id.tv_total_mileage));
		assertEquals("42%", text(a, R.id.tv_oil_percentage));
		// xhlc is "0" in the seed: the range row goes, the fuel-level row stays
		assertEquals(View.GONE, a.findViewById(R.id.ll_xu_hang).getVisibility());
		assertEquals(View.VISIBLE, a.findViewById(R.id.ll_you_liang).getVisibility());
	}

	@Test
	public void aFirstReplyWithoutDataShowsZerosInsteadOfCrashing() {
		DataFlow a = open(101);
		// The test waits for any toast and then checks that it is no_results. The zero voltage
		// proves the empty reply was still shown.
		await(() -> ShadowToast.getTextOfLatestToast() != null);
		assertEquals(a.getString(R.string.no_results), ShadowToast.getTextOfLatestToast());
		assertEquals("0V", text(a, R.id.tv_battery_voltage));
		assertEquals(View.GONE, a.findViewById(R.id.ll_xu_hang).getVisibility());
	}
}
