package com.fw.gps.aikashenghuogoogle.util;

import java.util.Locale;

/** Converts between kilometres and miles for the screens that show miles. */
public class AllTool {

	/**
	 * Kilometres per mile.
	 */
	private static final double KM_PER_MILE = 1.609344;

	/** Kilometres (or km/h) as miles, with two decimals, for display. */
	public static String kmToMile(double km) {
		// 100 km gives "62.14"; Locale.US keeps the decimal point a dot in every language.
		return String.format(Locale.US, "%.2f", km / KM_PER_MILE);
	}

	/** Kilometres as whole miles, as a setting dialog shows them. */
	public static String kmToMileMath(double km) {
		// 100 km gives "62".
		return String.valueOf(Math.round(km / KM_PER_MILE));
	}

	/** Miles as whole kilometres, as a setting is sent to the device. */
	public static String mileToKmMath(double mile) {
		// 50 miles is 80.4672 km, which gives "80".
		return String.valueOf(Math.round(mile * KM_PER_MILE));
	}
}
