/*
 * Every time the screen resumes, GetData asks for the list with "GetWarnList" under flag 0. The
 * clear button asks for confirmation in a dialog and then sends "ClearWarn" under flag 1. putOwner
 * fills in the same owner fields for both requests. Both replies arrive in onWebServiceReceive,
 * which rebuilds the shared list that MyListAdapter reads and then refreshes the view.
 */
package com.fw.gps.aikashenghuogoogle.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.fw.gps.aikashenghuogoogle.R;
import com.fw.gps.aikashenghuogoogle.util.AppData;
import com.fw.gps.aikashenghuogoogle.util.WebService;
import com.fw.gps.aikashenghuogoogle.util.WebService.WebServiceListener;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;

/**
 * Main's fourth tab: the alarm messages of the user's devices (of the device, for a device
 * login), newest first, from GetWarnList; tv_clear deletes them with ClearWarn.
 */
public class Message extends Activity implements WebServiceListener {

	/**
	 * The alarm rows, written by onWebServiceReceive and read by MyListAdapter on the UI thread.
	 */
	private List<JSONObject> list = new LinkedList<JSONObject>();
	private MyListAdapter myListAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// The layout comes from layout() instead of a constant, so an overriding method can change
		// it.
		setContentView(layout());

		ListView listView = (ListView) findViewById(R.id.listView);
		myListAdapter = new MyListAdapter(this);
		listView.setAdapter(myListAdapter);

		findViewById(R.id.tv_clear).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				AlertDialog.Builder builder = new AlertDialog.Builder(Message.this);
				builder.setTitle(R.string.clear).setMessage(R.string.sure_delete)
						.setNegativeButton(R.string.cancel, null)
						.setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								// Flag 1 marks this reply as the clear result, so the reply
								// handler does not read an arr from it.
								WebService web = new WebService(Message.this, 1, true, "ClearWarn");
								HashMap<String, Object> params = new HashMap<String, Object>();
								putOwner(params);
								web.addWebServiceListener(Message.this);
								web.SyncGet(params);
							}
						});
				builder.show();
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The list is fetched again on every resume, including the first show after onCreate.
		GetData();
	}

	protected int layout() {
		return R.layout.message;
	}

	/** Whose alarms: the user's devices for an account login, otherwise the device's. */
	protected void putOwner(HashMap<String, Object> params) {
		AppData appData = AppData.GetInstance(this);
		if (appData.getLoginType() == 0) {
			params.put("ID", appData.getUserId());
		} else {
			params.put("ID", appData.getSelectedDevice());
		}
		// TypeID sends the raw login type, while ID holds a user id for type 0 or the selected
		// device for any other type.
		params.put("TypeID", appData.getLoginType());
	}

	private void GetData() {
		WebService web = new WebService(this, 0, true, "GetWarnList");
		HashMap<String, Object> params = new HashMap<String, Object>();
		putOwner(params);
		params.put("TimeZones", AppData.GetInstance(this).getTimeZone());
		web.addWebServiceListener(this);
		web.SyncGet(params);
	}

	@Override
	public void onWebServiceReceive(String method, int FlagId, String Data) {
		try {
			JSONObject json = new JSONObject(Data);
			int state = json.getInt("state");
			// Only states 0 and 2002 empty the rows, so any other state keeps the rows already
			// shown; after a clear with state 0 the list shows empty.
			if (state == 0 || state == 2002) {
				list.clear();
			}
			// Only a list reply (flag 0) with state 0 adds rows, and it adds them in the server's
			// order.
			if (FlagId == 0 && state == 0) {
				JSONArray arr = json.getJSONArray("arr");
				for (int i = 0; i < arr.length(); i++) {
					list.add(arr.getJSONObject(i));
				}
			} else if (FlagId == 0 && state == 2002) {
				Toast.makeText(this, R.string.no_result, Toast.LENGTH_SHORT).show();
			} else if (state != 0) {
				Toast.makeText(this, R.string.getdataerror, Toast.LENGTH_SHORT).show();
			}
			// The view is refreshed after every parsed reply, whether or not the rows changed.
			myListAdapter.notifyDataSetChanged();
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	private class MyListAdapter extends BaseAdapter {
		private final LayoutInflater inflater;

		MyListAdapter(Context context) {
			inflater = LayoutInflater.from(context);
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
			// A row's position serves as its id, since the rows have no key of their own.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A recycled row view is reused and a new one is inflated only when none is given;
			// passing false keeps the ListView as the one that attaches it.
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.message_list_item, parent, false);
			}
			// optString gives "" for a missing key, so a row with a field missing shows a blank
			// text instead of throwing.
			JSONObject item = list.get(position);
			((TextView) convertView.findViewById(R.id.list_item_textView_Name)).setText(item.optString("name"));
			((TextView) convertView.findViewById(R.id.list_item_textView_Status)).setText(item.optString("warnTxt"));
			((TextView) convertView.findViewById(R.id.list_item_textView_SendTime)).setText(item.optString("warnTime"));
			((TextView) convertView.findViewById(R.id.list_item_textView_address)).setText(item.optString("address"));
			return convertView;
		}
	}
}
