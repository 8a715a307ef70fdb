package com.fw.gps.aikashenghuogoogle.audio;

import android.content.Context;
import android.media.MediaPlayer;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.fw.gps.aikashenghuogoogle.R;

import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

/**
 * The rows of a voice list: the device's recordings on the left (audio_item_left), the others on
 * the right (audio_item_right). A tap on a row's voice icon plays its recording, one at a time; in
 * batch mode each row has a check box for DelManyVoice.
 */
public class AudioAdapter extends BaseAdapter {

	private final Context context;
	/** The activity's own list: it adds and clears rows itself and then notifies. */
	private final List<AudioModel> list;
	private boolean batchDel = false;
	/** The ids of the checked rows in batch mode. */
	private final Set<String> checked = new HashSet<String>();
	private MediaPlayer player;
	private AudioModel playing;

	public AudioAdapter(Context context, List<AudioModel> list) {
		this.context = context;
		this.list = list;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public int getViewTypeCount() {
		// Two view types, so a recycled view always has the layout of its row's side.
		return 2;
	}

	@Override
	public int getItemViewType(int position) {
		// 1 for a recording that is not the device's (right layout), 0 for the device's own (left
		// layout).
		return list.get(position).isFromMe() ? 1 : 0;
	}

	@Override
	public View getView(int position, View view, ViewGroup parent) {
		final AudioModel model = list.get(position);
		if (view == null) {
			// Inflated only for a new view; a recycled one already has this row's layout because
			// the view types match.
			view = LayoutInflater.from(context).inflate(
					model.isFromMe() ? R.layout.audio_item_right : R.layout.audio_item_left, parent, false);
		}
		((TextView) view.findViewById(R.id.tv_sendtime)).setText(model.getDate());
		((TextView) view.findViewById(R.id.tv_length)).setText(model.getTime()
				+ context.getString(R.string.second));
		((TextView) view.findViewById(R.id.tv_address)).setText(model.getAddress() == null ? ""
				: model.getAddress());
		ImageView iv_chatcontent = (ImageView) view.findViewById(R.id.iv_chatcontent);
		// Compared by identity: only the same model object shows the pause icon.
		iv_chatcontent.setImageResource(model == playing ? R.mipmap.btn_pause : R.mipmap.btn_play);
		iv_chatcontent.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				play(model);
			}
		});
		final CheckBox checkBox_del = (CheckBox) view.findViewById(R.id.checkBox_del);
		checkBox_del.setVisibility(batchDel ? View.VISIBLE : View.GONE);
		// The check state comes from the set, not the view, because views are reused for other
		// rows.
		checkBox_del.setChecked(checked.contains(model.getId()));
		// A click listener rather than a change listener, so the setChecked call above never
		// writes back into the set.
		checkBox_del.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (checkBox_del.isChecked()) {
					checked.add(model.getId());
				} else {
					checked.remove(model.getId());
				}
			}
		});
		return view;
	}

	/** Shows or hides the check boxes; leaving batch mode clears the checks. */
	public void setBatchDel(boolean batchDel) {
		this.batchDel = batchDel;
		// Clears the checks when entering batch mode as well as when leaving it.
		checked.clear();
		notifyDataSetChanged();
	}

	/** The checked rows' ids joined by commas; null when batch mode is off or nothing is checked. */
	public String getBatchDelId() {
		if (!batchDel || checked.isEmpty()) {
			return null;
		}
		StringBuilder ids = new StringBuilder();
		// Walks the list, so the ids come out in row order, such as "3,7", and checked ids that
		// are no longer listed are left out.
		for (AudioModel model : list) {
			if (checked.contains(model.getId())) {
				if (ids.length() > 0) {
					ids.append(',');
				}
				ids.append(model.getId());
			}
		}
		return ids.toString();
	}

	/** Drops the checked rows, once the server has deleted them, and leaves batch mode. */
	public void RemoveBatchDel() {
		// Removes rows through the iterator, so the list can change while it is being walked.
		for (Iterator<AudioModel> it = list.iterator(); it.hasNext();) {
			if (checked.contains(it.next().getId())) {
				it.remove();
			}
		}
		// Also clears the checked ids and redraws the list.
		setBatchDel(false);
	}

	/** Plays a recording from its URL; a tap on the one playing stops it. */
	private void play(AudioModel model) {
		// Read before stopPlay, because stopPlay clears playing.
		boolean again = model == playing;
		stopPlay();
		if (again) {
			return;
		}
		player = new MediaPlayer();
		// Set before preparing, so the row shows pause while the stream loads.
		playing = model;
		try {
			player.setDataSource(model.getPath());
			player.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
				@Override
				public void onPrepared(MediaPlayer mp) {
					mp.start();
				}
			});
			player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
				@Override
				public void onCompletion(MediaPlayer mp) {
					stopPlay();
				}
			});
			// Prepares in the background, and onPrepared starts playback, so the UI thread does
			// not wait for the network.
			player.prepareAsync();
		} catch (Exception e) {
			// A bad source releases the player and clears playing, so no row is left showing
			// pause.
			stopPlay();
			Toast.makeText(context, R.string.getdataerror, Toast.LENGTH_SHORT).show();
		}
		notifyDataSetChanged();
	}

	/** Stops and releases the player, if a recording is playing. */
	public void stopPlay() {
		if (player != null) {
			player.release();
			player = null;
			playing = null;
			notifyDataSetChanged();
		}
	}
}
