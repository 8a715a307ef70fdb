/*
 * submit runs the local checks in order, and only when all of them pass does it send
 * "UpdatePassword" for the user or the selected device. The reply comes to onWebServiceReceive,
 * which reads newPass, kept from submit. Only state 0 saves that password in AppData and closes
 * the screen, so the next change is checked against it.
 */
package com.fw.gps.aikashenghuogoogle.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.Toast;

import com.fw.gps.aikashenghuogoogle.R;
import com.fw.gps.aikashenghuogoogle.util.AppData;
import com.fw.gps.aikashenghuogoogle.util.WebService;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Changes the login password: the old one must match the one kept in AppData, and the new one is
 * typed twice. The user (account login) or the device (plate login) gets the new password, which
 * AppData then keeps.
 */
public class Password extends Activity implements WebService.WebServiceListener {
	private EditText editText_password;
	private EditText editText_newpassword;
	private EditText editText_newpassword2;
	/**
	 * Kept from submit until the reply, which stores it on success; a second submit before the
	 * reply overwrites it.
	 */
	private String newPass;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.password);
		editText_password = (EditText) findViewById(R.id.editText_password);
		editText_newpassword = (EditText) findViewById(R.id.editText_newpassword);
		editText_newpassword2 = (EditText) findViewById(R.id.editText_newpassword2);
		findViewById(R.id.button_back).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});
		findViewById(R.id.btnSubmit).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				submit();
			}
		});
	}

	private void submit() {
		// Neither password is trimmed, so spaces count toward the length and the comparisons.
		String oldPass = editText_password.getText().toString();
		newPass = editText_newpassword.getText().toString();
		if (oldPass.length() == 0) {
			Toast.makeText(this, R.string.old_password_cannot_be_empty, Toast.LENGTH_SHORT).show();
		} else if (newPass.length() == 0) {
			Toast.makeText(this, R.string.new_password_cannot_be_empty, Toast.LENGTH_SHORT).show();
		} else if (newPass.length() < 6 || newPass.length() > 20) {
			Toast.makeText(this, R.string.new_password_length_error, Toast.LENGTH_SHORT).show();
		} else if (!newPass.equals(editText_newpassword2.getText().toString())) {
			Toast.makeText(this, R.string.confirm_password_error, Toast.LENGTH_SHORT).show();
		} else if (!oldPass.equals(AppData.GetInstance(this).getUserPass())) {
			Toast.makeText(this, R.string.password_incorrect, Toast.LENGTH_SHORT).show();
		} else {
			WebService webService = new WebService(this, 0, true, "UpdatePassword");
			HashMap<String, Object> params = new HashMap<String, Object>();
			// Login type 0 is an account, whose user changes; any other login is a device's.
			int loginType = AppData.GetInstance(this).getLoginType();
			params.put("ID", loginType == 0 ? AppData.GetInstance(this).getUserId()
					: AppData.GetInstance(this).getSelectedDevice());
			// TypeID is reduced to 0 or 1, even though any non-zero login type is sent as 1.
			params.put("TypeID", loginType == 0 ? 0 : 1);
			params.put("OldPass", oldPass);
			params.put("NewPass", newPass);
			webService.addWebServiceListener(this);
			webService.SyncGet(params);
		}
	}

	@Override
	public void onWebServiceReceive(String method, int requestCode, String result) {
		try {
			// Only state 0 counts as success; the stored password changes only then, and the
			// screen closes.
			if (new JSONObject(result).getInt("state") == 0) {
				AppData.GetInstance(this).setUserPass(newPass);
				Toast.makeText(this, R.string.change_password_success, Toast.LENGTH_SHORT).show();
				finish();
				return;
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// A non-zero state and a parse error both end here with the failure toast, and the screen
		// stays open.
		Toast.makeText(this, R.string.change_password_fail, Toast.LENGTH_SHORT).show();
	}
}
