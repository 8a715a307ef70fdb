package com.fw.gps.aikashenghuogoogle.util;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

/**
 * A needle gauge view. InstrumentDisplay only declares a field of this type (its needle is the
 * ImageView iv_dot) and no layout uses it, so it draws nothing.
 */
public class DashboardView extends View {

	/**
	 * Only the inflation constructor exists, so building it in code needs attrs passed explicitly.
	 */
	public DashboardView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
