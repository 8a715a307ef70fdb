/*
 * Lists the devices kept in Application's device array, rebuilding the shown subset whenever the
 * filter changes, the screen resumes or a GetDeviceList reply arrives. Each filter pass reads the
 * status code from the "status" string: codes 1 and 2 count as online, and every other code counts
 * as offline. The refresh button asks the server again through getDeviceList, which other screens
 * can also call with their own listener and flag. A successful reply replaces the shared array
 * before the list is redrawn. The adapter reads shownList directly, so each change to it is
 * followed by notifyDataSetChanged.
 */
package com.fw.gps.aikashenghuogoogle.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.fw.gps.aikashenghuogoogle.R;
import com.fw.gps.aikashenghuogoogle.util.AppData;
import com.fw.gps.aikashenghuogoogle.util.Application;
import com.fw.gps.aikashenghuogoogle.util.WebService;
import com.fw.gps.aikashenghuogoogle.util.WebService.WebServiceListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Main's second tab: the devices of the current user with their status, filtered to all, online
 * (moving or stationary) or offline. A tap selects the device and sends the "com.fw.gps.device"
 * broadcast, so Main shows Home for it.
 */
public class DeviceList extends Activity implements View.OnClickListener, WebServiceListener {

	private static final int FILTER_ALL = 0;
	private static final int FILTER_ONLINE = 1;
	private static final int FILTER_OFFLINE = 2;

	private int filter = FILTER_ALL;
	/**
	 * The devices that pass the current filter, in the shared array's order; list positions index
	 * into it.
	 */
	private List<JSONObject> shownList = new ArrayList<JSONObject>();
	private MyAdapter myAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.devicelist);
		findViewById(R.id.button_all).setOnClickListener(this);
		findViewById(R.id.button_online).setOnClickListener(this);
		findViewById(R.id.button_offline).setOnClickListener(this);
		findViewById(R.id.btn_refresh).setOnClickListener(this);
		findViewById(R.id.button_right).setOnClickListener(this);
		View userList = findViewById(R.id.btn_left);
		userList.setOnClickListener(this);
		// Only an account login has a user tree.
		userList.setVisibility(AppData.GetInstance(this).getLoginType() == 0 ? View.VISIBLE : View.GONE);

		ListView lv = (ListView) findViewById(R.id.lv);
		myAdapter = new MyAdapter(this);
		lv.setAdapter(myAdapter);
		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				try {
					// Selection goes by the tapped row of the filtered list, not of the shared
					// array, so positions match what is shown.
					AppData.GetInstance(DeviceList.this).selectDevice(shownList.get(position));
					Intent intent = new Intent();
					intent.setAction("com.fw.gps.device");
					sendBroadcast(intent);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
		// UserList may have replaced the device list with another user's.
		showList();
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.button_all) {
			filter = FILTER_ALL;
			showList();
		} else if (id == R.id.button_online) {
			filter = FILTER_ONLINE;
			showList();
		} else if (id == R.id.button_offline) {
			filter = FILTER_OFFLINE;
			showList();
		} else if (id == R.id.btn_refresh) {
			getDeviceList(this, 0, this);
		} else if (id == R.id.button_right) {
			startActivity(new Intent(this, SearchDevice.class));
		} else if (id == R.id.btn_left) {
			startActivity(new Intent(this, UserList.class));
		}
	}

	/**
	 * Asks for all the devices of AppData's user, or for the logged-in device after a plate login;
	 * the reply goes to the listener under flagId.
	 */
	static void getDeviceList(Context context, int flagId, WebServiceListener listener) {
		WebService webService = new WebService(context, flagId, true, "GetDeviceList");
		HashMap<String, Object> properity = new HashMap<String, Object>();
		AppData appData = AppData.GetInstance(context);
		// Login type 0 queries by user id; any other type queries by the selected device.
		properity.put("ID", appData.getLoginType() == 0 ? appData.getUserId() : appData.getSelectedDevice());
		properity.put("PageNo", 1);
		// One page of this size asks for every device at once.
		properity.put("PageCount", 999999);
		properity.put("TypeID", appData.getLoginType());
		properity.put("IsAll", true);
		properity.put("Language", context.getResources().getConfiguration().locale.getLanguage());
		webService.addWebServiceListener(listener);
		webService.SyncGet(properity);
	}

	@Override
	public void onWebServiceReceive(String method, int flagId, String result) {
		try {
			JSONObject jo = new JSONObject(result);
			// A nonzero state leaves the stored array and the shown list as they were.
			if (jo.getInt("state") == 0) {
				Application.SetDeviceListArray(jo.getJSONArray("arr"), result);
				showList();
			} else {
				Toast.makeText(this, R.string.nodevice, Toast.LENGTH_SHORT).show();
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/** The label of a device status "code" or "code-extra". */
	static int statusLabel(String status) {
		int[] labels = { R.string.notenabled, R.string.movement, R.string.stationary, R.string.offline,
				R.string.arrears };
		int code = statusCode(status);
		// Code 10 has its own label; every other code indexes the array, so "1-..." gives movement
		// and "3-..." gives offline.
		return code == 10 ? R.string.dormant : labels[code];
	}

	/** The status code, the part of "code-extra" before the dash. */
	static int statusCode(String status) {
		// Text without a dash splits into one part, so "2" and "2-x" both give 2; a part that is
		// not a number throws NumberFormatException.
		return Integer.parseInt(status.split("-")[0]);
	}

	private void showList() {
		shownList.clear();
		try {
			for (int i = 0; i < Application.GetDeviceListArray().length(); i++) {
				JSONObject device = Application.GetDeviceListArray().getJSONObject(i);
				int code = statusCode(device.getString("status"));
				boolean online = code == 1 || code == 2;
				// For the online and offline filters, a device is kept when its online flag equals
				// whether the online filter is chosen. With code 2, the online filter keeps the
				// device and the offline filter drops it.
				if (filter == FILTER_ALL || (filter == FILTER_ONLINE) == online) {
					shownList.add(device);
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		myAdapter.notifyDataSetChanged();
	}

	private class MyAdapter extends BaseAdapter {
		private Context mContext;

		public MyAdapter(Context context) {
			mContext = context;
		}

		public int getCount() {
			return shownList.size();
		}

		public Object getItem(int position) {
			return shownList.get(position);
		}

		public long getItemId(int position) {
			return position;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				// Rows are reused when the list passes a recycled view, so every field is set
				// again below.
				convertView = LayoutInflater.from(mContext).inflate(R.layout.devicelist_item, parent, false);
			}
			TextView name = (TextView) convertView.findViewById(R.id.devicelist_item_textView_name);
			TextView status1 = (TextView) convertView.findViewById(R.id.devicelist_item_textView_status1);
			TextView status2 = (TextView) convertView.findViewById(R.id.devicelist_item_textView_status2);
			try {
				JSONObject device = shownList.get(position);
				name.setText(device.getString("name"));
				String[] status = device.getString("status").split("-");
				status1.setText(statusLabel(device.getString("status")));
				// The part after the first dash, if there is one, goes in the second status field.
				// With no dash the field is cleared, so a reused row shows no stale text.
				status2.setText(status.length > 1 ? status[1] : "");
			} catch (JSONException e) {
				e.printStackTrace();
			}
			return convertView;
		}
	}
}
