/*
 * Shows the lock and battery state of the device selected in AppData and lets the user toggle the
 * lock. onCreate requests the status, and the reply sets the battery icon and text, the lock icon
 * and label, and the button caption. The button caption doubles as the lock state: both the
 * command sent and the change made after a successful reply depend on whether it reads the lock
 * string.
 */
package com.fw.gps.aikashenghuogoogle.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.fw.gps.aikashenghuogoogle.R;
import com.fw.gps.aikashenghuogoogle.util.AppData;
import com.fw.gps.aikashenghuogoogle.util.WebService;
import com.fw.gps.aikashenghuogoogle.util.WebService.WebServiceListener;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class WLLock extends Activity implements WebServiceListener,
		OnClickListener {

	private ImageView iv_lock;
	private ImageView iv_bat;
	private TextView tv_state;
	private TextView tv_bat;
	private Button btn_lock;
	/**
	 * Tags that let onWebServiceReceive tell the status reply from the command reply.
	 */
	final int _GetDeviceStatus = 0;
	final int _SendCommandByAPP = 1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.wl_lock);
		findViewById(R.id.button_back).setOnClickListener(this);
		findViewById(R.id.btn_lock).setOnClickListener(this);
		findViewById(R.id.ll_record).setOnClickListener(this);
		iv_lock = (ImageView) findViewById(R.id.iv_lock);
		iv_bat = (ImageView) findViewById(R.id.iv_bat);
		tv_state = (TextView) findViewById(R.id.tv_state);
		tv_bat = (TextView) findViewById(R.id.tv_bat);
		btn_lock = (Button) findViewById(R.id.btn_lock);
		GetDeviceStatus();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.button_back:
			finish();
			break;
		case R.id.btn_lock:
			SendCommandByAPP();
			break;
		case R.id.ll_record:
			startActivity(new Intent(WLLock.this, SettingRecord.class));
			break;
		}

	}

	/**
	 * Asks for the selected device's status, passing AppData's time zone and alarm filter and the
	 * locale's language.
	 */
	private void GetDeviceStatus() {
		WebService webService = new WebService(this, _GetDeviceStatus, false,
				"GetDeviceStatus");
		HashMap<String, Object> properity = new HashMap<String, Object>();
		properity.put("DeviceID",
				AppData.GetInstance(this).getSelectedDevice());
		properity.put("TimeZones", AppData.GetInstance(this).getTimeZone());
		properity.put("FilterWarn", AppData.GetInstance(this).getAlarmSet());
		properity.put("Language", getResources().getConfiguration().locale.getLanguage());
		webService.addWebServiceListener(this);
		webService.SyncGet(properity);
	}

	private void SendCommandByAPP() {
		String cmd = "";
		// The button text is the only state read here. A caption offering to lock sends LOCK1, and
		// any other caption sends LOCK0.
		if (btn_lock.getText().toString().equals(getString(R.string.lock))) {
			cmd = "LOCK1";
		} else {
			cmd = "LOCK0";
		}
		WebService webService = new WebService(this, _SendCommandByAPP, true,
				"SendCommandByAPP");
		HashMap<String, Object> properity = new HashMap<String, Object>();
		properity.put("SN", "");
		properity.put("DeviceID",
				AppData.GetInstance(this).getSelectedDevice());
		properity.put("CommandType", cmd);
		properity.put("Model", 0);
		properity.put("Paramter", "");
		webService.addWebServiceListener(this);
		webService.SyncGet(properity);
	}

	@Override
	public void onWebServiceReceive(String name, int tag, String result) {
		try {
			if (tag == _GetDeviceStatus) {
				JSONObject jo = new JSONObject(result);
				if (jo.getInt("state") == 0) {
					// dataContext: 第二段为电量，第三段为锁状态
					String datas[] = jo.getString("dataContext")
							.split("-");
					// dataContext is split on '-'. Index 1 is the battery percent and index 2 is
					// the lock flag, where "1" means locked. If a part is missing or not a number,
					// the catch below drops the reply.
					int battery = Integer.valueOf(datas[1]);
					// Above 70 gives bat_a, 31 to 70 gives bat_b, and 30 or below gives bat_c. For
					// example, 70 shows bat_b and 30 shows bat_c.
					if (battery > 70) {
						iv_bat.setImageResource(R.drawable.bat_a);
					} else if (battery > 30) {
						iv_bat.setImageResource(R.drawable.bat_b);
					} else {
						iv_bat.setImageResource(R.drawable.bat_c);
					}
					tv_bat.setText(String.valueOf(battery) + "%");
					boolean lock = datas[2].equals("1");
					if (lock) {
						iv_lock.setImageResource(R.drawable.ic_lock);
						tv_state.setText(R.string.has_lock);
						btn_lock.setText(R.string.unlock);
					} else {
						iv_lock.setImageResource(R.drawable.ic_unlock);
						tv_state.setText(R.string.has_unlock);
						btn_lock.setText(R.string.lock);
					}
				}
			}
			else if (tag == _SendCommandByAPP) {
				// Replies "-1" to "-5" are shown as a toast and leave the screen unchanged. Any
				// other reply counts as success.
				if (result.equals("-1")) {
					Toast.makeText(this, R.string.device_notexist, Toast.LENGTH_LONG).show();
				} else if (result.equals("-2")) {
					Toast.makeText(this, R.string.device_offline, Toast.LENGTH_LONG).show();
				} else if (result.equals("-3")) {
					Toast.makeText(this, R.string.command_send_failed, Toast.LENGTH_LONG)
							.show();
				} else if (result.equals("-4")) {
					Toast.makeText(this, R.string.command_invalid, Toast.LENGTH_LONG).show();
				} else if (result.equals("-5")) {
					Toast.makeText(this, R.string.commandsave, Toast.LENGTH_LONG).show();
				} else {
					// On success the display is flipped from the caption alone, with no new status
					// request. A button that read lock now shows the locked state and offers
					// unlock, and the reverse.
					if (btn_lock.getText().toString()
							.equals(getString(R.string.lock))) {
						iv_lock.setImageResource(R.drawable.ic_lock);
						tv_state.setText(R.string.has_lock);
						btn_lock.setText(R.string.unlock);
					} else {
						iv_lock.setImageResource(R.drawable.ic_unlock);
						tv_state.setText(R.string.has_unlock);
						btn_lock.setText(R.string.lock);
					}
				}

			}
		} catch (JSONException | ArrayIndexOutOfBoundsException | NumberFormatException e) {
			e.printStackTrace();
		}
	}
}
