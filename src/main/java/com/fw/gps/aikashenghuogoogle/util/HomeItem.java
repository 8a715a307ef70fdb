package com.fw.gps.aikashenghuogoogle.util;

import android.view.View;

/** One cell of Home's grid: its icon, its title (0 for a blank cell) and what a tap does. */
public class HomeItem {
	/**
	 * Plain fields with no checks; the grid reads whatever is set.
	 */
	public int icon;
	public int title;
	public View.OnClickListener listener;
}
