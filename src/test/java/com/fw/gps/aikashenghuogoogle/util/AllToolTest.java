/*
 * Checks km/mile conversions returned as strings: kmToMile keeps two decimals; the Math forms
 * round, so 120 km (74.56 mi) gives "75" and 75 mi (120.7 km) gives "121".
 */
package com.fw.gps.aikashenghuogoogle.util;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class AllToolTest {

	@Test
	public void convertsBetweenKilometresAndMiles() {
		assertEquals("62.14", AllTool.kmToMile(100));
		assertEquals(62.14f, Float.valueOf(AllTool.kmToMile(100)), 0.001f);
		assertEquals("75", AllTool.kmToMileMath(120));
		assertEquals("121", AllTool.mileToKmMath(75));
	}
}
