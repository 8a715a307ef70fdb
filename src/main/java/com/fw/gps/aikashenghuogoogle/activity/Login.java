/*
 * Sets up the form from AppData, and each tab click calls setLoginType, which keeps loginType and
 * the two tabs in step. The login button runs login, which checks the three fields and sends a
 * "Login" request tagged _Login. Its reply comes back to onWebServiceReceive, which saves the
 * session values. For an account login it then asks DeviceList for the device list with the flag
 * _GetDeviceList, and that reply comes back to the same method. Main opens only from openMain,
 * after the device list reply for an account login or straight away for a device login.
 */
package com.fw.gps.aikashenghuogoogle.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Toast;

import com.fw.gps.aikashenghuogoogle.R;
import com.fw.gps.aikashenghuogoogle.util.AppData;
import com.fw.gps.aikashenghuogoogle.util.Application;
import com.fw.gps.aikashenghuogoogle.util.WebService;
import com.fw.gps.aikashenghuogoogle.util.WebService.WebServiceListener;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Logs in with an account (login type 0) or with a device's plate or IMEI (login type 1) on the
 * server typed in the server field, sets the login values that the other screens read, and
 * opens Main.
 */
public class Login extends Activity implements View.OnClickListener, WebServiceListener {

	/**
	 * Flag ids that travel with each request and come back as flagId in onWebServiceReceive, so
	 * the login reply and the device list reply can be told apart.
	 */
	private static final int _Login = 0;
	private static final int _GetDeviceList = 1;

	private EditText editText_Server;
	private EditText editText_UserName;
	private EditText editText_Password;
	private CheckBox checkBox_Remember;
	private View login_layout_user;
	private View login_layout_plate;
	/**
	 * 0 means an account login, and any other value means a plate login; the request sends it as
	 * is, and a successful login stores it in AppData.
	 */
	private int loginType;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.login);
		editText_Server = (EditText) findViewById(R.id.editText_Server);
		editText_UserName = (EditText) findViewById(R.id.editText_UserName);
		editText_Password = (EditText) findViewById(R.id.editText_Password);
		checkBox_Remember = (CheckBox) findViewById(R.id.checkBox_Remember);
		login_layout_user = findViewById(R.id.login_layout_user);
		login_layout_plate = findViewById(R.id.login_layout_plate);
		login_layout_user.setOnClickListener(this);
		login_layout_plate.setOnClickListener(this);
		findViewById(R.id.button_login).setOnClickListener(this);

		AppData appData = AppData.GetInstance(this);
		editText_Server.setText(appData.getServer());
		// This must run after the views are found, because setLoginType writes to
		// login_layout_user, login_layout_plate and editText_UserName.
		setLoginType(appData.getLoginType());
		// The saved name and password come back only when remember was set by an earlier
		// successful login.
		if (appData.isRemember()) {
			editText_UserName.setText(appData.getLoginName());
			editText_Password.setText(appData.getUserPass());
			checkBox_Remember.setChecked(true);
		}
	}

	private void setLoginType(int type) {
		loginType = type;
		// Only type 0 selects the user tab, so any other value, such as 1, selects the plate tab
		// and shows the plate hint.
		login_layout_user.setSelected(type == 0);
		login_layout_plate.setSelected(type != 0);
		editText_UserName.setHint(type == 0 ? R.string.username : R.string.plate);
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.login_layout_user) {
			setLoginType(0);
		} else if (id == R.id.login_layout_plate) {
			setLoginType(1);
		} else if (id == R.id.button_login) {
			login();
		}
	}

	private void login() {
		// The server and name are trimmed but the password is not, so spaces in a password are
		// sent and stored as typed.
		String server = editText_Server.getText().toString().trim();
		String name = editText_UserName.getText().toString().trim();
		String password = editText_Password.getText().toString();
		// The checks run in order and stop at the first empty field, so at most one toast is shown
		// and nothing is sent.
		if (server.length() == 0) {
			Toast.makeText(this, R.string.server_cannot_be_null, Toast.LENGTH_SHORT).show();
			return;
		}
		if (name.length() == 0) {
			Toast.makeText(this, loginType == 0 ? R.string.username_cannot_be_null : R.string.plate_cannot_be_null,
					Toast.LENGTH_SHORT).show();
			return;
		}
		if (password.length() == 0) {
			Toast.makeText(this, R.string.password_cannot_be_null, Toast.LENGTH_SHORT).show();
			return;
		}
		// The server is stored before the request, so it stays stored even when the login then
		// fails.
		AppData.GetInstance(this).setServer(server);
		WebService webService = new WebService(this, _Login, (String) getText(R.string.loging), "Login");
		HashMap<String, Object> properity = new HashMap<String, Object>();
		properity.put("LoginName", name);
		properity.put("Password", password);
		properity.put("LoginType", loginType);
		webService.addWebServiceListener(this);
		webService.SyncGet(properity);
	}

	@Override
	public void onWebServiceReceive(String method, int flagId, String result) {
		try {
			JSONObject jo = new JSONObject(result);
			AppData appData = AppData.GetInstance(this);
			if (flagId == _Login) {
				// Any non-zero state counts as bad credentials, and the message wording follows
				// loginType.
				if (jo.getInt("state") != 0) {
					Toast.makeText(this, loginType == 0 ? R.string.username_or_password_error
							: R.string.plate_or_password_error, Toast.LENGTH_SHORT).show();
					return;
				}
				// The session values are saved only after state 0, and they are read again from
				// the fields.
				appData.setLoginType(loginType);
				appData.setLoginName(editText_UserName.getText().toString().trim());
				appData.setUserPass(editText_Password.getText().toString());
				appData.setRemember(checkBox_Remember.isChecked());
				appData.setTimeZone(jo.getString("timeZone"));
				appData.setVelocityUnit(jo.getInt("velocityUnit"));
				appData.setPush(false);
				// The lists shared through Application are emptied so they hold nothing from an
				// earlier login.
				Application.UserList.clear();
				Application.UserMap.clear();
				// For an account login both user ids get the server's userID, and Main opens only
				// when the device list reply arrives.
				if (loginType == 0) {
					appData.setUserId(jo.getInt("userID"));
					appData.setOUserId(jo.getInt("userID"));
					DeviceList.getDeviceList(this, _GetDeviceList, this);
				} else {
					// For a device login both user ids are 0, and the one deviceInfo is wrapped in
					// a one-element array, so Application gets the same array shape as an account
					// login gives.
					appData.setUserId(0);
					appData.setOUserId(0);
					appData.selectDevice(jo.getJSONObject("deviceInfo"));
					Application.SetDeviceListArray(new JSONArray().put(jo.getJSONObject("deviceInfo")), result);
					openMain();
				}
			} else if (flagId == _GetDeviceList) {
				// With state 0 the first device in arr becomes the selected one; any other state
				// leaves an empty list with device 0 selected, and Main opens in both cases.
				if (jo.getInt("state") == 0) {
					Application.SetDeviceListArray(jo.getJSONArray("arr"), result);
					appData.selectDevice(jo.getJSONArray("arr").getJSONObject(0));
				} else {
					Application.SetDeviceListArray(new JSONArray(), result);
					appData.setSelectedDevice(0);
					Toast.makeText(this, R.string.nodevice, Toast.LENGTH_SHORT).show();
				}
				openMain();
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * The login flag is set before Main starts, and finish removes Login so that Back from Main
	 * does not return here.
	 */
	private void openMain() {
		AppData.GetInstance(this).setLogin(true);
		startActivity(new Intent(this, Main.class));
		finish();
	}
}
