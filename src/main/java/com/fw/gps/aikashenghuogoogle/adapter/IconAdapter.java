/*
 * Serves a list of drawable ids as image cells, reusing a recycled cell view when one is given.
 * Each bind attaches a new click listener with the current position, so a recycled cell reports
 * the position it now shows. setIconListener must be called before any cell is tapped.
 */
package com.fw.gps.aikashenghuogoogle.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.fw.gps.aikashenghuogoogle.R;

import java.util.List;

/**
 * The cells of DeviceInfo's icon picker: one image per drawable id of the list. A tap on a cell
 * tells the listener its position.
 */
public class IconAdapter extends BaseAdapter {

	public interface IconListener {
		void setIcon(int position);
	}

	private Context context;
	private List<Integer> list;
	private IconListener iconListener;

	public IconAdapter(Context context, List<Integer> list) {
		this.context = context;
		this.list = list;
	}

	public void setIconListener(IconListener iconListener) {
		this.iconListener = iconListener;
	}

	public int getCount() {
		return list.size();
	}

	public Object getItem(int position) {
		return list.get(position);
	}

	public long getItemId(int position) {
		// The position doubles as the item id.
		return position;
	}

	public View getView(final int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			// Inflated only when there is no recycled view to reuse.
			convertView = LayoutInflater.from(context).inflate(R.layout.item_icon, parent, false);
		}
		((ImageView) convertView.findViewById(R.id.iv)).setImageResource(list.get(position));
		// Replaced on every bind so the captured position matches the cell's current item.
		convertView.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				iconListener.setIcon(position);
			}
		});
		return convertView;
	}
}
