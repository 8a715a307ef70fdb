/*
 * Shows the logged-in user's account details and device counts. onCreate sends two requests with
 * the same UserID and TimeZones map: id 1 to GetUserInfo and id 2 to GetUserInfo2020. Both are
 * answered in onWebServiceReceive, which branches on the id. The two replies fill separate views,
 * so they may arrive in either order.
 */
package com.fw.gps.aikashenghuogoogle.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.TextView;
import android.widget.Toast;

import com.fw.gps.aikashenghuogoogle.R;
import com.fw.gps.aikashenghuogoogle.util.AppData;
import com.fw.gps.aikashenghuogoogle.util.WebService;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class UserInfo extends Activity implements WebService.WebServiceListener {

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		requestWindowFeature(Window.FEATURE_NO_TITLE);

		// 初始化
		setContentView(R.layout.userinfo);

		findViewById(R.id.button_back).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// 关闭窗口
				UserInfo.this.finish();
			}
		});

		// The third argument is the loading text; ids 1 and 2 are what onWebServiceReceive uses to
		// tell the replies apart.
		WebService webservice = new WebService(this, 1,(String)getResources().getText(R.string.loading),"GetUserInfo");
		WebService webservice2 = new WebService(this, 2,(String)getResources().getText(R.string.loading),"GetUserInfo2020");
		// 准备参数
		HashMap<String, Object> properities = new HashMap<String, Object>();
		properities.put("UserID",AppData.GetInstance(this).getUserId());
		properities.put("TimeZones",AppData.GetInstance(this).getTimeZone());	
		webservice.addWebServiceListener(this);
		webservice2.addWebServiceListener(this);
		webservice2.SyncGet(properities);
		webservice.SyncGet(properities);
	}

	public void onWebServiceReceive(String method, int webserviceId, String result) {
		if (webserviceId == 1) {
			try {
				JSONObject root = new JSONObject(result);
				int State = root.getInt("state"); 
				// State 0 means success. Fields are copied in order, so a missing key throws
				// JSONException after the earlier views have already been filled.
				if (State == 0) { 
					TextView txtview = (TextView) findViewById(R.id.textView_customername);
					txtview.setText(root.getString("name")); 
					txtview = (TextView) findViewById(R.id.textView_username);
					txtview.setText(root.getString("loginName")); 
					txtview = (TextView) findViewById(R.id.textView_contact);
					txtview.setText(root.getString("contact")); 
					txtview = (TextView) findViewById(R.id.textView_contactphone);
					txtview.setText(root.getString("phone")); 
					txtview = (TextView) findViewById(R.id.textView_email);
					txtview.setText(root.getString("email")); 
					txtview = (TextView) findViewById(R.id.textView_address);
					txtview.setText(root.getString("address")); 
				} else {
					// 请求失败，数据错误
					Toast.makeText(this,
							R.string.getdataerror, 3000).show();
				}
			} catch (JSONException e) {
				// A reply that is not JSON, or that has no state, is only logged, and the views
				// keep their layout text.
				e.printStackTrace();
			}
		}
		else if (webserviceId == 2) {
			try {
				JSONObject root = new JSONObject(result);
				int State = root.getInt("state"); 
				// Same handling for the device counts: any state other than 0 shows the same
				// getdataerror toast, and a JSONException is only logged.
				if (State == 0) { 
					TextView txtview = (TextView) findViewById(R.id.textView_deviceCount);
					txtview.setText(root.getString("deviceCount")); 
					txtview = (TextView) findViewById(R.id.textView_todayDeviceCount);
					txtview.setText(root.getString("todayDeviceCount")); 
				} else {
					// 请求失败，数据错误
					Toast.makeText(this,
							R.string.getdataerror, 3000).show();
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}
}
