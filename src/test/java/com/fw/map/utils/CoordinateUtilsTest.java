/*
 * Checks the WGS-84, GCJ-02 and BD-09 conversions, which take and return longitude first.
 */
package com.fw.map.utils;

import static org.junit.Assert.assertArrayEquals;

import org.junit.Test;

public class CoordinateUtilsTest {

	@Test
	public void convertsKnownPointsAndBack() {
		// Tiananmen, Beijing: published values of the WGS-84 / GCJ-02 / BD-09 formulas.
		assertArrayEquals(new double[] { 116.41024449916938, 39.91640428150164 },
				CoordinateUtils.wgs84togcj02(116.404, 39.915), 1e-9);
		assertArrayEquals(new double[] { 116.41036949371029, 39.92133699351021 },
				CoordinateUtils.gcj02tobd09(116.404, 39.915), 1e-9);
		assertArrayEquals(new double[] { 116.39762729119315, 39.90865673957631 },
				CoordinateUtils.bd09togcj02(116.404, 39.915), 1e-9);

		double[] gcj = CoordinateUtils.wgs84togcj02(114.0579, 22.5431);
		// The reverse conversions are checked only to 2e-5 and 1e-5 degrees, so a round trip need
		// not return the exact point.
		assertArrayEquals(new double[] { 114.0579, 22.5431 }, CoordinateUtils.gcj02towgs84(gcj[0], gcj[1]), 2e-5);
		double[] bd = CoordinateUtils.gcj02tobd09(gcj[0], gcj[1]);
		assertArrayEquals(gcj, CoordinateUtils.bd09togcj02(bd[0], bd[1]), 1e-5);
	}

	@Test
	public void leavesPointsAbroadUnchanged() {
		// Points outside China must come back exactly as given, hence a tolerance of zero.
		assertArrayEquals(new double[] { -0.1276, 51.5072 }, CoordinateUtils.wgs84togcj02(-0.1276, 51.5072), 0);
		assertArrayEquals(new double[] { 139.7671, 35.6812 }, CoordinateUtils.gcj02towgs84(139.7671, 35.6812), 0);
	}
}
