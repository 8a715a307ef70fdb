/*
 * Runs OBD's check for device 102 and reads the finished screen: the progress, the score, the
 * fault count and a list of systems, each holding its fault rows. Pressing finish returns to the
 * start layout and hides the result.
 */
package com.fw.gps.aikashenghuogoogle.activity;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.fw.gps.aikashenghuogoogle.R;
import com.fw.gps.aikashenghuogoogle.ServerTestCase;
import com.fw.gps.aikashenghuogoogle.util.AppData;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

public class OBDTest extends ServerTestCase {

	private static String text(OBD a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	@Test
	public void runsACheckAndListsTheFaultsBySystem() {
		// The check reads the selected device, so device 102 is chosen before the screen is built.
		AppData.GetInstance(RuntimeEnvironment.getApplication()).setSelectedDevice(102);
		OBD a = Robolectric.buildActivity(OBD.class).setup().get();
		// The check runs over time, and the completed state text marks its end.
		await(() -> text(a, R.id.tv_check_state).equals(a.getString(R.string.detection_completed)));
		assertEquals("100%", text(a, R.id.tv_progress));
		assertEquals("70 points", text(a, R.id.tv_check_result));
		assertEquals("3", text(a, R.id.tv_fault_num));
		assertEquals(View.VISIBLE, a.findViewById(R.id.rl_result).getVisibility());
		ListView lv = (ListView) a.findViewById(R.id.lv);
		// Four system groups, each with one text view per fault in its ll_child.
		assertEquals(4, lv.getAdapter().getCount());
		// power system: P0301 and P0420; network system: U0100
		LinearLayout power = (LinearLayout) lv.getAdapter().getView(0, null, lv).findViewById(R.id.ll_child);
		assertEquals(2, power.getChildCount());
		assertEquals("P0301 Cylinder 1 misfire detected", ((TextView) power.getChildAt(0)).getText().toString());
		// Row 3 is the network system, which holds the single U0100 fault.
		LinearLayout network = (LinearLayout) lv.getAdapter().getView(3, null, lv).findViewById(R.id.ll_child);
		assertEquals(1, network.getChildCount());

		// Finish shows ll_a again and hides rl_result.
		a.findViewById(R.id.btn_finish).performClick();
		assertEquals(View.VISIBLE, a.findViewById(R.id.ll_a).getVisibility());
		assertEquals(View.GONE, a.findViewById(R.id.rl_result).getVisibility());
	}
}
