/*
 * Searches the devices already loaded in Application by name or SN and lets the user pick one.
 * initList copies the records into deviceList once in onCreate. searchDevice filters them into
 * resultList, which MyAdapter displays. Tapping a row stores the choice in AppData, broadcasts the
 * "com.fw.gps.device" action with deviceId and fromSearch, and closes the screen.
 */
package com.fw.gps.aikashenghuogoogle.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.fw.gps.aikashenghuogoogle.R;
import com.fw.gps.aikashenghuogoogle.util.AppData;
import com.fw.gps.aikashenghuogoogle.util.Application;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class SearchDevice extends Activity implements View.OnClickListener {

	private EditText et_search;
	private ListView lv;
	private List<device> deviceList;
	private MyAdapter myAdapter;

	/**
	 * Shared by searchDevice, which fills it, the adapter, which reads it, and the item click,
	 * which takes a position; list positions equal indices here.
	 */
	List<device> resultList = new ArrayList<device>();
	private Activity mContext;
	class ViewHolder {
		TextView tv_name;
		TextView tv_status;
		
	}

	/**
	 * initList fills only id, sn, sendCommand, name and status.
	 */
	class device {
		int id;
		String sn;
		String carNum;
		String model;
		String name;
		String deviceName;
		String sendCommand;
		String status;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.search_device);
		mContext = this;
		// Both buttons are routed to onClick, which switches on the view id.
		findViewById(R.id.btn_search).setOnClickListener(this);
		findViewById(R.id.button_back).setOnClickListener(this);
		et_search = (EditText) findViewById(R.id.et_search);
		lv = (ListView) findViewById(R.id.lv);

		initList();
		myAdapter = new MyAdapter(mContext);
		lv.setAdapter(myAdapter);
		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
									int position, long id) {
				AppData.GetInstance(SearchDevice.this).setSelectedDevice(resultList.get(position).id);
				AppData.GetInstance(SearchDevice.this).setSelectedDeviceName(resultList.get(position).name);
				AppData.GetInstance(SearchDevice.this).setCommand(resultList.get(position).sendCommand);
				Intent intent = new Intent();
				intent.setAction("com.fw.gps.device");
				intent.putExtra("deviceId", resultList.get(position).id);
				intent.putExtra("fromSearch", true);
				// The broadcast carries the chosen id to listeners elsewhere, and finish then
				// closes the search screen.
				sendBroadcast(intent);
				finish();
			}
		});

	}

	/**
	 * A JSONException on any record ends the loop, keeping the records added before it.
	 */
	private void initList() {
		try {
			deviceList = new ArrayList<device>();
			Application app = (Application) getApplication();
			if(app.GetDeviceListArray() != null) {
				for (int i = 0; i < app.GetDeviceListArray().length(); i++) {
					JSONObject deviceJson = app.GetDeviceListArray().getJSONObject(i);
					device s = new device();
					s.id = deviceJson.getInt("id");
					s.sn = deviceJson.getString("sn");
					s.sendCommand = deviceJson.getString("sendCommand");
					s.name = deviceJson.getString("name");
					s.status = deviceJson.getString("status");
					deviceList.add(s);
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.btn_search:
				String keyword = et_search.getText().toString().trim();
				// A blank or whitespace-only keyword does nothing and leaves the previous results
				// shown.
				if (!TextUtils.isEmpty(keyword)) {
					searchDevice(keyword);
				}
				break;
			case R.id.button_back:
				finish();
				break;

		}
	}


	void searchDevice(String keyword) {
		// Ignoring case, a name matches by containment but an SN only by equality: "car" matches
		// the name "My Car 2", while an SN must equal the whole keyword.
		String str = keyword.toLowerCase();
		// Cleared on each search so that results never accumulate.
		resultList.clear();
		for (int i = 0; i < deviceList.size(); i++) {
			// 判断依据 ：名称 或 SN
			if (deviceList.get(i).name.toLowerCase().contains(str)
					|| deviceList.get(i).sn.toLowerCase().equals(str)) {
				resultList.add(deviceList.get(i));
			}
		}
		// With no match the list is emptied and a toast says so.
		if (resultList.size() <= 0) {
			Toast.makeText(this, R.string.no_result, 2000).show();
		}
		myAdapter.notifyDataSetChanged();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The screen closes once on the key press and not again on the release.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
			finish();
			return true;
		}

		return super.onKeyDown(keyCode, event);
	}

	/**
	 * 适配器
	 */
	private class MyAdapter extends BaseAdapter {
		private Context mContext;

		public MyAdapter(Context context) {
			this.mContext = context;
		}

		@Override
		public int getCount() {
			return resultList.size();
		}

		@Override
		public Object getItem(int position) {
			// Returns the position rather than the record; callers index resultList themselves.
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			// A new row is inflated on every call, without reusing convertView.
			ViewHolder vh = new ViewHolder();
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.search_device_item, parent, false);
			vh.tv_name = (TextView) convertView.findViewById(R.id.tv_name);

			vh.tv_status = (TextView) convertView.findViewById(R.id.tv_status);
			vh.tv_name.setText(resultList.get(position).name);
			// Status is either "code" or "code-carNo": "2-ABC123" gives code 2 and the stationary
			// label followed by ABC123.
			int dashIndex = resultList.get(position).status.indexOf("-");
			int status = 0;
			String carNo = "";
			if (dashIndex >= 0) {
				String[] s = resultList.get(position).status.split("-");
				status = Integer.parseInt(s[0]);
				if (s.length > 1)
					carNo = s[1];
			} else
				status = Integer.valueOf(resultList.get(position).status);
			// Codes 0, 10, 4, 3, 2 and 1 get a label prefix; any other code shows only the carNo
			// text.
			switch (status) {
				case 0:
					carNo = getResources().getString(R.string.notenabled) + " " + carNo;
					break;
				case 10:
					carNo = getResources().getString(R.string.dormant) + " " + carNo;
					break;
				case 4:
					carNo = getResources().getString(R.string.arrears) + " " + carNo;
					break;
				// The code 3 label depends on the model of the currently selected device, not on
				// this row's device. With login type 0 the model is looked up in the app device
				// list; otherwise it comes from AppData. Models 106, 196 and 107 show dormant, and
				// anything else, including 0 when the device is not found, shows offline.
				case 3:
					// 判断此时该设备的类型项目，是否需要显示离线
					// 查找应用中的设备类型
					Application app1 = (Application) getApplication();
					int model = 0;
					if (AppData.GetInstance(SearchDevice.this).getLoginType() == 0) {
						for (int i = 0; i < Application.GetDeviceListArray().length(); i++) {
							try {
								if(AppData.GetInstance(SearchDevice.this).getSelectedDevice() == Application.GetDeviceListArray().getJSONObject(i).getInt("id")) {
									model = Application.GetDeviceListArray().getJSONObject(i).getInt("model");
									break;
								}
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
					} else {
						model = AppData.GetInstance(SearchDevice.this).getSelectedDeviceModel();
					}
					if (model == 106 || model == 196 || model == 107) {
						carNo = getResources().getString(R.string.dormant) + " " + carNo;
					} else {
						carNo = getResources().getString(R.string.offline) + " " + carNo;
					}
					break;
				case 2:
					carNo = getResources().getString(R.string.stationary) + " " + carNo;
					break;
				case 1:
					carNo = getResources().getString(R.string.movement) + " " + carNo;
					break;

			}
			vh.tv_status.setText(carNo);
			return convertView;
		}
	}
}
