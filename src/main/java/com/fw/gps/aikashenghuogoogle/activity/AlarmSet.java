package com.fw.gps.aikashenghuogoogle.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;

import com.fw.gps.aikashenghuogoogle.R;
import com.fw.gps.aikashenghuogoogle.util.AppData;

import java.util.Arrays;
import java.util.List;

/**
 * Home's AlarmSetting item: the alarm types to receive and how Alert alerts, kept in AppData.
 * The types are kept as FilterWarn, the types turned off, comma-separated ("" receives them all).
 */
public class AlarmSet extends Activity {

	/** The type checkboxes, in the order of the alarm types 1 displacement, 2 offline, 3 speeding, 4 vibration. */
	private CheckBox[] types;
	private CheckBox checkBox_alarmAlert;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.alarmset);
		final AppData appData = AppData.GetInstance(this);

		findViewById(R.id.button_back).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		types = new CheckBox[] { (CheckBox) findViewById(R.id.checkBox_alarmDisplacement),
				(CheckBox) findViewById(R.id.checkBox_alarmOffline),
				(CheckBox) findViewById(R.id.checkBox_alarmSpeeding),
				(CheckBox) findViewById(R.id.checkBox_alarmVibration) };
		// "".split(",") gives [""], which matches no type number, so an empty FilterWarn leaves
		// every box checked. For example, "2,4" unchecks offline and vibration.
		List<String> off = Arrays.asList(appData.getAlarmSet().split(","));
		OnCheckedChangeListener save = new OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				saveTypes();
			}
		};
		for (int i = 0; i < types.length; i++) {
			// Box i stands for type i + 1, so index 0 is type 1, displacement.
			types[i].setChecked(!off.contains(String.valueOf(i + 1)));
			types[i].setOnCheckedChangeListener(save);
		}

		// The master switch turns every type on or off; it shows checked while all are on.
		checkBox_alarmAlert = (CheckBox) findViewById(R.id.checkBox_alarmAlert);
		// Checked only when no type is turned off.
		checkBox_alarmAlert.setChecked(appData.getAlarmSet().length() == 0);
		checkBox_alarmAlert.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// saveTypes sets the master after each type, so the wanted state is read before the loop.
				boolean checked = checkBox_alarmAlert.isChecked();
				// setChecked fires a box's change listener only when its state really changes, so
				// boxes already in the wanted state are not saved again.
				for (CheckBox type : types) {
					type.setChecked(checked);
				}
			}
		});

		CheckBox checkBox_alertSound = (CheckBox) findViewById(R.id.checkBox_alertSound);
		checkBox_alertSound.setChecked(appData.isAlertSound());
		checkBox_alertSound.setOnCheckedChangeListener(new OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				appData.setAlertSound(isChecked);
			}
		});
		CheckBox checkBox_alertVibration = (CheckBox) findViewById(R.id.checkBox_alertVibration);
		checkBox_alertVibration.setChecked(appData.isAlertVibration());
		checkBox_alertVibration.setOnCheckedChangeListener(new OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				appData.setAlertVibration(isChecked);
			}
		});
	}

	private void saveTypes() {
		String alarmSet = "";
		for (int i = 0; i < types.length; i++) {
			if (!types[i].isChecked()) {
				// Joins the unchecked type numbers with commas between them. For example,
				// displacement and speeding off gives "1,3".
				alarmSet += (alarmSet.length() == 0 ? "" : ",") + (i + 1);
			}
		}
		AppData.GetInstance(this).setAlarmSet(alarmSet);
		// The master has a click listener, not a change listener, so setting it here never calls
		// back into the type boxes.
		checkBox_alarmAlert.setChecked(alarmSet.length() == 0);
	}
}
