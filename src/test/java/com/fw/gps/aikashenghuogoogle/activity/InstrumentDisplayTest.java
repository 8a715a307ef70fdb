/*
 * Opens InstrumentDisplay for device 102 in a chosen speed unit and checks the gauge texts, the
 * needle angle and the vehicle check button. open stores the device and the unit in AppData before
 * it builds the activity, so each test picks its unit by argument.
 */
package com.fw.gps.aikashenghuogoogle.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.TextView;

import com.fw.gps.aikashenghuogoogle.R;
import com.fw.gps.aikashenghuogoogle.ServerTestCase;
import com.fw.gps.aikashenghuogoogle.util.AppData;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

public class InstrumentDisplayTest extends ServerTestCase {

	private InstrumentDisplay open(int velocityUnit) {
		AppData app = AppData.GetInstance(RuntimeEnvironment.getApplication());
		app.setSelectedDevice(102);
		// 0 gives kilometres and 1 gives miles, as the unit label checks below show.
		app.setVelocityUnit(velocityUnit);
		return Robolectric.buildActivity(InstrumentDisplay.class).setup().get();
	}

	private static String text(InstrumentDisplay a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	@Test
	public void fillsTheGaugesInKilometres() {
		InstrumentDisplay a = open(0);
		// The speed text fills only after the reply, so it is awaited first and the other fields
		// are read after it.
		await(() -> text(a, R.id.tv_carSpeed).equals("64"));
		assertEquals("2150", text(a, R.id.tv_engine_speed));
		assertEquals(a.getString(R.string.KM), text(a, R.id.tv_unit));
		// Advances the main looper one second so the posted work settles before the needle's
		// rotation is read.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		// 64 km/h puts the needle at -(200 - 64) * 0.61 degrees
		assertEquals(-82.96f, a.findViewById(R.id.iv_dot).getRotation(), 0.01f);

		// acc is "1" in the seed, so the vehicle check opens
		a.findViewById(R.id.btn_vehicle_detection).performClick();
		assertEquals(OBD.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void fillsTheGaugesInMiles() {
		InstrumentDisplay a = open(1);
		// The same 64 km/h reads 39.77 in miles: 64 × 0.6214 ≈ 39.77.
		await(() -> text(a, R.id.tv_carSpeed).equals("39.77"));
		assertEquals(a.getString(R.string.MILE), text(a, R.id.tv_unit));
	}

	@Test
	public void anEmptySpeedInMilesShowsAsItCame() throws Exception {
		// Blanks device 102's OBD speed before the screen opens, so the miles conversion meets
		// empty input. The engine speed is awaited to show that the reply has been applied.
		server.find("obd", "deviceID", 102).put("cs", "");
		InstrumentDisplay a = open(1);
		await(() -> text(a, R.id.tv_engine_speed).equals("2150"));
		assertEquals("", text(a, R.id.tv_carSpeed));
	}
}
