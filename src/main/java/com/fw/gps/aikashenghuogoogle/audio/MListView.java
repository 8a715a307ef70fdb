package com.fw.gps.aikashenghuogoogle.audio;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

import com.fw.gps.aikashenghuogoogle.R;

/**
 * A list with a pull-to-refresh header row at position 0: pulling down from the top and letting go
 * calls OnRefreshListener.toRefresh, and the header shows the loading text until onRefreshFinished.
 */
public class MListView extends ListView {

	public interface OnRefreshListener {
		void toRefresh();
	}

	/** How far, in pixels, the list must be pulled down before a release refreshes it. */
	private static final int PULL_DISTANCE = 80;

	private final View txtHeadTip;
	private OnRefreshListener refreshListener;
	private boolean refreshing = false;
	/**
	 * -1 when no pull is being tracked.
	 */
	private float downY = -1;

	public MListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		View header = LayoutInflater.from(context).inflate(R.layout.head_cus_listview, this, false);
		txtHeadTip = header.findViewById(R.id.txtHeadTip);
		txtHeadTip.setVisibility(View.INVISIBLE);
		// The header is not selectable, so a press on it is no item click or long click.
		addHeaderView(header, null, false);
	}

	public void setOnRefreshListener(OnRefreshListener listener) {
		refreshListener = listener;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			// Only a pull that starts with the header in view counts.
			downY = getFirstVisiblePosition() == 0 ? ev.getY() : -1;
			break;
		case MotionEvent.ACTION_UP:
			if (downY >= 0 && ev.getY() - downY > PULL_DISTANCE && !refreshing
					&& refreshListener != null) {
				// Blocks further toRefresh calls until onRefreshFinished.
				refreshing = true;
				txtHeadTip.setVisibility(View.VISIBLE);
				refreshListener.toRefresh();
			}
			// Each release ends the pull, whether or not it refreshed.
			downY = -1;
			break;
		}
		// Every event is passed on, so scrolling and item clicks still work.
		return super.onTouchEvent(ev);
	}

	public void onRefreshFinished() {
		refreshing = false;
		txtHeadTip.setVisibility(View.INVISIBLE);
	}
}
