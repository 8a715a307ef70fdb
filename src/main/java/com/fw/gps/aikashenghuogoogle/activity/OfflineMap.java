/*
 * Manages Baidu offline city maps with two switchable lists: every city that offers an offline
 * map, and the maps already on the device. MKOfflineMap is set up in onCreate with this activity
 * as its listener, and it is the only data source. Tapping a city asks for confirmation and then
 * starts a download. Rows in the local list start, pause, update or remove a map. Download state
 * callbacks arrive in onGetOfflineMapState, which reloads the local list through updateView, and
 * the map module is destroyed when the activity is.
 */
package com.fw.gps.aikashenghuogoogle.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.AlertDialog.Builder;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baidu.mapapi.map.offline.MKOLSearchRecord;
import com.baidu.mapapi.map.offline.MKOLUpdateElement;
import com.baidu.mapapi.map.offline.MKOfflineMap;
import com.baidu.mapapi.map.offline.MKOfflineMapListener;
import com.fw.gps.aikashenghuogoogle.R;

import java.util.ArrayList;
import java.util.HashMap;

public class OfflineMap extends Activity implements MKOfflineMapListener {
	private MKOfflineMap mOffline = null;
	/**
	 * 已下载的离线地图信息列表
	 */
	private ArrayList<MKOLUpdateElement> localMapList = null;
	/**
	 * Rebuilt from localMapList, keyed by the city ID as a string, in both initView and
	 * updateView.
	 */
	private HashMap<String, MKOLUpdateElement> localMapDict = null;

	/**
	 * 全部支持离线地图的城市列表
	 */
	private ArrayList<MKOLSearchRecord> allMapList = null;

	private LocalMapAdapter lAdapter = null;
	private AllListAdapter myAllListAdapter;
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.offlinemap);

		mOffline = new MKOfflineMap();
		// Registers this activity as the MKOfflineMapListener, so download events come to
		// onGetOfflineMapState.
		mOffline.init(this);
		
		findViewById(R.id.button_back).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		initView();
	}

	private void initView() {

		/**
		 * 全国离线地图列表初始化
		 */

		ListView citylistView = (ListView) findViewById(R.id.allcitylist);

		// A null city list is replaced by an empty one so that AllListAdapter.getCount can always
		// call size().
		allMapList = mOffline.getOfflineCityList();
		if (allMapList == null) {
			allMapList = new ArrayList<MKOLSearchRecord>();
		}
		myAllListAdapter = new AllListAdapter(this);
		citylistView.setAdapter(myAllListAdapter);

		citylistView.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(
                    AdapterView<?> parent, View view, final int position, long id) {
				AlertDialog	.Builder ibuilder = new Builder(
						OfflineMap.this);
				// position is final so the dialog's button can still look up the same city when it
				// is pressed later.
				ibuilder.setMessage("确定要下载" + allMapList.get(position).cityName
						+ "的离线地图吗");
				ibuilder.setTitle("提示");
				ibuilder.setPositiveButton("确定",
						new DialogInterface.OnClickListener() {
							public void onClick(
									DialogInterface dialog, int which) {
								dialog.dismiss();
								// Only starts the download. The local list catches up when the
								// offline map callback runs updateView.
								mOffline.start(allMapList.get(position).cityID);
							}
						});
				ibuilder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
					public void onClick(
							DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
				ibuilder.create().show();

			}
		});

		/**
		 * 已下载离线地图管理列表初始化
		 */
		localMapDict = new HashMap<String, MKOLUpdateElement>();
		// The same null-to-empty rule as for allMapList, because LocalMapAdapter reads
		// localMapList directly.
		localMapList = mOffline.getAllUpdateInfo();
		if (localMapList == null) {
			localMapList = new ArrayList<MKOLUpdateElement>();
		}
		for (MKOLUpdateElement e : localMapList) {
			localMapDict.put(String.valueOf(e.cityID), e);
		}
		// The variable is reused for the second list view; the first list keeps its adapter and
		// click listener.
		citylistView = (ListView) findViewById(R.id.localmaplist);
		lAdapter = new LocalMapAdapter();
		citylistView.setAdapter(lAdapter);

		LinearLayout citylistLayout = (LinearLayout) findViewById(R.id.citylist_layout);
		LinearLayout localMapLayout = (LinearLayout) findViewById(R.id.localmap_layout);
		// The screen opens on the full city list.
		localMapLayout.setVisibility(View.GONE);
		citylistLayout.setVisibility(View.VISIBLE);
	}

	/**
	 * 切换至城市列表
	 */
	public void clickCityListButton(View v) {
		// Public with a single View parameter, the form a layout onClick attribute calls. The
		// selected tab gets list_tab2 and white text, and the other tab list_tab and black text.
		LinearLayout citylistLayout = (LinearLayout) findViewById(R.id.citylist_layout);
		LinearLayout localMapLayout = (LinearLayout) findViewById(R.id.localmap_layout);
		localMapLayout.setVisibility(View.GONE);
		citylistLayout.setVisibility(View.VISIBLE);
		Button cityListButton = (Button) findViewById(R.id.clButton);
		cityListButton.setBackgroundResource(R.drawable.list_tab2);
		Button localListButton = (Button) findViewById(R.id.localButton);
		localListButton.setBackgroundResource(R.drawable.list_tab);
		cityListButton.setTextColor(Color.WHITE);
		localListButton.setTextColor(Color.BLACK);
	}

	/**
	 * 查看已下载的离线地图
	 */
	public void clickLocalMapListButton(View v) {
		// The mirror of clickCityListButton: shows the downloaded maps and swaps the two tab
		// styles.
		LinearLayout citylistLayout = (LinearLayout) findViewById(R.id.citylist_layout);
		LinearLayout localMapLayout = (LinearLayout) findViewById(R.id.localmap_layout);
		localMapLayout.setVisibility(View.VISIBLE);
		citylistLayout.setVisibility(View.GONE);
		Button cityListButton = (Button) findViewById(R.id.clButton);
		cityListButton.setBackgroundResource(R.drawable.list_tab);
		Button localListButton = (Button) findViewById(R.id.localButton);
		localListButton.setBackgroundResource(R.drawable.list_tab2);
		cityListButton.setTextColor(Color.BLACK);
		localListButton.setTextColor(Color.WHITE);
	}

	/**
	 * 离线地图管理列表适配器
	 */
	public class LocalMapAdapter extends BaseAdapter {
		public int getCount() {
			return localMapList.size();
		}

		public Object getItem(int index) {
			return localMapList.get(index);
		}

		public long getItemId(int position) {
			return position;
		}

		/**
		 * Reuses convertView. This works because initViewItem resets every text, enabled state and
		 * listener for the current element on each bind.
		 */
		public View getView(int index, View view, ViewGroup parent) {
			MKOLUpdateElement e = (MKOLUpdateElement) getItem(index);
			if (view == null) {
				view = View.inflate(OfflineMap.this, R.layout.offlinemap_loc_item, null);
			}
			initViewItem(view, e);
			return view;
		}

		void initViewItem(View   view, final MKOLUpdateElement e) {
			Button   start = (Button) view.findViewById(R.id.start);
			Button   del = (Button) view.findViewById(R.id.remove);
			TextView title = (TextView) view.findViewById(R.id.title);
			TextView update = (TextView) view.findViewById(R.id.update);
			TextView ratio = (TextView) view.findViewById(R.id.ratio);
			ratio.setText(e.ratio + "%");
			title.setText(e.cityName);
			if (e.update) {
				update.setText("可更新");
			} else {
				update.setText("最新");
			}
			// status 3: suspended, status 1: downloading
			if (e.status == 3) {
				start.setText("开始");
				start.setEnabled(true);
			} else if (e.status == 1) {
				start.setText("暂停");
				start.setEnabled(true);
			} else {
				// Outside statuses 3 and 1 the label depends on the update flag and then on
				// completion. A map with update false and ratio 100 gets a disabled "更新" button,
				// and one with ratio 60 gets "开始".
				if(e.update)
				{
					start.setText("更新");
					start.setEnabled(true);
				}else if(e.ratio < 100)
				{
					start.setText("开始");
					start.setEnabled(true);
				}else
				{
					start.setText("更新");
					start.setEnabled(false);
				}
			}
			
			del.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					// The row is rebuilt from a fresh getAllUpdateInfo list, so the removed map
					// disappears right away.
					mOffline.remove(e.cityID);
					updateView();
				}
			});
			
			start.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					// As in the label logic above, an incomplete map that also has an update is
					// removed and then started again.
					if (e.status == 3) {
						mOffline.start(e.cityID);
					} else if (e.status == 1) {
						mOffline.pause(e.cityID);
					} else if(e.ratio < 100 && !e.update)
					{
						mOffline.start(e.cityID);
					}
					else if(e.update)
					{
						mOffline.remove(e.cityID);
						mOffline.start(e.cityID);
					}
					// Rebinds rows with the elements already held. New status and ratio values
					// appear only after updateView reloads the list.
					lAdapter.notifyDataSetChanged();
				}
			});
		}
	}
	
	/**
	 * Reloads the downloaded map info from MKOfflineMap, applies the same null-to-empty rule and
	 * rebuilds localMapDict. Both the remove button and the state callback use it.
	 */
	public void updateView() {
		localMapList = mOffline.getAllUpdateInfo();
		if (localMapList == null) {
			localMapList = new ArrayList<MKOLUpdateElement>();
		}
		localMapDict.clear();
		for (MKOLUpdateElement e : localMapList) {
			localMapDict.put(String.valueOf(e.cityID), e);
		}
		lAdapter.notifyDataSetChanged();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	public void onGetOfflineMapState(int type, int state) {
		switch (type) {
		   case 0: { // download progress update
			// For this event state is used as a city ID. The list is reloaded only when that city
			// has update info.
			MKOLUpdateElement update = mOffline.getUpdateInfo(state);
			if(update != null)
			{
				updateView();
			}
		}
			break;
		
		    case 6: // new offline map found
			// Only logged; the city lists are not reloaded for this event. Any other event type is
			// ignored.
			Log.d("OfflineDemo", String.format("add offlinemap num:%d", state));
			break;
		}
	}
	
	/**
	 * 全国离线地图列表适配器
	 */
	private class AllListAdapter extends BaseAdapter {
		/**
		 * Used only to get a LayoutInflater; rows read allMapList from the enclosing activity.
		 */
		private Context mContext;

		public AllListAdapter(Context context) {
			this.mContext = context;
		}

		@Override
		public int getCount() {
			return allMapList.size();
		}

		@Override
		public Object getItem(int position) {
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			RelativeLayout mRelativeLayout = null;
			if (convertView == null) {
				// The cast needs offlinemap_all_item's root to be a RelativeLayout; a recycled
				// convertView is cast the same way.
				mRelativeLayout = (RelativeLayout) LayoutInflater.from(mContext).inflate(R.layout.offlinemap_all_item, parent, false);

			} else {
				mRelativeLayout = (RelativeLayout) convertView;
			}

			TextView textView_title = (TextView) mRelativeLayout.findViewById(R.id.textView_title);
			textView_title.setText(allMapList.get(position).cityName);

			TextView textView_size = (TextView) mRelativeLayout.findViewById(R.id.textView_size);
			textView_size.setText(formatDataSize(allMapList.get(position).size));

			return mRelativeLayout;

		}

	}
	
	/**
	 * Sizes under 1024*1024 are shown as whole kilobytes, rounded down: 500000 gives "488K".
	 * Larger sizes get one decimal place in megabytes: 3000000 / 1048576 ≈ 2.86 gives "2.9M". The
	 * decimal separator follows the default locale.
	 */
	public String formatDataSize(int size) {
		String ret = "";
		if (size < (1024 * 1024)) {
			ret = String.format("%dK", size / 1024);
		} else {
			ret = String.format("%.1fM", size / (1024 * 1024.0));
		}
		return ret;
	}

	@Override
	protected void onDestroy() {
		// 退出时，销毁离线地图模块
		mOffline.destroy();
		super.onDestroy();
	}

}
