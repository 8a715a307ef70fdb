/*
 * Shows the account tree held in the shared Application.UserList and Application.UserMap as an
 * indented, expandable list. If either collection is null or empty on entry, it loads the children
 * of the getOUserId account and makes that account the selected one. Tapping an open row collapses
 * it locally. Tapping a closed row fetches that user's children, and onWebServiceReceive splices
 * them in where the row was. A long press loads that user's devices into Application, selects the
 * user and redraws the list so the check mark moves.
 */
package com.fw.gps.aikashenghuogoogle.activity;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemLongClickListener;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.fw.gps.aikashenghuogoogle.R;
import com.fw.gps.aikashenghuogoogle.model.UserModel;
import com.fw.gps.aikashenghuogoogle.util.AppData;
import com.fw.gps.aikashenghuogoogle.util.Application;
import com.fw.gps.aikashenghuogoogle.util.WebService;
import com.fw.gps.aikashenghuogoogle.util.WebService.WebServiceListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UserList extends Activity implements WebServiceListener,
		OnClickListener {
	private List<UserModel> UserLists = new ArrayList<UserModel>();
	private ListView lv;
	private MyAdapter myAdapter;
	/**
	 * Request tags for WebService. Only _GetUserDevices replies reach this activity's
	 * onWebServiceReceive, because the long-press request registers its own listener.
	 */
	private final int _GetUserDevices = 0;
	private final int _GetDeviceList = 1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.user_list);
		findViewById(R.id.btn_left).setOnClickListener(this);
		findViewById(R.id.btn_rigth).setOnClickListener(this);
		lv = (ListView) findViewById(R.id.lv);

		myAdapter = new MyAdapter(this);
		lv.setAdapter(myAdapter);
		lv.setOnItemClickListener(new OnItemClickListener(){

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// An open row collapses without a request. Its flag is cleared in both the list
				// entry and the map entry, then closeUser drops the deeper rows that follow it.
				if (Application.UserList.get(position).isOpen == 1) {
					Application.UserList.get(position).isOpen = 0;
					Application.UserMap.get(Application.UserList.get(position).userID).isOpen = 0;
					closeUser(position);
					myAdapter.notifyDataSetChanged();
				} else {
					// A closed row is expanded only after the reply arrives in
					// onWebServiceReceive.
					GetUserDevices(Application.UserList.get(position).userID);
				}

			}});
		lv.setOnItemLongClickListener(new OnItemLongClickListener(){

			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view,
					final int position, long id) {
				// Asks for page 1 with a PageCount of 999999, so one page covers any device list
				// shorter than that.
				WebService webService = new WebService(UserList.this,
						_GetDeviceList, false, "GetDeviceList");
				HashMap<String, Object> properity = new HashMap<String, Object>();
				properity.put("ID", Application.UserList.get(position).userID);
				properity.put("PageNo", 1);
				properity.put("PageCount", 999999);
				properity.put("TypeID", 0);
				properity.put("IsAll", true);
				properity.put("Language", getResources().getConfiguration().locale.getLanguage());
				webService.addWebServiceListener(new WebServiceListener() {

					@Override
					public void onWebServiceReceive(String name, int tag,
							String result) {
						try {
							JSONObject jo = new JSONObject(result);
							// Only state 0 changes anything. The redraw goes through
							// refreshHandler, so notifyDataSetChanged runs on the thread that
							// created the handler.
							if (jo.getInt("state") == 0) {
								((Application)getApplication()).SetDeviceListArray(jo.getJSONArray("arr"),result);
								AppData.GetInstance(UserList.this).setUserId(Application.UserList.get(position).userID);
								refreshHandler.sendEmptyMessage(0);
							}else {
								Toast.makeText(UserList.this, R.string.nodevice, 3000).show();
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}});
				webService.SyncGet(properity);
				return true;
			}});

		// The top level loads only when the shared tree is missing or empty. Otherwise the list
		// kept in Application from an earlier visit is shown as it stands, with its expanded rows.
		if (Application.UserMap==null||Application.UserMap.size() == 0||Application.UserList==null||Application.UserList.size() == 0) {
			GetUserDevices(AppData.GetInstance(this).getOUserId());
			AppData.GetInstance(this).setUserId(AppData.GetInstance(this).getOUserId());
		}
		
	}
	/**
	 * Removes rows after position while they are deeper than the row at position, and stops at the
	 * first row that is not deeper. The index stays at position+1 because each removal shifts the
	 * next row into that slot. Example: with levels [0,1,2,2,1], closing row 1 removes both
	 * level-2 rows and keeps the final level-1 row.
	 */
	private void closeUser(int position){
		for (int i = position+1; i < Application.UserList.size();) {
			if (Application.UserList.get(i).level>Application.UserList.get(position).level) {
				Application.UserList.remove(i);
			}else {
				return;
			}
		}
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_left:
			finish();
			break;
		case R.id.btn_rigth:
			break;
		}

	}

	private void GetUserDevices(int userID) {
		WebService webService = new WebService(this, _GetUserDevices, (String) getResources().getText(R.string.loading),"GetUserDevices");
		HashMap<String, Object> properity = new HashMap<String, Object>();
		properity.put("UserID", userID);
		webService.addWebServiceListener(this);
		webService.SyncGet(properity);

	}

	@Override
	public void onWebServiceReceive(String name, int tag, String result) {
		try {
			JSONObject jo = new JSONObject(result);
			if (tag == _GetUserDevices) {
				// Both state and userState must be 0. Any other reply leaves the list unchanged.
				if (jo.getInt("state") == 0&&jo.getInt("userState")==0) {
					List<UserModel> subList = new ArrayList<UserModel>();
					JSONArray jsonArray = jo.getJSONArray("userList");
					for (int i = 0; i < jsonArray.length(); i++) {
						JSONObject jsonObject = jsonArray.getJSONObject(i);
						UserModel userModel = new UserModel();
						// The first reply entry is the one matched against existing rows below, so
						// it is marked open and the rest start closed.
						if (i == 0) {
							userModel.isOpen = 1;
						}else {
							userModel.isOpen = 0;
						}
						userModel.userID = jsonObject.getInt("userID");
						userModel.userName = jsonObject.getString("userName");
						userModel.parentID = jsonObject.getInt("parentID");
						userModel.loginName = jsonObject.getString("loginName");
						// Sets the depth used for indenting. The getOUserId account gets 0, an
						// entry whose parent is not in UserMap gets 1, and any other entry gets
						// its parent's level plus one. Because entries go into UserMap as the loop
						// runs, a child whose parent came earlier in the same reply is also found.
						if (jsonObject.getInt("userID") == AppData.GetInstance(this).getOUserId()) {
							userModel.level = 0;
						} else if (!Application.UserMap.containsKey(userModel.parentID)) {
							userModel.level = 1;
						} else {
							userModel.level = 1+Application.UserMap.get(userModel.parentID).level;
						}
						subList.add(userModel);
						Application.UserMap.put(userModel.userID, userModel);
					}
					// The row whose userID equals the first reply entry is swapped for the whole
					// block. If no row matches, nothing is added.
					if (Application.UserList.size()!=0) {
						// 用子用户列表替换已展开的用户
						for (int i = 0; i < Application.UserList.size(); i++) {
							if (Application.UserList.get(i).userID == subList.get(0).userID) {
								if (i!=Application.UserList.size()-1) {
									Application.UserList.remove(i);
									Application.UserList.addAll(i, subList);
								} else {
									Application.UserList.remove(i);
									Application.UserList.addAll(subList);
								}
								break;
							}
						}
					}else {
						Application.UserList.addAll(subList);
					}
					myAdapter.notifyDataSetChanged();

				}
			} 
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Created with the activity, so it handles messages on the main thread.
	 */
	private Handler refreshHandler = new Handler() {
		public void handleMessage(Message msg) {
			try {
				super.handleMessage(msg);
				myAdapter.notifyDataSetChanged();
			} catch (Exception e) {
				e.printStackTrace();
			}
		};
	};
	private class MyAdapter extends BaseAdapter {
		// 上下文
		private Context mContext;

		// 构造函数，初始化上下文
		public MyAdapter(Context context) {
			mContext = context;
		}

		public int getCount() {
			return Application.UserList.size();
		}

		public Object getItem(int position) {
			return position;
		}

		public long getItemId(int position) {
			return position;
		}

		public View getView(final int position, View convertView,
				ViewGroup parent) {
			ViewHolder viewHolder = null;
			if (convertView == null) {
				viewHolder = new ViewHolder();
				convertView = LayoutInflater.from(mContext).inflate(
						R.layout.user_list_item, parent, false);
				viewHolder.iv = (ImageView) convertView.findViewById(R.id.iv);
				viewHolder.iv_select = (ImageView) convertView.findViewById(R.id.iv_select);
				viewHolder.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
				
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}
			// Indents the expand icon by 50 px per level, so level 2 gets 100 px of left padding.
			viewHolder.iv.setPadding(50*Application.UserList.get(position).level,  viewHolder.iv.getPaddingTop(), viewHolder.iv.getPaddingRight(), viewHolder.iv.getPaddingBottom());
			if (Application.UserList.get(position).isOpen == 1) {
				viewHolder.iv.setImageResource(R.drawable.cb_more_pressed);
			}else {
				viewHolder.iv.setImageResource(R.drawable.cb_more_normal);
			}
			// The square is pressed only for the row whose user is AppData's selected user.
			if (Application.UserList.get(position).userID == AppData.GetInstance(UserList.this).getUserId()) {
				viewHolder.iv_select.setImageResource(R.drawable.cb_square_pressed);
			}else {
				viewHolder.iv_select.setImageResource(R.drawable.cb_square_normal);
			}
			
			viewHolder.tv_name.setText(Application.UserList.get(position).userName);
			return convertView;
		}
	}
	class ViewHolder {
		
		ImageView iv;
		ImageView iv_select;
		TextView tv_name;
		

	}
}
