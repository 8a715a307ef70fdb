/*
 * Lets the user view and change the settings of the currently selected tracking device, choosing
 * which settings to offer from the device's model number and serial prefixes. onCreate fills list
 * with string resource ids, MyListAdapter draws one row per id with an icon from iconMap, and a
 * tap passes the row position to showAlertDialog, which builds a dialog for that id and, on
 * confirm, calls sendCommand with a command name and parameter chosen by model. loadData fetches
 * the device's stored settings, and onWebServiceReceive with flagId 0 copies them into the fields
 * that later prefill the dialogs. A sent command (flagId 1) returns either an error code or a
 * command id; for an id, a waiting dialog appears, a 50-second timer is armed and GetResponse is
 * polled through getResponseHandler (flagId 2) until the device answers or the poll limit is
 * reached. Dialogs read the fields at the moment they open, so values that arrive later only show
 * the next time a dialog is opened.
 */
package com.fw.gps.aikashenghuogoogle.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnClickListener;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import com.fw.gps.aikashenghuogoogle.R;
import com.fw.gps.aikashenghuogoogle.service.Alert;
import com.fw.gps.aikashenghuogoogle.util.AllTool;
import com.fw.gps.aikashenghuogoogle.util.AppData;
import com.fw.gps.aikashenghuogoogle.util.Application;
import com.fw.gps.aikashenghuogoogle.util.ToastUtils;
import com.fw.gps.aikashenghuogoogle.util.WebService;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Settings screen: builds the list of setting items for the selected device model
 * and loads the device's current settings. Each setting entry opens its input or selection
 * dialog, and the chosen value is sent to the device as a command; every web-service result
 * is reported through onWebServiceReceive.
 */
@SuppressLint("HandlerLeak") 
public class Setting extends Activity implements WebService.WebServiceListener {
	/**
	 * Created by loadingDialogHandler and set back to null by loadingDialogDismissHandler. The
	 * timeout task tests it for non-null to decide whether a command is still waiting for its
	 * answer, so this field doubles as the "wait in progress" flag.
	 */
	private ProgressDialog loadingProgressDialog;
	private ListView listView;
	private int voice;
	/**
	 * Voice capability flag read in onCreate: 1 adds the VOX row and 2 adds VOX2. Models 121 and
	 * 85 get neither, whatever the value.
	 */
	private int voiceSK;
	/**
	 * When 1, onCreate appends the long_audio2 row after every other row, so it is always last on
	 * screen.
	 */
	private int voiceCX;
	private MyListAdapter myListAdapter;
	/**
	 * Device model number. It picks the rows built in onCreate and, inside most dialogs, which
	 * command name is sent. It stays 0 if the selected device isn't found in the device list.
	 */
	private int model;
	/**
	 * Serial number. onCreate tests its prefixes with indexOf(...) == 0, which means "starts
	 * with", and indexOf(...) != 0, which means "does not start with". A null sn drops every row
	 * guarded by one of these tests.
	 */
	private String sn;
	/**
	 * First emergency number, prefilled into the sosnumber and centernumber1 dialogs. Set from the
	 * "sos1" key or from the first part of "808SOS".
	 */
	private String sos1;
	/**
	 * Second emergency number. Set from "sos2" or from the part after the comma in "808SOS", and
	 * may be empty.
	 */
	private String sos2;
	/**
	 * Prefill for both centre-number dialogs. "centerPhone", "808ZKHM" and "S7101" all write it;
	 * since they are read in that order, the last one present in the reply wins.
	 */
	private String centerPhone;
	/**
	 * Command id returned by SendCommandByAPP. getResponseHandler sends it as CommandID on every
	 * poll, so it must be set before the first poll message goes out.
	 */
	private int commandId;
	/**
	 * Poll counter. It is reset to 1 just before the first poll and raised by getResponseHandler
	 * before each request, so the first request runs with 2 and the second with 3, after which no
	 * further poll is made.
	 */
	private int getResponseTimes;
	/**
	 * Fallback timeout for a sent command, scheduled for 50 seconds. Each new command cancels and
	 * replaces it, and any poll result that ends the wait cancels it too.
	 */
	Timer timer;
	/**
	 * Scratch calendar shared by every time-picker listener in showAlertDialog. Each click resets
	 * it from the tapped field's text before the picker opens, so a value picked for one field
	 * never leaks into another.
	 */
	private Calendar calendar = Calendar.getInstance();
	/**
	 * Parses and formats the 24-hour time text of the time fields, for example "08:30". Empty text
	 * fails to parse, and the listeners then fall back to midnight.
	 */
	SimpleDateFormat sdftime = new	SimpleDateFormat("HH:mm");
	/**
	 * Intelligent-mode interval as last stored, shown in the intelligent_mode and work_model
	 * inputs.
	 */
	private String TIM;
	/**
	 * Speed limit used for models 106 and 196. The send side converts typed miles back with
	 * mileToKmMath, so this value is kept in kilometres and converted to miles only for display
	 * when the velocity unit isn't 0.
	 */
	private String OVERSPEED;
	/**
	 * Shutdown-lock switch: 1 selects "open" in its spinner, any other value, including the
	 * default 0, selects "close".
	 */
	private int SWIT;
	/**
	 * Find-device switch, with the same 0/1 meaning as SWIT.
	 */
	private int LSPK;
	/**
	 * Location interval in seconds. A value of 10, 30, 300, 1800, 3600 or 43200 selects a preset
	 * in the location_set dialog; anything else, including the default 0, selects "other" and
	 * shows the number.
	 */
	private int D1;
	/**
	 * Weekly mode as "switch,days,time": the switch is "1" for on, days is a string of digits 1 to
	 * 7 and time is "HH:mm", for example "1,135,08:30".
	 */
	private String YGXQMS;
	/**
	 * This and the next four flags hold "1" for on. Each matching dialog selects "open" only for
	 * exactly "1"; empty, null or any other text leaves "close" selected.
	 */
	private String _808CCBJ;
	private String _808ZDBJ;
	private String _808LSBJ;
	private String _808SYXC;
	private String _808DGXC;
	/**
	 * Four alarm times as "t1,t2,t3,t4". The clock dialog prefills only when the text splits into
	 * exactly four comma parts. Filled from "808NZMS" or, if later in the reply, "YGNZMS".
	 */
	private String _808NZMS;
	/**
	 * Track-mode interval; the "808ZZMS" reply key fills it and the dialog sends it back under the
	 * same name.
	 */
	private String _808ZZMS;
	/**
	 * Shared by two dialogs with different formats: work_model_set reads it as "mode,first,second"
	 * and time_mode_set as a single number. Filled from "808DSMS" or, when present, "YGDSMS",
	 * which is read after it and wins.
	 */
	private String _808DSMS;
	/**
	 * The OBD values are kept as the server's text and put back into their dialogs unchanged; each
	 * is sent under the same key it was read from.
	 */
	private String OBD0022;
	private String OBD0027;
	private String OBD0030;
	private String OBD0031;
	private String OBD0032;
	private String OBD0033;
	private String OBD0034;
	private String OBD0055;
	private String OBD0057;
	private String OBD0059;
	/**
	 * Vox alarm mode as text; the voxAlarmSet dialog parses it straight into a spinner index 0 to
	 * 2.
	 */
	private String VAM;
	/**
	 * Power state. "1" preselects the second remote_shutdown option (boot); anything else leaves
	 * the first (shutdown).
	 */
	private String POW;
	/**
	 * Speed limit as text. A non-empty value other than "0" turns the SpeedSet switch on when its
	 * dialog opens.
	 */
	private String SPD;
	/**
	 * Row labels as string resource ids. A row's ListView position is its index here, and the same
	 * id is both the dialog title and the key showAlertDialog branches on.
	 */
	private List<Integer> list;
	/**
	 * Maps a row's string id to its drawable. Built by addIcon and read by MyListAdapter.getView
	 * for each row.
	 */
	private Map<Integer, Integer> iconMap;
	/**
	 * LED switch; 1 selects "open" in the led_alert dialog.
	 */
	private int LED;
	/**
	 * Low-power switch; 1 selects "open" in the low_power_model dialog.
	 */
	private int LPER;
	/**
	 * Timed boot and shutdown pair, "boot,shutdown" or "boot-shutdown" depending on model. Filled
	 * from "SPOF" or, read later and so winning, "808DSKGJ".
	 */
	private String SPOF;
	/**
	 * Upload interval in seconds. It stays 30 until the settings reply sets it from "uploadTime"
	 * or "808SCJG".
	 */
	private int uploadTime = 30;
	/**
	 * Voice value read by three dialogs: long_audio2 and VOX/VOX2 treat "1" as open, while
	 * voice_control_detection expects "60", "70" or "80". Filled from "VOX" or, winning when
	 * present, "808SKLY".
	 */
	private String VOX;
	/**
	 * Work mode letter: "A" selects normal, "B" power saving and any other non-null value
	 * intelligent in the work_model dialog.
	 */
	private String WorkMode;

	/**
	 * Shows the blocking "waiting for response" dialog. The Handler is built with no explicit
	 * Looper, so it binds to the thread that constructs the activity and shows the dialog there,
	 * whatever thread sends the message.
	 */
	private Handler loadingDialogHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			try {
				super.handleMessage(msg);
				// A new dialog replaces the reference on each message. It cannot be cancelled by
				// the user, so only loadingDialogDismissHandler closes it.
				loadingProgressDialog = new ProgressDialog(Setting.this);
				loadingProgressDialog.setMessage(getResources().getString(R.string.commandsendwaitresponse));
				loadingProgressDialog.setCancelable(false);
				loadingProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
				loadingProgressDialog.show();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	};

	/**
	 * Closes the waiting dialog and nulls the field, so a second dismiss message does nothing and
	 * the timeout task can see that the wait is over.
	 */
	private Handler loadingDialogDismissHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			try {
				super.handleMessage(msg);
				if (loadingProgressDialog != null) {
					loadingProgressDialog.dismiss();
					loadingProgressDialog = null;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	};

	/**
	 * Reloads the device settings after a command is confirmed, so dialogs opened afterwards show
	 * the values the device now holds.
	 */
	private Handler loadDateHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			try {
				super.handleMessage(msg);
				loadData();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	};

	/**
	 * Runs one poll of GetResponse for commandId, with the user's time zone. Request code 2 routes
	 * the reply to onWebServiceReceive with flagId 2, which decides whether to poll again.
	 */
	private Handler getResponseHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			try {
				super.handleMessage(msg);
				// The count rises before the request goes out; together with the reset to 1 in
				// onWebServiceReceive, the first poll runs with 2.
				getResponseTimes++;
				WebService webService = new WebService(Setting.this, 2, false, "GetResponse");
				HashMap<String, Object> params = new HashMap<String, Object>();
				params.put("CommandID", commandId);
				params.put("TimeZones", AppData.GetInstance(Setting.this).getTimeZone());
				webService.addWebServiceListener(Setting.this);
				webService.SyncGetReturnByThread(params);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Must come before setContentView, because window features can't be requested once content
		// is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		setContentView(R.layout.setting);

		Application app = (Application) getApplication();
		// For login type 0 the device details come from the application's device list, matched by
		// the selected device id; other login types read the copies already held in AppData.
		if (AppData.GetInstance(this).getLoginType() == 0) {
			for (int i = 0; i < app.GetDeviceListArray().length(); i++) {
				try {
					JSONObject child = app.GetDeviceListArray().getJSONObject(
							i);
					// The loop stops at the first child whose id matches. If no child matches,
					// model, sn and the voice flags keep their defaults of 0 and null.
					if (AppData.GetInstance(this).getSelectedDevice() == child
							.getInt("id")) {
						model = child.getInt("model");
						sn = child.getString("sn");
						voice = child.getInt("voice");
						voiceSK = child.getInt("voiceSK");
						voiceCX = child.getInt("voiceCX");
						break;
					}
				} catch (JSONException e) {
					// A child missing any of these keys throws here, possibly after model or sn
					// were already set from it, and the loop moves on to the next child.
					e.printStackTrace();
				}
			}
		}else{
			model = AppData.GetInstance(this).getSelectedDeviceModel();
			sn = AppData.GetInstance(this).getSelectedDeviceSN();
			voice = AppData.GetInstance(this).getSelectedDeviceVoice();
			voiceSK = AppData.GetInstance(this).getSelectedDeviceVoiceSK();
			voiceCX = AppData.GetInstance(this).getSelectedDevicevoiceCX();
		}

		// The back button just closes this screen; nothing is saved.
		findViewById(R.id.button_back).setOnClickListener(
				new View.OnClickListener() {
					public void onClick(View v) {
						finish();
					}
				});
		// A LinkedList keeps rows in insertion order, so the order of the add calls below is the
		// order shown on screen.
		list = new LinkedList<Integer>();

		// Models with a fixed row set are handled by explicit branches. Any other model falls to
		// the final else, which assembles its rows from many smaller conditions on model and sn.
		if(model==93){
			list.add(R.string.setfence);
			list.add(R.string.removefence);
			list.add(R.string.penetrate);
			list.add(R.string.Idle_alarm_setting);
			list.add(R.string.Water_temperature_setting);
			list.add(R.string.Low_voltage_alarm_setting);
			list.add(R.string.Speed_alarm_setting);
			list.add(R.string.obd_distance_set);
			list.add(R.string.Continuous_driving_time);
			list.add(R.string.Minimum_break_time);
			list.add(R.string.Inflection_point);
			list.add(R.string.ACC_closed_interval);
			list.add(R.string.ACC_open_interval);
		}else if(model==95||model==197){
			list.add(R.string.setfence);
			list.add(R.string.removefence);
			list.add(R.string.centernumber);
			list.add(R.string.sosnumber);	
			list.add(R.string.penetrate);
			list.add(R.string.intelligent_mode);
			list.add(R.string.normal_mode);
			list.add(R.string.power_saving_mode);
			list.add(R.string.upload_interval);	
			list.add(R.string.timer_switch);
			list.add(R.string.remote_restart);
			list.add(R.string.remote_shutdown);
			list.add(R.string.name_upload);
		}else if(model==44){
			list.add(R.string.setfence);
			list.add(R.string.removefence);
			list.add(R.string.oilon);
			list.add(R.string.oiloff);
			list.add(R.string.Low_voltage_alarm_setting);
			list.add(R.string.SpeedSet);
			list.add(R.string.penetrate);
			list.add(R.string.remote_restart);
		}else if(model==144){
			list.add(R.string.setfence);
			list.add(R.string.removefence);
			list.add(R.string.intelligent_mode);
			list.add(R.string.power_saving_mode);
			list.add(R.string.normal_mode);
			list.add(R.string.SpeedSet);
			list.add(R.string.upload_interval);
			list.add(R.string.penetrate);	
			list.add(R.string.remote_restart);		
					
		}else if(model==510){
			list.add(R.string.vibration_alarm_switch);
			list.add(R.string.center_number);
			list.add(R.string.working_mode);
			list.add(R.string.penetrate);
		}else if (model==83) {
			list.add(R.string.vibration_alarm_switch);
			list.add(R.string.center_number);
			list.add(R.string.working_mode);
			list.add(R.string.penetrate);
			list.add(R.string.name_upload);
			list.add(R.string.remote_restart);
		}else if (model==85) {
			list.add(R.string.setfence);
			list.add(R.string.removefence);		
		}else if (model==89) {
			list.add(R.string.penetrate);
			list.add(R.string.time_mode_set);
			list.add(R.string.clock_mode_set);
			list.add(R.string.week_model_set);			
		}else if (model==195) {
			list.add(R.string.centernumber);
			list.add(R.string.penetrate);
			list.add(R.string.time_mode_set);
			list.add(R.string.clock_mode_set);
			list.add(R.string.track_mode_set);
		}else if (model==121) {
			list.add(R.string.location_set);
			list.add(R.string.timer_switch);
			list.add(R.string.centernumber);
			list.add(R.string.led_alert);
			list.add(R.string.penetrate);
			list.add(R.string.find_device);
			list.add(R.string.remote_restart);
			list.add(R.string.low_power_model);
			list.add(R.string.shutdown_lock);
			list.add(R.string.restore_Factory);
		}else if (model==107) {
			list.add(R.string.work_model);
			list.add(R.string.upload_interval);
			list.add(R.string.shock_alarm);
			list.add(R.string.SpeedSet);
			list.add(R.string.centernumber);
			list.add(R.string.centernumber1);
			list.add(R.string.voice_control_detection);
			list.add(R.string.voxAlarmSet);
			list.add(R.string.timer_switch);
			list.add(R.string.remote_shutdown);
			list.add(R.string.device_restart);
			list.add(R.string.restore_Factory);
		}else if(model==124){
			list.add(R.string.work_model_set);
			list.add(R.string.vibration_alarm_switch);
			list.add(R.string.fall_into_water_alarm);
			list.add(R.string.remove_alarm_switch);
			list.add(R.string.pet_light);
			list.add(R.string.beeper);
			list.add(R.string.timer_switch);
			list.add(R.string.remote_restart);	
			list.add(R.string.restore_Factory);
			list.add(R.string.penetrate);
		}else if(model==31||model==32){
			list.add(R.string.setfence);
			list.add(R.string.removefence);			
			list.add(R.string.centernumber);		
			list.add(R.string.Low_voltage_alarm_setting);
			list.add(R.string.Speed_alarm_setting);
			list.add(R.string.penetrate);
			list.add(R.string.remote_restart);	
		}else if(model==82||model==90||model==99||model==94||model==87||model==88){
			list.add(R.string.setfence);
			list.add(R.string.removefence);			
			list.add(R.string.centernumber);
			list.add(R.string.sosnumber);
			list.add(R.string.oilon);
			list.add(R.string.oiloff);
			list.add(R.string.Low_voltage_alarm_setting);
			list.add(R.string.Speed_alarm_setting);
			list.add(R.string.penetrate);
			list.add(R.string.remote_restart);		
		}else{
			// Outside the explicit branches, oil rows are left out for 72, 73, 101, 106, 196, 109
			// and the range 381 to 389. "(model<=380 || model>=390)" is false only inside that
			// range, e.g. 385 gets no oil rows while 380 and 390 do.
			if(model!=72 && model!=73 && model!=101 && model!=106 && model!=196  && model!=109 && (model<=380 || model>=390)){
				list.add(R.string.oilon);
				list.add(R.string.oiloff);
			}
			// Same exclusions as the oil rows minus 72 and 73, so both of those models get
			// setfence.
			if(model!=101 && model!=106 && model!=196  && model!=109 && (model<=380 || model>=390)){
				list.add(R.string.setfence);
			}
			// Model 72 is excluded here but 73 is not, so 73 can remove a fence and 72 cannot.
			if(model!=72 && model!=101 && model!=106 && model!=196 && model!=109 && (model<=380 || model>=390)){
				list.add(R.string.removefence);
			}	
			// The shock alarm pair appears only for these models and only when sn doesn't start
			// with "30021"; a serial that merely contains "30021" later still gets the rows.
			if(model==101 || model==106 || model==196 || model==109 || (model>380 && model<390)){
				if(sn != null && sn.indexOf("30021")!=0)
				{
					list.add(R.string.open_shock_alarm);
					list.add(R.string.close_shock_alarm);
				}
			}
			// Every model reaching this branch gets the centre number row. The sosnumber row is
			// left out for 72 and for serials starting with "30021".
			list.add(R.string.centernumber);	
			if (model != 72) {
				if (sn != null && sn.indexOf("30021")!=0) {
					list.add(R.string.sosnumber);
				}
			}
			list.add(R.string.penetrate);
			
			// Model 102 gets two extra rows whose dialogs send passthrough commands TOUCHUAN1 and
			// TOUCHUAN2.
			if(model==102){
				list.add(R.string.single_job_setting);
				list.add(R.string.boot_interval_setting);
			}
			
			if(model==72){
				list.add(R.string.slope_angel_setting);
			}
			// For 109 and 381 to 389, intelligent and power-saving rows depend on the "30021"
			// prefix, while normal mode, name upload and upload interval are always added; the
			// timer switch needs a serial starting with "8019".
			if(model==109 || (model>380 && model<390)){
				if (sn != null && sn.indexOf("30021")!=0) {
					list.add(R.string.intelligent_mode);
				}
				list.add(R.string.normal_mode);
				if (sn != null && sn.indexOf("30021")!=0) {
					list.add(R.string.power_saving_mode);
				}
				list.add(R.string.name_upload);
				list.add(R.string.upload_interval);
				if (sn != null && sn.indexOf("8019")==0) {
					list.add(R.string.timer_switch);
				}
			}
			// For 101, 106 and 196, upload_interval also depends on the "30021" prefix. Model 106
			// accepts the shorter "801" prefix for the timer switch while 101 and 196 need "8019",
			// so a serial starting "8010" qualifies only on 106.
			if(model==101 || model==106 || model==196){
				if (sn != null && sn.indexOf("30021")!=0) {
					list.add(R.string.intelligent_mode);
				}
				list.add(R.string.normal_mode);
				if (sn != null &&  sn.indexOf("30021")!=0) {
					list.add(R.string.power_saving_mode);
				}
				list.add(R.string.name_upload);
				if (sn != null && sn.indexOf("30021")!=0) {
					list.add(R.string.upload_interval);
				}
				if(model == 106) {
					if (sn != null && sn.indexOf("801")==0  && sn.indexOf("30021")!=0) {
						list.add(R.string.timer_switch);
					}
				}else {
					if (sn != null && sn.indexOf("8019")==0 && sn.indexOf("30021")!=0) {
						list.add(R.string.timer_switch);
					}
				}	
					
			}
			
			if(model!=82&&model!=90&&model!=31&&model!=32&&model!=99&&model!=92&&model!=94&&model!=87&&model!=88 && sn != null && sn.indexOf("30021")!=0){// devices whose SN starts with 30021 get no remote restart item
				list.add(R.string.remote_restart);	
			}
			// Remote shutdown is offered to the same model set as the shock rows, unless sn starts
			// with "7018"; a null sn drops it.
			if(model==101 || model==106 || model==196 || model==109 || (model>380 && model<390)){
				if (sn != null && sn.indexOf("7018")!=0) {
					list.add(R.string.remote_shutdown);	
				}
			}
		}
		// These items are appended after the per-model block, so they always come last, in this
		// order. Change password is shown for every model except 107, delete device for all.
		if (model!=107) {
			list.add(R.string.change_password);
		}
		list.add(R.string.del_device);
		// Models 121 and 85 never get a VOX row. The others get VOX for voiceSK 1 and VOX2 for
		// voiceSK 2, so at most one of the two.
		if (model==121 || model==85) {
			
		}else {
			if (voiceSK == 1) {
				list.add(R.string.VOX);
			}
			if (voiceSK == 2) {
				list.add(R.string.VOX2);
			}
		}

		// Appended after delete device and VOX, so for these models the speed row sits near the
		// bottom of the list.
		if(model==95 ||model==106 || model==196 || model==197){
			list.add(R.string.Speed_alarm_setting);
		}	
		// long_audio2 comes last. Its dialog and the VOX/VOX2 dialog are built the same way and
		// both read the VOX field.
		if (voiceCX == 1) {
			list.add(R.string.long_audio2);
		}
		// Must run before the adapter is attached, since getView reads iconMap for every row it
		// draws.
		addIcon();

		listView = (ListView) findViewById(R.id.listView);
		myListAdapter = new MyListAdapter(this);
		listView.setAdapter(myListAdapter);
		// 设置后进黑色背景为透明色
		listView.setCacheColorHint(Color.TRANSPARENT);
		listView.setTextFilterEnabled(true);
		listView.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The row position indexes list directly, because the adapter maps position to
				// list.get(position) and getCount to list.size().
				showAlertDialog(position);
			}
		});

		// Opens the SettingRecord screen; no extras are passed with the intent.
		findViewById(R.id.button_list).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(Setting.this, SettingRecord.class);
				startActivity(intent);
			}
		});
		// Settings load after the list is built: the rows appear at once, and any dialog opened
		// before the reply arrives shows the field defaults.
		loadData();
	}

	private void loadData() {
		// Request code 0 makes the reply arrive in onWebServiceReceive with flagId 0, which fills
		// the prefill fields. The loading text is handed to WebService with the request.
		WebService webService = new WebService(this, 0,
				(String) this.getResources().getText(R.string.loading),
				"GetDeviceSetInfo");
		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("DeviceID", AppData.GetInstance(this).getSelectedDevice());
		webService.addWebServiceListener(this);
		webService.SyncGet(params);
	}

	/**
	 * Shows the input dialog for the setting entry at the given list position.
	 * 
	 * @param position index of the setting entry in the list
	 */
	private void showAlertDialog(final int position) {
		// Each branch compares the row's Integer with an int resource id; the Integer is unboxed,
		// so the test is by value. Every branch builds its own dialog, and confirm sends at most
		// one command through sendCommand.
		if (list.get(position) == R.string.led_alert) {
			LinearLayout linearLayout = new LinearLayout(this);
			linearLayout.setOrientation(LinearLayout.VERTICAL);
			// Padding values are raw pixels, not dip, so the spacing changes with screen density.
			linearLayout.setPadding(50, 20, 50, 0);
			final String[] laLevel = new String[] { getResources().getString(R.string.close),
					getResources().getString(R.string.open) };
			final ArrayAdapter<String> laAdapter = new ArrayAdapter<String>(this,
					android.R.layout.simple_spinner_item, laLevel);
			final Spinner laSpinner = new Spinner(this);
			laSpinner.setAdapter(laAdapter);
			// Spinner index 0 is "close" and 1 is "open", and the index itself is the parameter
			// sent, so choosing open sends "1".
			laSpinner.setSelection(LED == 1 ? 1 : 0);
			linearLayout.addView(laSpinner);
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle(list.get(position)).setView(linearLayout)
					.setNegativeButton(getString(R.string.cancel), new OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					})
					.setPositiveButton(getString(R.string.confirm), new OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							// The selected index goes out as "0" or "1" under the LED command,
							// with no model check.
							sendCommand("LED", String.valueOf(laSpinner.getSelectedItemPosition()));

						}
					});
			builder.create();
			builder.show();

		} else if (list.get(position) == R.string.low_power_model) {
			LinearLayout linearLayout = new LinearLayout(this);
			linearLayout.setOrientation(LinearLayout.VERTICAL);
			linearLayout.setPadding(50, 20, 50, 0);
			final String[] laLevel = new String[] { getResources().getString(R.string.close),
					getResources().getString(R.string.open) };
			final ArrayAdapter<String> laAdapter = new ArrayAdapter<String>(this,
					android.R.layout.simple_spinner_item, laLevel);
			final Spinner laSpinner = new Spinner(this);
			laSpinner.setAdapter(laAdapter);
			// Same close/open pattern as led_alert, preselected from LPER and sent under LPER.
			laSpinner.setSelection(LPER == 1 ? 1 : 0);
			linearLayout.addView(laSpinner);

			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle(list.get(position)).setView(linearLayout)
					.setNegativeButton(getString(R.string.cancel), new OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					})
					.setPositiveButton(getString(R.string.confirm), new OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							sendCommand("LPER", String.valueOf(laSpinner.getSelectedItemPosition()));
						}
					});
			builder.create();
			builder.show();

		} else if (list.get(position) == R.string.shutdown_lock) {
			LinearLayout linearLayout = new LinearLayout(this);
			linearLayout.setOrientation(LinearLayout.VERTICAL);
			linearLayout.setPadding(50, 20, 50, 0);
			final String[] laLevel = new String[] { getResources().getString(R.string.close),
					getResources().getString(R.string.open) };
			final ArrayAdapter<String> laAdapter = new ArrayAdapter<String>(this,
					android.R.layout.simple_spinner_item, laLevel);
			final Spinner laSpinner = new Spinner(this);
			laSpinner.setAdapter(laAdapter);
			// Preselected from SWIT; the chosen index is sent under SWIT.
			laSpinner.setSelection(SWIT == 1 ? 1 : 0);
			linearLayout.addView(laSpinner);

			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle(list.get(position)).setView(linearLayout)
					.setNegativeButton(getString(R.string.cancel), new OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					})
					.setPositiveButton(getString(R.string.confirm), new OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							sendCommand("SWIT", String.valueOf(laSpinner.getSelectedItemPosition()));
						}
					});
			builder.create();
			builder.show();
		} else if (list.get(position) == R.string.find_device) {
			LinearLayout linearLayout = new LinearLayout(this);
			linearLayout.setOrientation(LinearLayout.VERTICAL);
			linearLayout.setPadding(50, 20, 50, 0);
			final String[] laLevel = new String[] { getResources().getString(R.string.close),
					getResources().getString(R.string.open) };
			final ArrayAdapter<String> laAdapter = new ArrayAdapter<String>(this,
					android.R.layout.simple_spinner_item, laLevel);
			final Spinner laSpinner = new Spinner(this);
			laSpinner.setAdapter(laAdapter);
			// Preselected from LSPK; the chosen index is sent under LSPK.
			laSpinner.setSelection(LSPK == 1 ? 1 : 0);
			linearLayout.addView(laSpinner);

			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle(list.get(position)).setView(linearLayout)
					.setNegativeButton(getString(R.string.cancel), new OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					})
					.setPositiveButton(getString(R.string.confirm), new OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							sendCommand("LSPK", String.valueOf(laSpinner.getSelectedItemPosition()));
						}
					});
			builder.create();
			builder.show();
		} else if (list.get(position) == R.string.timer_switch) {
			// 定时开关机

			String[] array = null;
			// SPOF needs at least two characters to be split. The separator follows the way each
			// model sends it: comma for the listed 808-style models plus 144 and 121, dash for
			// every other model.
			if (SPOF != null && SPOF.length() >= 2) {
				if (model == 82 || model == 90 || model == 31 || model == 32 || model == 144 || model == 99
						|| model == 94 || model == 87 || model == 88 || model == 85 || model == 95 || model == 124
						|| model == 197 || model == 121) {
					array = SPOF.split(",");
				} else {
					array = SPOF.split("-");
				}

			}
			LinearLayout linearLayout = new LinearLayout(this);
			linearLayout.setOrientation(LinearLayout.VERTICAL);
			LayoutParams layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, 1);
			// 开机时间
			final TextView bootTime = new TextView(this);
			bootTime.setText(R.string.boot_time);
			linearLayout.addView(bootTime);

			final EditText btime = new EditText(this);
			btime.setHint(getResources().getString(R.string.boot_time));
			// Typing is disabled, so the only way to set a time is the picker opened by the click
			// listener, which keeps the text in "HH:mm" form.
			btime.setCursorVisible(false);
			btime.setFocusable(false);
			btime.setFocusableInTouchMode(false);
			linearLayout.addView(btime, layoutParams);
			// 关机
			final TextView shutTime = new TextView(this);
			shutTime.setText(R.string.shutdown_time);
			linearLayout.addView(shutTime);

			final EditText stime = new EditText(this);
			stime.setHint(getResources().getString(R.string.shutdown_time));
			stime.setCursorVisible(false);
			stime.setFocusable(false);
			stime.setFocusableInTouchMode(false);
			linearLayout.addView(stime, layoutParams);
			// 定时开关机
			final TextView tips = new TextView(this);
			tips.setText(R.string.timer_switch1);
			linearLayout.addView(tips);
			// Only an exact two-part split is shown, e.g. "08:00,22:00" fills 08:00 and 22:00; a
			// single value or three parts leaves both fields empty.
			if (array != null && array.length == 2) {
				btime.setText(array[0]);
				stime.setText(array[1]);
			}
			View.OnClickListener listener = new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// The clicked view is cast to EditText, so this listener may only be set on
					// EditTexts; each click edits the field that was tapped.
					final EditText et = (EditText) v;
					// 得到当前的时间
					try {
						// Only hour and minute of the parsed date matter, since the picker reads
						// just those two fields from calendar.
						calendar.setTime(sdftime.parse(et.getText().toString()));
					} catch (ParseException e) {
						e.printStackTrace();
						// Empty or malformed text opens the picker at 00:00.
						Date date = new Date();
						date.setHours(0);
						date.setMinutes(0);
						date.setSeconds(0);
						calendar.setTime(date);
					}

					TimePickerDialog timePickerDialog = new TimePickerDialog(Setting.this,
							new TimePickerDialog.OnTimeSetListener() {

								public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
									// The picked time goes back through sdftime, so 9:05 is
									// written as "09:05".
									calendar.set(Calendar.HOUR_OF_DAY, hourOfDay);
									calendar.set(Calendar.MINUTE, minute);
									et.setText(sdftime.format(calendar.getTime()));
								}
							}, calendar.get(Calendar.HOUR_OF_DAY), calendar.get(Calendar.MINUTE), true);
					// The negative button is replaced by "clear", which empties the field. Confirm
					// then sends an empty half, e.g. ",22:00" for a comma model.
					timePickerDialog.setButton(TimePickerDialog.BUTTON_NEGATIVE, getString(R.string.clear),
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int which) {
									if (which == TimePickerDialog.BUTTON_NEGATIVE) {
										et.setText("");

									}
								}
							});
					timePickerDialog.show();
				}
			};
			btime.setOnClickListener(listener);
			stime.setOnClickListener(listener);

			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle(list.get(position)).setView(linearLayout)
					.setNegativeButton(getString(R.string.cancel), new OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					})
					.setPositiveButton(getString(R.string.confirm), new OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							// The separator sent matches how SPOF is split on reload: 808DSKGJ and
							// the SPOF form for 121 and 144 use a comma, every other model uses
							// SPOF with a dash, e.g. "08:00-22:00".
							if (model == 82 || model == 90 || model == 31 || model == 32 || model == 99
									|| model == 94 || model == 87 || model == 88 || model == 85
									|| model == 95 || model == 124 || model == 197) {
								sendCommand(
										"808DSKGJ",
										btime.getText().toString() + "," + stime.getText().toString());

							} else if (model == 121 || model == 144) {
								sendCommand("SPOF", btime.getText().toString() + "," + stime.getText().toString());

							} else {
								sendCommand("SPOF", btime.getText().toString() + "-" + stime.getText().toString());

							}
						}
					});
			builder.create();
			builder.show();
		} else if (list.get(position) == R.string.remote_shutdown) {
			LinearLayout linearLayout = new LinearLayout(this);
			linearLayout.setOrientation(LinearLayout.VERTICAL);
			final String[] loLevel = new String[] { getResources().getString(R.string.shutdown),
					getResources().getString(R.string.boot) };
			final ArrayAdapter<String> loAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item,
					loLevel);
			final Spinner loSpinner = new Spinner(this);
			loSpinner.setAdapter(loAdapter);
			// Index 0 is shutdown and 1 is boot; POW "1" preselects boot, anything else leaves
			// shutdown selected.
			if (POW != null && POW.equals("1")) {
				loSpinner.setSelection(1);
			}
			linearLayout.addView(loSpinner);
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle(list.get(position)).setView(linearLayout)
					.setNegativeButton(getString(R.string.cancel), new OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					})
					.setPositiveButton(getString(R.string.confirm), new OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							// The 808-style models send the index under 808YCKGJ, all others under
							// POW; both carry "0" or "1".
							if (model == 82 || model == 90 || model == 31 || model == 32 || model == 99
									|| model == 94 || model == 87 || model == 88 || model == 85
									|| model == 95 || model == 124 || model == 197) {
								sendCommand("808YCKGJ", String.valueOf(loSpinner.getSelectedItemPosition()));

							} else {
								sendCommand("POW", String.valueOf(loSpinner.getSelectedItemPosition()));

							}
						}
					});
			builder.create();
			builder.show();
		} else if (list.get(position) == R.string.text_send) {
			LinearLayout linearLayout = new LinearLayout(this);
			linearLayout.setOrientation(LinearLayout.VERTICAL);
			final EditText centerNumber = new EditText(this);
			centerNumber.setHint(getResources().getString(R.string.pls_input_text));
			centerNumber.setFocusable(true);
			centerNumber.setInputType(InputType.TYPE_CLASS_TEXT);
			linearLayout.addView(centerNumber);
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle(list.get(position)).setView(linearLayout)
					.setNegativeButton(getString(R.string.cancel), new OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					})
					.setPositiveButton(getString(R.string.confirm), new OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							String centerNumberStr = centerNumber.getText().toString();
							// Empty text reopens a fresh copy of this dialog; what the user typed
							// is not kept.
							if (centerNumberStr.length() == 0) {
								showAlertDialog(position);
								return;
							}
							sendCommand("808TEXT", centerNumberStr);
						}
					});
			builder.create();
			builder.show();
		} else if (list.get(position) == R.string.oilon) {
			// Gate from AppData's command string: when it is at least 10 characters long and
			// splits on "-" into four or more parts, part 1 must be 1 for oil-on, otherwise the
			// tap is ignored with no message. Shorter strings skip the check and the dialog always
			// opens.
			if ((AppData.GetInstance(this).getCommand().length() >= 10)) {
				String[] array = AppData.GetInstance(this).getCommand().split("-");
				if (array.length >= 4) {
					if (Integer.parseInt(array[1]) != 1) {
						return;
					}
				}
			}
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle(list.get(position)).setMessage(R.string.sure_send_command)
					.setNegativeButton(getString(R.string.cancel), new OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					})
					.setPositiveButton(getString(R.string.confirm), new OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							// Oil-on carries no parameter; the model picks 808HFYD or HFY.
							if (model == 82 || model == 90 || model == 31 || model == 32 || model == 44
									|| model == 144 || model == 99 || model == 94 || model == 87
									|| model == 88 || model == 85 || model == 95
									|| model == 124 || model == 197) {
								sendCommand("808HFYD", "");
							} else {
								sendCommand("HFY", "");
							}
						}
					});
			builder.create();
			builder.show();
		} else if (list.get(position) == R.string.oiloff) {
			if ((AppData.GetInstance(this).getCommand().length() >= 10)) {
				String[] array = AppData.GetInstance(this).getCommand().split("-");
				if (array.length >= 4) {
					// Oil-off checks part 0 of the same string.
					if (Integer.parseInt(array[0]) != 1) {
						return;
					}
				}
			}
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle(list.get(position)).setMessage(R.string.sure_send_command)
					.setNegativeButton(getString(R.string.cancel), new OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					})
					.setPositiveButton(getString(R.string.confirm), new OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							// Oil-off sends 808DYD for the listed models and DY otherwise, both
							// with an empty parameter.
							if (model == 82 || model == 90 || model == 31 || model == 44 || model == 144
									|| model == 32 || model == 99 || model == 94 || model == 87
									|| model == 88 || model == 85 || model == 95
									|| model == 124 || model == 197) {
								sendCommand("808DYD", "");
							} else {
								sendCommand("DY", "");
							}

						}
					});
			builder.create();
			builder.show();
		} else if (list.get(position) == R.string.open_shock_alarm) {
			if ((AppData.GetInstance(this).getCommand().length() >= 10)) {
				String[] array = AppData.GetInstance(this).getCommand().split("-");
				if (array.length >= 4) {
					// The shock-alarm-on row checks part 2, like setfence, and its confirm sends
					// the same 808SF or SF commands as setfence.
					if (Integer.parseInt(array[2]) != 1) {
						return;
					}
				}
			}
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle(list.get(position)).setMessage(R.string.sure_send_command)
					.setNegativeButton(getString(R.string.cancel), new OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					})
					.setPositiveButton(getString(R.string.confirm), new OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							if (model == 82 || model == 90 || model == 31 || model == 44 || model == 144
									|| model == 32 || model == 99 || model == 93 || model == 94
									|| model == 87 || model == 88 || model == 85 || model == 95
									|| model == 124 || model == 197) {
								sendCommand("808SF", "");
							} else {
								sendCommand("SF", "");
							}
						}
					});
			builder.create();
			builder.show();
		} else if (list.get(position) == R.string.setfence) {
			// Example: a command string "1-1-0-1-1-1" is 11 characters and splits into six parts;
			// part 2 is 0, so setfence does nothing, while removefence (part 3 is 1) opens its
			// dialog.
			if ((AppData.GetInstance(this).getCommand().length() >= 10)) {
				String[] array = AppData.GetInstance(this).getCommand().split("-");
				if (array.length >= 4) {
					if (Integer.parseInt(array[2]) != 1) {
						return;
					}
				}
			}
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle(list.get(position)).setMessage(R.string.setfence1)
					.setNegativeButton(getString(R.string.cancel), new OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					})
					.setPositiveButton(getString(R.string.confirm), new OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							// Model 93 is in this list, so it uses 808SF here even though it isn't
							// in the 808 lists of several other dialogs.
							if (model == 82 || model == 90 || model == 31 || model == 44 || model == 144
									|| model == 32 || model == 99 || model == 93 || model == 94
									|| model == 87 || model == 88 || model == 85 || model == 95
									|| model == 124 || model == 197) {
								sendCommand("808SF", "");
							} else {
								sendCommand("SF", "");
							}
						}
					});
			builder.create();
			builder.show();
		} else if (list.get(position) == R.string.removefence) {
			if ((AppData.GetInstance(this).getCommand().length() >= 10)) {
				String[] array = AppData.GetInstance(this).getCommand().split("-");
				if (array.length >= 4) {
					// removefence and close_shock_alarm both check part 3 and send the same 808CF
					// or CF commands.
					if (Integer.parseInt(array[3]) != 1) {
						return;
					}
				}
			}
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle(list.get(position)).setMessage(R.string.removefence1)
					.setNegativeButton(getString(R.string.cancel), new OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					})
					.setPositiveButton(getString(R.string.confirm), new OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							if (model == 82 || model == 90 || model == 31 || model == 44 || model == 144
									|| model == 32 || model == 99 || model == 93 || model == 94
									|| model == 87 || model == 88 || model == 85 || model == 95
									|| model == 124 || model == 197) {
								sendCommand("808CF", "");
							} else {
								sendCommand("CF", "");
							}
						}
					});
			builder.create();
			builder.show();
		} else if (list.get(position) == R.string.close_shock_alarm) {
			if ((AppData.GetInstance(this).getCommand().length() >= 10)) {
				String[] array = AppData.GetInstance(this).getCommand().split("-");
				if (array.length >= 4) {
					if (Integer.parseInt(array[3]) != 1) {
						return;
					}
				}
			}
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle(list.get(position)).setMessage(R.string.sure_send_command)
					.setNegativeButton(getString(R.string.cancel), new OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					})
					.setPositiveButton(getString(R.string.confirm), new OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							if (model == 82 || model == 90 || model == 31 || model == 44 || model == 144
									|| model == 32 || model == 99 || model == 93 || model == 94
									|| model == 87 || model == 88 || model == 85 || model == 95
									|| model == 124 || model == 197) {
								sendCommand("808CF", "");
							} else {

								sendCommand("CF", "");
							}
						}
					});
			builder.create();
			builder.show();
		} else if (list.get(position) == R.string.centernumber) {
			if ((AppData.GetInstance(this).getCommand().length() >= 10)) {
				String[] array = AppData.GetInstance(this).getCommand().split("-");
				// The centre number row checks part 8, and only when the split yields more than
				// eight parts.
				if (array.length > 8) {
					if (Integer.parseInt(array[8]) != 1) {
						return;
					}
				}
			}
			LinearLayout linearLayout = new LinearLayout(this);
			linearLayout.setOrientation(LinearLayout.VERTICAL);
			final EditText centerNumber = new EditText(this);
			centerNumber.setHint(getResources().getString(R.string.centernumber));
			centerNumber.setFocusable(true);

			// Prefilled from centerPhone; if the settings haven't loaded it, the field starts
			// empty.
			centerNumber.setText(centerPhone);
			centerNumber.setInputType(InputType.TYPE_CLASS_PHONE);
			linearLayout.addView(centerNumber);
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle(list.get(position)).setView(linearLayout)
					.setNegativeButton(getString(R.string.cancel), new OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					})
					.setPositiveButton(getString(R.string.confirm), new OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							// 中心号码
							String centerNumberStr = centerNumber.getText().toString();
							// An empty number reopens a fresh dialog instead of sending.
							if (centerNumberStr.length() == 0) {
								showAlertDialog(position);
								return;
							}
							// Model 195 and the 808-style models send 808ZKHM; all others,
							// including 44 and 144, send S7101 with the raw text.
							if (model == 195 || model == 90 || model == 31 || model == 32 || model == 99
									|| model == 94 || model == 82 || model == 87 || model == 88
									|| model == 85 || model == 95 || model == 124
									|| model == 197) {
								sendCommand("808ZKHM", centerNumberStr);
							} else {
								sendCommand("S7101", centerNumberStr);
							}
						}
					});
			builder.create();
			builder.show();
		} else if (list.get(position) == R.string.center_number) {
			if ((AppData.GetInstance(this).getCommand().length() >= 10)) {
				String[] array = AppData.GetInstance(this).getCommand().split("-");
				// center_number uses the same part-8 gate as centernumber.
				if (array.length > 8) {
					if (Integer.parseInt(array[8]) != 1) {
						return;
					}
				}
			}
			LinearLayout linearLayout = new LinearLayout(this);
			linearLayout.setOrientation(LinearLayout.VERTICAL);
			final EditText centerNumber = new EditText(this);
			centerNumber.setHint(getResources().getString(R.string.center_number));
			centerNumber.setFocusable(true);

			centerNumber.setText(centerPhone);
			centerNumber.setInputType(InputType.TYPE_CLASS_PHONE);
			linearLayout.addView(centerNumber);
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle(list.get(position)).setView(linearLayout)
					.setNegativeButton(getString(R.string.cancel), new OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					})
					.setPositiveButton(getString(R.string.confirm), new OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							// 中心号码
							String centerNumberStr = centerNumber.getText().toString();
							if (centerNumberStr.length() == 0) {
								showAlertDialog(position);
								return;
							}
							// This row always sends 808ZKHM, whatever the model.
							sendCommand("808ZKHM", centerNumberStr);

						}
					});
			builder.create();
			builder.show();
		} else if (list.get(position) == R.string.sosnumber) {
			if ((AppData.GetInstance(this).getCommand().length() >= 10)) {
				String[] array = AppData.GetInstance(this).getCommand().split("-");
				// The SOS row checks part 9, and only when the split yields more than nine parts.
				if (array.length > 9) {
					if (Integer.parseInt(array[9]) != 1) {
						return;
					}
				}
			}
			LinearLayout linearLayout = new LinearLayout(this);
			linearLayout.setOrientation(LinearLayout.VERTICAL);
			final EditText centerNumber1 = new EditText(this);
			centerNumber1.setHint(getResources().getString(R.string.sosnumber) + "1");
			centerNumber1.setFocusable(true);
			// Both fields start from the loaded sos1 and sos2 values.
			centerNumber1.setText(sos1);
			centerNumber1.setInputType(InputType.TYPE_CLASS_PHONE);
			linearLayout.addView(centerNumber1);
			final EditText centerNumber2 = new EditText(this);
			centerNumber2.setHint(getResources().getString(R.string.sosnumber) + "2");
			centerNumber2.setFocusable(true);

			centerNumber2.setText(sos2);
			centerNumber2.setInputType(InputType.TYPE_CLASS_PHONE);
			linearLayout.addView(centerNumber2);
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle(list.get(position)).setView(linearLayout)
					.setNegativeButton(getString(R.string.cancel), new OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					})
					.setPositiveButton(getString(R.string.confirm), new OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							String centerNumberStr1 = centerNumber1.getText().toString();
							String centerNumberStr2 = centerNumber2.getText().toString();
							// Only the first number is required; an empty second number still
							// leaves its slot in the joined parameter.
							if (centerNumberStr1.length() == 0) {
								showAlertDialog(position);
								return;
							}
							if (model == 82 || model == 90 || model == 31 || model == 32 || model == 99
									|| model == 94 || model == 87 || model == 88 || model == 85
									|| model == 95 || model == 124 || model == 197) {
								// Example: "111" and "222" go as "111,222" under 808SOS for the
								// 808-style models and as "111-222" under S7102 for the rest.
								sendCommand("808SOS", centerNumberStr1 + "," + centerNumberStr2);

							} else {

								sendCommand("S7102", centerNumberStr1 + "-" + centerNumberStr2);

							}
						}
					});
			builder.create();
			builder.show();
		} else if (list.get(position) == R.string.penetrate) {
			// 透传
			LinearLayout linearLayout = new LinearLayout(this);
			linearLayout.setOrientation(LinearLayout.VERTICAL);
			final EditText centerNumber = new EditText(this);
			centerNumber.setHint(getResources().getString(R.string.penetrate));
			centerNumber.setFocusable(true);
			centerNumber.setInputType(InputType.TYPE_CLASS_TEXT);
			linearLayout.addView(centerNumber);
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle(list.get(position)).setView(linearLayout)
					.setNegativeButton(getString(R.string.cancel), new OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					})
					.setPositiveButton(getString(R.string.confirm), new OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							String centerNumberStr = centerNumber.getText().toString();
							// Empty text reopens the dialog; otherwise the text goes unchanged
							// under 808TOUCHUAN for the listed models, which include 89 and 510,
							// or under TOUCHUAN for the rest.
							if (centerNumberStr.length() == 0) {
								showAlertDialog(position);
								return;
							}
							if (model == 82 || model == 90 || model == 31 || model == 44 || model == 144
									|| model == 32 || model == 99 || model == 93 || model == 94
									|| model == 87 || model == 88 || model == 89
									|| model == 85 || model == 95 || model == 124
									|| model == 197 || model == 510) {
								sendCommand("808TOUCHUAN", centerNumberStr);
							} else {
								sendCommand("TOUCHUAN", centerNumberStr);
							}
						}
					});
			builder.create();
			builder.show();
		} else if (list.get(position) == R.string.single_job_setting) {
			LinearLayout linearLayout = new LinearLayout(this);
			linearLayout.setOrientation(LinearLayout.VERTICAL);
			final EditText centerNumber = new EditText(this);
			centerNumber.setHint(getResources().getString(R.string.single_job_setting_hint));
			centerNumber.setFocusable(true);
			centerNumber.setInputType(InputType.TYPE_CLASS_NUMBER);
			linearLayout.addView(centerNumber);

			TextView tips = new TextView(this);
			tips.setText(R.string.single_job_setting_desc);
			linearLayout.addView(tips);

			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle(list.get(position)).setView(linearLayout)
					.setNegativeButton(getString(R.string.cancel), new OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					})
					.setPositiveButton(getString(R.string.confirm), new OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							String centerNumberStr = centerNumber.getText().toString();
							if (centerNumberStr.length() == 0) {
								showAlertDialog(position);
								return;
							}
							// Accepts 0 to 300 inclusive; a value outside that range reopens a
							// blank dialog.
							if (Integer.parseInt(centerNumberStr) < 0 || Integer.parseInt(centerNumberStr) > 300) {
								showAlertDialog(position);
								return;
							}
							// Sent as typed under TOUCHUAN1.
							sendCommand("TOUCHUAN1", centerNumberStr);
						}
					});
			builder.create();
			builder.show();
		} else if (list.get(position) == R.string.boot_interval_setting) {
			LinearLayout linearLayout = new LinearLayout(this);
			linearLayout.setOrientation(LinearLayout.VERTICAL);
			final EditText centerNumber = new EditText(this);
			centerNumber.setHint(getResources().getString(R.string.boot_interval_setting_hint));
			centerNumber.setFocusable(true);
			centerNumber.setInputType(InputType.TYPE_CLASS_NUMBER);
			linearLayout.addView(centerNumber);

			TextView tips = new TextView(this);
			tips.setText(R.string.boot_interval_setting_desc);
			linearLayout.addView(tips);

			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle(list.get(position)).setView(linearLayout)
					.setNegativeButton(getString(R.string.cancel), new OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					})
					.setPositiveButton(getString(R.string.confirm), new OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							String centerNumberStr = centerNumber.getText().toString();
							if (centerNumberStr.length() == 0) {
								showAlertDialog(position);
								return;
							}
							// Accepts 1 to 99 inclusive, sent as typed under TOUCHUAN2; 0 or 100
							// reopens a blank dialog.
							if (Integer.parseInt(centerNumberStr) < 1 || Integer.parseInt(centerNumberStr) > 99) {
								showAlertDialog(position);
								return;
							}
							sendCommand("TOUCHUAN2", centerNumberStr);
						}
					});
			builder.create();
			builder.show();
		} else if (list.get(position) == R.string.slope_angel_setting) {
			// 倾角设定
			LinearLayout linearLayout = new LinearLayout(this);
			linearLayout.setOrientation(LinearLayout.VERTICAL);
			final EditText centerNumber = new EditText(this);
			centerNumber.setHint(getResources().getString(R.string.slope_angel_setting_hint));
			centerNumber.setFocusable(true);
			centerNumber.setInputType(InputType.TYPE_CLASS_NUMBER);
			linearLayout.addView(centerNumber);

			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle(list.get(position)).setView(linearLayout)
					.setNegativeButton(getString(R.string.cancel), new OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					})
					.setPositiveButton(getString(R.string.confirm), new OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							String centerNumberStr = centerNumber.getText().toString();
							if (TextUtils.isEmpty(centerNumberStr)) {
								showAlertDialog(position);
								return;
							}
							int angel = Integer.valueOf(centerNumberStr);

							// Accepts 1 to 100 inclusive; "0" or "101" reopens a blank dialog, and
							// a valid value goes out under ANGLE.
							if (angel < 1 || angel > 100) {
								showAlertDialog(position);
								return;
							}
							sendCommand("ANGLE", centerNumberStr);

						}
					});
			builder.create();
			builder.show();
		} else if (list.get(position) == R.string.intelligent_mode) {
			// 智能模式
			LinearLayout linearLayout = new LinearLayout(this);
			linearLayout.setOrientation(LinearLayout.VERTICAL);
			final EditText intervalInput = new EditText(this);
			intervalInput.setHint(R.string.intelligent_mode_hint);
			intervalInput.setFocusable(true);
			intervalInput.setInputType(InputType.TYPE_CLASS_NUMBER);
			// Prefilled with the stored TIM value.
			intervalInput.setText(TIM);
			linearLayout.addView(intervalInput);
			
			TextView tv = new TextView(this);
			tv.setText(R.string.ak_work_model_ps);
			linearLayout.addView(tv);
			
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle(list.get(position)).setView(linearLayout)
					.setNegativeButton(getString(R.string.cancel), new OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					})
					.setPositiveButton(getString(R.string.confirm), new OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							String centerNumberStr = intervalInput.getText().toString();
							if (TextUtils.isEmpty(centerNumberStr)) {
								showAlertDialog(position);
								return;
							}
							int times = Integer.valueOf(centerNumberStr);

							// Accepts 3 to 720 inclusive; 2 reopens the dialog while 720 is sent.
							if (times < 3 || times > 720) {
								showAlertDialog(position);
								return;
							}

							// 808ZNMS for the 808-style models, TIM for all others.
							if (model == 82 || model == 90 || model == 31 || model == 32 || model == 99
									|| model == 94 || model == 87 || model == 88 || model == 85
									|| model == 95 || model == 124 || model == 197) {

								sendCommand("808ZNMS", centerNumberStr);
							} else {

								sendCommand("TIM", centerNumberStr);
							}

						}
					});
			builder.create();
			builder.show();
		} else if (list.get(position) == R.string.normal_mode) {
			// 正常模式
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			// No input; confirm sends 808ZCMS or NOR with an empty parameter.
			builder.setTitle(list.get(position)).setMessage(getString(R.string.ak_normal_model_ps))
					.setNegativeButton(getString(R.string.cancel), new OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					})
					.setPositiveButton(getString(R.string.confirm), new OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {

							if (model == 82 || model == 90 || model == 31 || model == 32 || model == 99
									|| model == 94 || model == 87 || model == 88 || model == 85
									|| model == 95 || model == 124 || model == 197) {

								sendCommand("808ZCMS", "");
							} else {

								sendCommand("NOR", "");
							}
						}
					});
			builder.create();
			builder.show();
		} else if (list.get(position) == R.string.power_saving_mode) {
			// 省电模式
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			// No input; confirm sends 808SDMS or SAV with an empty parameter.
			builder.setTitle(list.get(position)).setMessage(getString(R.string.ak_simple_model_ps))
					.setNegativeButton(getString(R.string.cancel), new OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					})
					.setPositiveButton(getString(R.string.confirm), new OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							if (model == 82 || model == 90 || model == 31 || model == 32 || model == 99
									|| model == 94 || model == 87 || model == 88 || model == 85
									|| model == 95 || model == 124 || model == 197) {

								sendCommand("808SDMS", "");
							} else {

								sendCommand("SAV", "");

							}
						}
					});
			builder.create();
			builder.show();
		} else if (list.get(position) == R.string.long_audio2) {
			LinearLayout linearLayout = new LinearLayout(this);
			linearLayout.setOrientation(LinearLayout.VERTICAL);
			linearLayout.setPadding(50, 20, 50, 0);
			final String[] laLevel = new String[] { getResources().getString(R.string.close),
					getResources().getString(R.string.open) };
			final ArrayAdapter<String> laAdapter = new ArrayAdapter<String>(this,
					android.R.layout.simple_spinner_item, laLevel);
			final Spinner laSpinner = new Spinner(this);
			laSpinner.setAdapter(laAdapter);
			// An empty VOX leaves "close" selected; "1" selects open and any other value close.
			if (!TextUtils.isEmpty(VOX)) {
				laSpinner.setSelection(VOX.equals("1") ? 1 : 0);
			}
			linearLayout.addView(laSpinner);

			LayoutParams lparams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			lparams.setMargins(20, 0, 0, 0);
			TextView tv = new TextView(this);
			tv.setText(R.string.long_audio1);
			linearLayout.addView(tv, lparams);

			lparams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			lparams.setMargins(20, 0, 0, 0);
			tv = new TextView(this);
			tv.setText(R.string.record_alert);
			tv.setTextColor(Color.RED);
			linearLayout.addView(tv, lparams);

			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle(list.get(position)).setView(linearLayout)
					.setNegativeButton(getString(R.string.cancel), new OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					})
					.setPositiveButton(getString(R.string.confirm), new OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							// The range 87 to 99 covers several models that other dialogs name one
							// by one; those plus 197, 31, 32, 83, 85 and 510 send 808SKLY, all
							// others VOX, each with "0" or "1".
							if ((model >= 87 && model < 100)
									|| model == 197
									|| model == 31 || model == 32
									|| model == 83
									|| model == 85 
									|| model == 510) {
								sendCommand("808SKLY", String.valueOf(laSpinner.getSelectedItemPosition()));
							} else {

								sendCommand("VOX", String.valueOf(laSpinner.getSelectedItemPosition()));
							}
						}
					});
			builder.create();
			builder.show();

		} else if (list.get(position) == R.string.VOX || list.get(position) == R.string.VOX2) {
			LinearLayout linearLayout = new LinearLayout(this);
			linearLayout.setOrientation(LinearLayout.VERTICAL);
			linearLayout.setPadding(50, 20, 50, 0);
			final String[] laLevel = new String[] { getResources().getString(R.string.close),
					getResources().getString(R.string.open) };
			final ArrayAdapter<String> laAdapter = new ArrayAdapter<String>(this,
					android.R.layout.simple_spinner_item, laLevel);
			final Spinner laSpinner = new Spinner(this);
			laSpinner.setAdapter(laAdapter);
			if (!TextUtils.isEmpty(VOX)) {
				laSpinner.setSelection(VOX.equals("1") ? 1 : 0);
			}
			linearLayout.addView(laSpinner);

			LayoutParams lparams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			lparams.setMargins(20, 0, 0, 0);
			TextView tv = new TextView(this);
			tv.setText(R.string.long_audio1);
			linearLayout.addView(tv, lparams);

			lparams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			lparams.setMargins(20, 0, 0, 0);
			tv = new TextView(this);
			tv.setText(R.string.record_alert);
			tv.setTextColor(Color.RED);
			linearLayout.addView(tv, lparams);

			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle(list.get(position)).setView(linearLayout)
					.setNegativeButton(getString(R.string.cancel), new OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					})
					.setPositiveButton(getString(R.string.confirm), new OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							if ((model >= 87 && model < 100)
									|| model == 197
									|| model == 31 || model == 32
									|| model == 83
									|| model == 85
									|| model == 510) {
								sendCommand("808SKLY", String.valueOf(laSpinner.getSelectedItemPosition()));
							} else {

								sendCommand("VOX", String.valueOf(laSpinner.getSelectedItemPosition()));
							}

						}
					});
			builder.create();
			builder.show();
		} else if (list.get(position) == R.string.vibration_alarm_switch) {
			LinearLayout linearLayout = new LinearLayout(this);
			linearLayout.setOrientation(LinearLayout.VERTICAL);
			linearLayout.setPadding(50, 20, 50, 0);
			final String[] laLevel = new String[] { getResources().getString(R.string.close),
					getResources().getString(R.string.open) };
			final ArrayAdapter<String> laAdapter = new ArrayAdapter<String>(this,
					android.R.layout.simple_spinner_item, laLevel);
			final Spinner laSpinner = new Spinner(this);
			laSpinner.setAdapter(laAdapter);
			// "1" in _808ZDBJ selects open; empty or null leaves close.
			if (!TextUtils.isEmpty(_808ZDBJ)) {
				laSpinner.setSelection(_808ZDBJ.equals("1") ? 1 : 0);
			}
			linearLayout.addView(laSpinner);

			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle(list.get(position)).setView(linearLayout)
					.setNegativeButton(getString(R.string.cancel), new OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					})
					.setPositiveButton(getString(R.string.confirm), new OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {

							// Sent as 808ZDBJ with "0" or "1", with no model check.
							sendCommand("808ZDBJ", String.valueOf(laSpinner.getSelectedItemPosition()));

						}
					});
			builder.create();
			builder.show();
		} else if (list.get(position) == R.string.fall_into_water_alarm) {
			LinearLayout linearLayout = new LinearLayout(this);
			linearLayout.setOrientation(LinearLayout.VERTICAL);
			linearLayout.setPadding(50, 20, 50, 0);
			final String[] laLevel = new String[] { getResources().getString(R.string.close),
					getResources().getString(R.string.open) };
			final ArrayAdapter<String> laAdapter = new ArrayAdapter<String>(this,
					android.R.layout.simple_spinner_item, laLevel);
			final Spinner laSpinner = new Spinner(this);
			laSpinner.setAdapter(laAdapter);
			// Same pattern as the vibration switch, read from _808LSBJ and sent under 808LSBJ.
			if (!TextUtils.isEmpty(_808LSBJ)) {
				laSpinner.setSelection(_808LSBJ.equals("1") ? 1 : 0);
			}
			linearLayout.addView(laSpinner);

			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle(list.get(position)).setView(linearLayout)
					.setNegativeButton(getString(R.string.cancel), new OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					})
					.setPositiveButton(getString(R.string.confirm), new OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {

							sendCommand("808LSBJ", String.valueOf(laSpinner.getSelectedItemPosition()));

						}
					});
			builder.create();
			builder.show();
		} else if (list.get(position) == R.string.remove_alarm_switch) {
			LinearLayout linearLayout = new LinearLayout(this);
			linearLayout.setOrientation(LinearLayout.VERTICAL);
			linearLayout.setPadding(50, 20, 50, 0);
			final String[] laLevel = new String[] { getResources().getString(R.string.close),
					getResources().getString(R.string.open) };
			final ArrayAdapter<String> laAdapter = new ArrayAdapter<String>(this,
					android.R.layout.simple_spinner_item, laLevel);
			final Spinner laSpinner = new Spinner(this);
			laSpinner.setAdapter(laAdapter);
			// Same pattern, read from _808CCBJ and sent under 808CCBJ.
			if (!TextUtils.isEmpty(_808CCBJ)) {
				laSpinner.setSelection(_808CCBJ.equals("1") ? 1 : 0);
			}
			linearLayout.addView(laSpinner);

			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle(list.get(position)).setView(linearLayout)
					.setNegativeButton(getString(R.string.cancel), new OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					})
					.setPositiveButton(getString(R.string.confirm), new OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {

							sendCommand("808CCBJ", String.valueOf(laSpinner.getSelectedItemPosition()));

						}
					});
			builder.create();
			builder.show();
		} else if (list.get(position) == R.string.pet_light) {
			LinearLayout linearLayout = new LinearLayout(this);
			linearLayout.setOrientation(LinearLayout.VERTICAL);
			linearLayout.setPadding(50, 20, 50, 0);
			final String[] laLevel = new String[] { getResources().getString(R.string.close),
					getResources().getString(R.string.open) };
			final ArrayAdapter<String> laAdapter = new ArrayAdapter<String>(this,
					android.R.layout.simple_spinner_item, laLevel);
			final Spinner laSpinner = new Spinner(this);
			laSpinner.setAdapter(laAdapter);
			// Same pattern, read from _808DGXC and sent under 808DGXC.
			if (!TextUtils.isEmpty(_808DGXC)) {
				laSpinner.setSelection(_808DGXC.equals("1") ? 1 : 0);
			}
			linearLayout.addView(laSpinner);

			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle(list.get(position)).setView(linearLayout)
					.setNegativeButton(getString(R.string.cancel), new OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					})
					.setPositiveButton(getString(R.string.confirm), new OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {

							sendCommand("808DGXC", String.valueOf(laSpinner.getSelectedItemPosition()));

						}
					});
			builder.create();
			builder.show();
		} else if (list.get(position) == R.string.beeper) {
			LinearLayout linearLayout = new LinearLayout(this);
			linearLayout.setOrientation(LinearLayout.VERTICAL);
			linearLayout.setPadding(50, 20, 50, 0);
			final String[] laLevel = new String[] { getResources().getString(R.string.close),
					getResources().getString(R.string.open) };
			final ArrayAdapter<String> laAdapter = new ArrayAdapter<String>(this,
					android.R.layout.simple_spinner_item, laLevel);
			final Spinner laSpinner = new Spinner(this);
			laSpinner.setAdapter(laAdapter);
			// Same pattern, read from _808SYXC and sent under 808SYXC.
			if (!TextUtils.isEmpty(_808SYXC)) {
				laSpinner.setSelection(_808SYXC.equals("1") ? 1 : 0);
			}
			linearLayout.addView(laSpinner);

			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle(list.get(position)).setView(linearLayout)
					.setNegativeButton(getString(R.string.cancel), new OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					})
					.setPositiveButton(getString(R.string.confirm), new OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							sendCommand("808SYXC", String.valueOf(laSpinner.getSelectedItemPosition()));
						}
					});
			builder.create();
			builder.show();
		} else if (list.get(position) == R.string.tracking_once) {
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle(list.get(position)).setMessage(R.string.sure_send_command)
					.setNegativeButton(getString(R.string.cancel), new OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					})
					.setPositiveButton(getString(R.string.confirm), new OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							// Sends 808DM with an empty parameter, with no model check.
							sendCommand("808DM", "");
						}
					});
			builder.create();
			builder.show();
		} else if (list.get(position) == R.string.name_upload) {
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle(list.get(position)).setMessage(R.string.sure_send_command)
					.setNegativeButton(getString(R.string.cancel), new OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					})
					.setPositiveButton(getString(R.string.confirm), new OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							// 808DW for 83 and the 808-style models; every other model sends the
							// passthrough text "DMSC#" under TOUCHUAN.
							if (model == 83 || model == 82 || model == 90
									|| model == 31 || model == 32 || model == 99
									|| model == 94 || model == 87 || model == 88
									|| model == 85 || model == 95 || model == 124
									|| model == 197) {
								sendCommand("808DW", "");

							} else {
								sendCommand("TOUCHUAN", "DMSC#");

							}

						}
					});
			builder.create();
			builder.show();
		} else if (list.get(position) == R.string.location_set) {
			LinearLayout linearLayout = new LinearLayout(this);
			linearLayout.setOrientation(LinearLayout.VERTICAL);

			// Seven choices; index 6 is "other", which reveals the number input.
			final String[] d1Array = new String[] { getResources().getString(R.string.command_d1_10),
					getResources().getString(R.string.command_d1_30), getResources().getString(R.string.command_d1_300),
					getResources().getString(R.string.command_d1_1800),
					getResources().getString(R.string.command_d1_3600),
					getResources().getString(R.string.command_d1_43200),
					getResources().getString(R.string.command_d1_other) };

			final ArrayAdapter<String> d1Adapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item,
					d1Array);
			final Spinner d1Spinner = new Spinner(this);
			d1Spinner.setAdapter(d1Adapter);
			linearLayout.addView(d1Spinner);

			final EditText d1input = new EditText(this);
			d1input.setHint(R.string.unit_second);
			d1input.setFocusable(true);
			d1input.setText(String.valueOf(D1));
			d1input.setInputType(InputType.TYPE_CLASS_NUMBER);
			linearLayout.addView(d1input);

			d1Spinner.setOnItemSelectedListener(new OnItemSelectedListener() {

				@Override
				public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
					// Here position is the spinner index, not the row position of showAlertDialog,
					// which it shadows.
					if (position == 6) {
						d1input.setVisibility(View.VISIBLE);
					} else {
						d1input.setVisibility(View.GONE);
					}
				}

				@Override
				public void onNothingSelected(AdapterView<?> parent) {
				}
			});

			// D1 matching a preset selects it; any other value, e.g. 120, selects "other" with 120
			// in the field. Before settings arrive D1 is 0, which also lands on "other".
			if (D1 == 10) {
				d1Spinner.setSelection(0);
			} else if (D1 == 30) {
				d1Spinner.setSelection(1);
			} else if (D1 == 300) {
				d1Spinner.setSelection(2);
			} else if (D1 == 1800) {
				d1Spinner.setSelection(3);
			} else if (D1 == 3600) {
				d1Spinner.setSelection(4);
			} else if (D1 == 43200) {
				d1Spinner.setSelection(5);
			} else {
				d1Spinner.setSelection(6);
				d1input.setText(String.valueOf(D1));
			}
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle(list.get(position)).setView(linearLayout)
					.setNegativeButton(getString(R.string.cancel), new OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					})
					.setPositiveButton(getString(R.string.confirm), new OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {

							try {
								// -1 marks "nothing to send". It stays -1 only when "other" is
								// chosen with an empty field, and then the dialog closes without
								// sending.
								int value1 = -1;
								switch (d1Spinner.getSelectedItemPosition()) {
								case 0:
									value1 = 10;
									break;
								case 1:
									value1 = 30;
									break;
								case 2:
									value1 = 300;
									break;
								case 3:
									value1 = 1800;
									break;
								case 4:
									value1 = 3600;
									break;
								case 5:
									value1 = 43200;
									break;
								case 6:
									if (d1input.getText().toString().length() > 0) {
										value1 = Integer.parseInt(d1input.getText().toString());
									}
									break;
								default:
									break;
								}

								if (value1 != -1) {
									sendCommand("D1", String.valueOf(value1));
								}
							} catch (Exception e) {
								// A custom number that fails to parse is swallowed here, and
								// nothing is sent.
								e.printStackTrace();
							}
						}
					});
			builder.create();
			builder.show();
		} else if (list.get(position) == R.string.upload_interval) {
			LinearLayout linearLayout = new LinearLayout(this);
			linearLayout.setOrientation(LinearLayout.VERTICAL);
			final EditText d1input = new EditText(this);
			// The hint depends on model; the range it names is enforced on confirm only for the
			// 808-style list.
			if (model == 82 || model == 90 || model == 31 || model == 32 || model == 44 || model == 144
					|| model == 99 || model == 94 || model == 87 || model == 88 || model == 85 || model == 95
					|| model == 124 || model == 197 || model == 101 || model == 106 || model == 196) {
				d1input.setHint(R.string.hint_5_120_s);
			} else if (model == 107) {
				d1input.setHint(R.string.upload_interval_des_5_43200);
			} else {
				d1input.setHint(R.string.unit_second);
			}
			d1input.setFocusable(true);
			d1input.setText(String.valueOf(uploadTime));
			d1input.setInputType(InputType.TYPE_CLASS_NUMBER);
			// For 101, 106 and 196 the field caps itself: typing 150 is replaced by 120. setText
			// fires afterTextChanged again, but 120 is not above 120, so the second pass changes
			// nothing.
			if (model == 101 || model == 106 || model == 196) {
				d1input.addTextChangedListener(new TextWatcher() {
					
					@Override
					public void onTextChanged(CharSequence s, int start, int before, int count) {
					}
					
					@Override
					public void beforeTextChanged(CharSequence s, int start, int count, int after) {
					}
					
					@Override
					public void afterTextChanged(Editable s) {
						if(!TextUtils.isEmpty(s)) {
							if(Integer.parseInt(s.toString())>120) {
								d1input.setText(String.valueOf(120));
							}
						}
					}
				});
			}
				
			linearLayout.addView(d1input);
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle(list.get(position)).setView(linearLayout)
					.setNegativeButton(getString(R.string.cancel), new OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					})
					.setPositiveButton(getString(R.string.confirm), new OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							String value1 = d1input.getText().toString();
							if (value1.length() == 0) {
								showAlertDialog(position);
								return;
							}
							// For these models the value must be 5 to 120; e.g. 3 is dropped with
							// no message after the dialog closes. All other models, including 101,
							// 106 and 196, send the raw text under D1.
							if (model == 82 || model == 90 || model == 31 || model == 44 || model == 144
									|| model == 32 || model == 99 || model == 94 || model == 87
									|| model == 88 || model == 85 || model == 95
									|| model == 124 || model == 197) {
								int interval = Integer.parseInt(value1);
								if (interval < 5 || interval > 120) {
									return;
								}
								sendCommand("808SCJG", String.valueOf(interval));
							} else {
								sendCommand("D1", value1);
							}

						}
					});
			builder.create();
			builder.show();
		} else if (list.get(position) == R.string.working_mode) {
			LinearLayout linearLayout = new LinearLayout(this);
			linearLayout.setOrientation(LinearLayout.VERTICAL);

			final String[] d1Array = new String[] { getResources().getString(R.string.work_30_second),
					getResources().getString(R.string.work_600_second),
					getResources().getString(R.string.work_3600_second),
					getResources().getString(R.string.work_86400_second) };
			final ArrayAdapter<String> d1Adapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item,
					d1Array);
			final Spinner d1Spinner = new Spinner(this);
			d1Spinner.setAdapter(d1Adapter);
			// Only 30, 600, 3600 and 86400 map to an entry; any other uploadTime preselects the
			// first option.
			if (uploadTime == 30) {
				d1Spinner.setSelection(0);
			} else if (uploadTime == 600) {
				d1Spinner.setSelection(1);
			} else if (uploadTime == 3600) {
				d1Spinner.setSelection(2);
			}  else if (uploadTime == 86400) {
				d1Spinner.setSelection(3);
			} else {
				d1Spinner.setSelection(0);
			}
			linearLayout.addView(d1Spinner);
			
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle(list.get(position)).setView(linearLayout)
					.setNegativeButton(getString(R.string.cancel), new OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					})
					.setPositiveButton(getString(R.string.confirm), new OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							// Index 1, 2 and 3 send 600, 3600 and 86400 under 808SCJG; index 0 or
							// anything else sends 30.
							if (d1Spinner.getSelectedItemPosition() == 1) {
								sendCommand("808SCJG", "600");
							} else if (d1Spinner.getSelectedItemPosition() == 2) {
								sendCommand("808SCJG", "3600");
							} else if (d1Spinner.getSelectedItemPosition() == 3) {
								sendCommand("808SCJG", "86400");
							} else {
								sendCommand("808SCJG", "30");
							}
						}
					});
			builder.create();
			builder.show();
		} else if (list.get(position) == R.string.work_model_set) {

			String[] DSMSArray = null;
			// A stored value is split into at most three parts, the limit keeping any further
			// commas in the last part. With nothing stored, the dialog starts from mode "1" with
			// 30 and 30.
			if (_808DSMS != null && _808DSMS.length() >= 2) {
				DSMSArray = _808DSMS.split(",", 3);
			} else {
				DSMSArray = new String[] { "1", "30", "30" };
			}
			// Copied to a final local so the spinner listeners below can read it.
			final String[] finalDSMSArray = DSMSArray;

			LinearLayout linearLayout = new LinearLayout(this);
			linearLayout.setOrientation(LinearLayout.VERTICAL);

			// Mode spinner: index 0, 1 and 2 stand for modes "1", "2" and "3" in the command.
			final String[] d1Array = new String[] { getResources().getString(R.string.work_model_set1),
					getResources().getString(R.string.work_model_set2),
					getResources().getString(R.string.work_model_set3) };

			// Plain interval lists run 30, 300, 600, 1800, 3600, 86400, and the sub1 lists 300,
			// 600, 1800, 3600, 43200, 86400; index 6 is "other" in all of them. Mode index 0 uses
			// plain for both intervals, index 1 plain then sub1, index 2 sub1 for both.
			final String[] d1Array2 = new String[] { getResources().getString(R.string.command_d1_30),
					getResources().getString(R.string.command_d1_300), getResources().getString(R.string.command_d1_600),
					getResources().getString(R.string.command_d1_1800),
					getResources().getString(R.string.command_d1_3600),
					getResources().getString(R.string.command_d1_86400),
					getResources().getString(R.string.command_d1_other) };

			final String[] d1Array3 = new String[] { getResources().getString(R.string.command_d1_30),
					getResources().getString(R.string.command_d1_300), getResources().getString(R.string.command_d1_600),
					getResources().getString(R.string.command_d1_1800),
					getResources().getString(R.string.command_d1_3600),
					getResources().getString(R.string.command_d1_86400),
					getResources().getString(R.string.command_d1_other) };

			final String[] d1Array2_sub1 = new String[] { getResources().getString(R.string.command_d1_300),
					getResources().getString(R.string.command_d1_600), getResources().getString(R.string.command_d1_1800),
					getResources().getString(R.string.command_d1_3600),
					getResources().getString(R.string.command_d1_43200),
					getResources().getString(R.string.command_d1_86400),
					getResources().getString(R.string.command_d1_other) };

			final String[] d1Array3_sub1 = new String[] { getResources().getString(R.string.command_d1_300),
					getResources().getString(R.string.command_d1_600), getResources().getString(R.string.command_d1_1800),
					getResources().getString(R.string.command_d1_3600),
					getResources().getString(R.string.command_d1_43200),
					getResources().getString(R.string.command_d1_86400),
					getResources().getString(R.string.command_d1_other) };

			final ArrayAdapter<String> d1Adapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item,
					d1Array);

			final ArrayAdapter<String> d1Adapter2 = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item,
					d1Array2);
			final ArrayAdapter<String> d1Adapter2_sub1 = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item,
					d1Array2_sub1);
			final ArrayAdapter<String> d1Adapter3 = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item,
					d1Array3);
			final ArrayAdapter<String> d1Adapter3_sub1 = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item,
					d1Array3_sub1);

			final Spinner d1Spinner0 = new Spinner(this);
			d1Spinner0.setAdapter(d1Adapter);
			linearLayout.addView(d1Spinner0);

			TextView tv = new TextView(this);
			tv.setText(R.string.work_model_set_ps1);
			linearLayout.addView(tv);

			final Spinner d1Spinner1 = new Spinner(this);
			linearLayout.addView(d1Spinner1);

			final EditText d1input = new EditText(this);
			d1input.setHint(getResources().getString(R.string.command_d1_other_hint));
			d1input.setFocusable(true);
			d1input.setInputType(InputType.TYPE_CLASS_NUMBER);
			linearLayout.addView(d1input);

			TextView tv_1 = new TextView(this);
			tv_1.setText(R.string.work_model_set_ps2);
			linearLayout.addView(tv_1);

			final Spinner d1Spinner2 = new Spinner(this);
			linearLayout.addView(d1Spinner2);

			final EditText d1input2 = new EditText(this);
			d1input2.setHint(getResources().getString(R.string.command_d1_other_hint));
			d1input2.setFocusable(true);
			d1input2.setInputType(InputType.TYPE_CLASS_NUMBER);
			linearLayout.addView(d1input2);

			// Picking a mode swaps both interval adapters and re-applies the stored intervals to
			// the new lists, showing the custom input when the stored value isn't one of the
			// list's entries.
			d1Spinner0.setOnItemSelectedListener(new OnItemSelectedListener() {

				@Override
				public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

					if (position == 1) {

						d1Spinner1.setAdapter(d1Adapter2);
						d1Spinner2.setAdapter(d1Adapter3_sub1);
						// Example: stored "2,600,43200" in mode index 1 puts the first spinner on
						// 600 (index 2) and the second on 43200 (index 4), both inputs hidden.
						if (finalDSMSArray[1].equals("30")) {
							d1Spinner1.setSelection(0);
							d1input.setVisibility(View.GONE);
						} else if (finalDSMSArray[1].equals("300")) {
							d1Spinner1.setSelection(1);
							d1input.setVisibility(View.GONE);
						} else if (finalDSMSArray[1].equals("600")) {
							d1Spinner1.setSelection(2);
							d1input.setVisibility(View.GONE);
						} else if (finalDSMSArray[1].equals("1800")) {
							d1Spinner1.setSelection(3);
							d1input.setVisibility(View.GONE);
						} else if (finalDSMSArray[1].equals("3600")) {
							d1Spinner1.setSelection(4);
							d1input.setVisibility(View.GONE);
						} else if (finalDSMSArray[1].equals("86400")) {
							d1Spinner1.setSelection(5);
							d1input.setVisibility(View.GONE);
						} else {
							d1Spinner1.setSelection(6);
							d1input.setVisibility(View.VISIBLE);
							d1input.setText(finalDSMSArray[1]);
						}

						if (finalDSMSArray[2].equals("300")) {
							d1Spinner2.setSelection(0);
							d1input2.setVisibility(View.GONE);
						} else if (finalDSMSArray[2].equals("600")) {
							d1Spinner2.setSelection(1);
							d1input2.setVisibility(View.GONE);
						} else if (finalDSMSArray[2].equals("1800")) {
							d1Spinner2.setSelection(2);
							d1input2.setVisibility(View.GONE);
						} else if (finalDSMSArray[2].equals("3600")) {
							d1Spinner2.setSelection(3);
							d1input2.setVisibility(View.GONE);
						} else if (finalDSMSArray[2].equals("43200")) {
							d1Spinner2.setSelection(4);
							d1input2.setVisibility(View.GONE);
						} else if (finalDSMSArray[2].equals("86400")) {
							d1Spinner2.setSelection(5);
							d1input2.setVisibility(View.GONE);
						} else {
							d1Spinner2.setSelection(6);
							d1input2.setVisibility(View.VISIBLE);
							d1input2.setText(finalDSMSArray[2]);
						}

					} else if (position == 2) {
						d1Spinner1.setAdapter(d1Adapter2_sub1);
						d1Spinner2.setAdapter(d1Adapter3_sub1);

						if (finalDSMSArray[1].equals("300")) {
							d1Spinner1.setSelection(0);
							d1input.setVisibility(View.GONE);
						} else if (finalDSMSArray[1].equals("600")) {
							d1Spinner1.setSelection(1);
							d1input.setVisibility(View.GONE);
						} else if (finalDSMSArray[1].equals("1800")) {
							d1Spinner1.setSelection(2);
							d1input.setVisibility(View.GONE);
						} else if (finalDSMSArray[1].equals("3600")) {
							d1Spinner1.setSelection(3);
							d1input.setVisibility(View.GONE);
						} else if (finalDSMSArray[1].equals("43200")) {
							d1Spinner1.setSelection(4);
							d1input.setVisibility(View.GONE);
						} else if (finalDSMSArray[1].equals("86400")) {
							d1Spinner1.setSelection(5);
							d1input.setVisibility(View.GONE);
						} else {
							d1Spinner1.setSelection(6);
							d1input.setVisibility(View.VISIBLE);
							d1input.setText(finalDSMSArray[1]);
						}

						if (finalDSMSArray[2].equals("300")) {
							d1Spinner2.setSelection(0);
							d1input2.setVisibility(View.GONE);
						} else if (finalDSMSArray[2].equals("600")) {
							d1Spinner2.setSelection(1);
							d1input2.setVisibility(View.GONE);
						} else if (finalDSMSArray[2].equals("1800")) {
							d1Spinner2.setSelection(2);
							d1input2.setVisibility(View.GONE);
						} else if (finalDSMSArray[2].equals("3600")) {
							d1Spinner2.setSelection(3);
							d1input2.setVisibility(View.GONE);
						} else if (finalDSMSArray[2].equals("43200")) {
							d1Spinner2.setSelection(4);
							d1input2.setVisibility(View.GONE);
						} else if (finalDSMSArray[2].equals("86400")) {
							d1Spinner2.setSelection(5);
							d1input2.setVisibility(View.GONE);
						} else {
							d1Spinner2.setSelection(6);
							d1input2.setVisibility(View.VISIBLE);
							d1input2.setText(finalDSMSArray[2]);
						}

					} else {
						d1Spinner1.setAdapter(d1Adapter2);
						d1Spinner2.setAdapter(d1Adapter3);

						if (finalDSMSArray[1].equals("30")) {
							d1Spinner1.setSelection(0);
							d1input.setVisibility(View.GONE);
						} else if (finalDSMSArray[1].equals("300")) {
							d1Spinner1.setSelection(1);
							d1input.setVisibility(View.GONE);
						} else if (finalDSMSArray[1].equals("600")) {
							d1Spinner1.setSelection(2);
							d1input.setVisibility(View.GONE);
						} else if (finalDSMSArray[1].equals("1800")) {
							d1Spinner1.setSelection(3);
							d1input.setVisibility(View.GONE);
						} else if (finalDSMSArray[1].equals("3600")) {
							d1Spinner1.setSelection(4);
							d1input.setVisibility(View.GONE);
						} else if (finalDSMSArray[1].equals("86400")) {
							d1Spinner1.setSelection(5);
							d1input.setVisibility(View.GONE);
						} else {
							d1Spinner1.setSelection(6);
							d1input.setVisibility(View.VISIBLE);
							d1input.setText(finalDSMSArray[1]);
						}

						if (finalDSMSArray[2].equals("30")) {
							d1Spinner2.setSelection(0);
							d1input2.setVisibility(View.GONE);
						} else if (finalDSMSArray[2].equals("300")) {
							d1Spinner2.setSelection(1);
							d1input2.setVisibility(View.GONE);
						} else if (finalDSMSArray[2].equals("600")) {
							d1Spinner2.setSelection(2);
							d1input2.setVisibility(View.GONE);
						} else if (finalDSMSArray[2].equals("1800")) {
							d1Spinner2.setSelection(3);
							d1input2.setVisibility(View.GONE);
						} else if (finalDSMSArray[2].equals("3600")) {
							d1Spinner2.setSelection(4);
							d1input2.setVisibility(View.GONE);
						} else if (finalDSMSArray[2].equals("86400")) {
							d1Spinner2.setSelection(5);
							d1input2.setVisibility(View.GONE);
						} else {
							d1Spinner2.setSelection(6);
							d1input2.setVisibility(View.VISIBLE);
							d1input2.setText(finalDSMSArray[2]);
						}
					}

				}

				@Override
				public void onNothingSelected(AdapterView<?> parent) {
				}
			});
			// Index 6 is "other" in every interval list, so the custom input shows only for that
			// entry.
			d1Spinner1.setOnItemSelectedListener(new OnItemSelectedListener() {

				@Override
				public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
					if (position == 6) {
						d1input.setVisibility(View.VISIBLE);
					} else {
						d1input.setVisibility(View.GONE);
					}
				}

				@Override
				public void onNothingSelected(AdapterView<?> parent) {
				}
			});
			d1Spinner2.setOnItemSelectedListener(new OnItemSelectedListener() {

				@Override
				public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
					if (position == 6) {
						d1input2.setVisibility(View.VISIBLE);

					} else {
						d1input2.setVisibility(View.GONE);
					}
				}

				@Override
				public void onNothingSelected(AdapterView<?> parent) {
				}
			});
			// The initial state mirrors the mode listener's branches: "1" selects index 0, "2"
			// index 1 and anything else index 2, with the same adapters and interval matching, so
			// either running first leads to the same state.
			if (finalDSMSArray[0].equals("1")) {
				d1Spinner0.setSelection(0);

				d1Spinner1.setAdapter(d1Adapter2);
				d1Spinner2.setAdapter(d1Adapter3);

				if (finalDSMSArray[1].equals("30")) {
					d1Spinner1.setSelection(0);
					d1input.setVisibility(View.GONE);
				} else if (finalDSMSArray[1].equals("300")) {
					d1Spinner1.setSelection(1);
					d1input.setVisibility(View.GONE);
				} else if (finalDSMSArray[1].equals("600")) {
					d1Spinner1.setSelection(2);
					d1input.setVisibility(View.GONE);
				} else if (finalDSMSArray[1].equals("1800")) {
					d1Spinner1.setSelection(3);
					d1input.setVisibility(View.GONE);
				} else if (finalDSMSArray[1].equals("3600")) {
					d1Spinner1.setSelection(4);
					d1input.setVisibility(View.GONE);
				} else if (finalDSMSArray[1].equals("86400")) {
					d1Spinner1.setSelection(5);
					d1input.setVisibility(View.GONE);
				} else {
					d1Spinner1.setSelection(6);
					d1input.setVisibility(View.VISIBLE);
					d1input.setText(finalDSMSArray[1]);
				}

				if (finalDSMSArray[2].equals("30")) {
					d1Spinner2.setSelection(0);
					d1input2.setVisibility(View.GONE);
				} else if (finalDSMSArray[2].equals("300")) {
					d1Spinner2.setSelection(1);
					d1input2.setVisibility(View.GONE);
				} else if (finalDSMSArray[2].equals("600")) {
					d1Spinner2.setSelection(2);
					d1input2.setVisibility(View.GONE);
				} else if (finalDSMSArray[2].equals("1800")) {
					d1Spinner2.setSelection(3);
					d1input2.setVisibility(View.GONE);
				} else if (finalDSMSArray[2].equals("3600")) {
					d1Spinner2.setSelection(4);
					d1input2.setVisibility(View.GONE);
				} else if (finalDSMSArray[2].equals("86400")) {
					d1Spinner2.setSelection(5);
					d1input2.setVisibility(View.GONE);
				} else {
					d1Spinner2.setSelection(6);
					d1input2.setVisibility(View.VISIBLE);
					d1input2.setText(finalDSMSArray[2]);
				}

			} else if (finalDSMSArray[0].equals("2")) {

				d1Spinner0.setSelection(1);

				d1Spinner1.setAdapter(d1Adapter2);
				d1Spinner2.setAdapter(d1Adapter3_sub1);

				if (finalDSMSArray[1].equals("30")) {
					d1Spinner1.setSelection(0);
					d1input.setVisibility(View.GONE);
				} else if (finalDSMSArray[1].equals("300")) {
					d1Spinner1.setSelection(1);
					d1input.setVisibility(View.GONE);
				} else if (finalDSMSArray[1].equals("600")) {
					d1Spinner1.setSelection(2);
					d1input.setVisibility(View.GONE);
				} else if (finalDSMSArray[1].equals("1800")) {
					d1Spinner1.setSelection(3);
					d1input.setVisibility(View.GONE);
				} else if (finalDSMSArray[1].equals("3600")) {
					d1Spinner1.setSelection(4);
					d1input.setVisibility(View.GONE);
				} else if (finalDSMSArray[1].equals("86400")) {
					d1Spinner1.setSelection(5);
					d1input.setVisibility(View.GONE);
				} else {
					d1Spinner1.setSelection(6);
					d1input.setVisibility(View.VISIBLE);
					d1input.setText(finalDSMSArray[1]);
				}

				if (finalDSMSArray[2].equals("300")) {
					d1Spinner2.setSelection(0);
					d1input2.setVisibility(View.GONE);
				} else if (finalDSMSArray[2].equals("600")) {
					d1Spinner2.setSelection(1);
					d1input2.setVisibility(View.GONE);
				} else if (finalDSMSArray[2].equals("1800")) {
					d1Spinner2.setSelection(2);
					d1input2.setVisibility(View.GONE);
				} else if (finalDSMSArray[2].equals("3600")) {
					d1Spinner2.setSelection(3);
					d1input2.setVisibility(View.GONE);
				} else if (finalDSMSArray[2].equals("43200")) {
					d1Spinner2.setSelection(4);
					d1input2.setVisibility(View.GONE);
				} else if (finalDSMSArray[2].equals("86400")) {
					d1Spinner2.setSelection(5);
					d1input2.setVisibility(View.GONE);
				} else {
					d1Spinner2.setSelection(6);
					d1input2.setVisibility(View.VISIBLE);
					d1input2.setText(finalDSMSArray[2]);
				}

			} else {

				d1Spinner0.setSelection(2);

				d1Spinner1.setAdapter(d1Adapter2_sub1);
				d1Spinner2.setAdapter(d1Adapter3_sub1);

				if (finalDSMSArray[1].equals("300")) {
					d1Spinner1.setSelection(0);
					d1input.setVisibility(View.GONE);
				} else if (finalDSMSArray[1].equals("600")) {
					d1Spinner1.setSelection(1);
					d1input.setVisibility(View.GONE);
				} else if (finalDSMSArray[1].equals("1800")) {
					d1Spinner1.setSelection(2);
					d1input.setVisibility(View.GONE);
				} else if (finalDSMSArray[1].equals("3600")) {
					d1Spinner1.setSelection(3);
					d1input.setVisibility(View.GONE);
				} else if (finalDSMSArray[1].equals("43200")) {
					d1Spinner1.setSelection(4);
					d1input.setVisibility(View.GONE);
				} else if (finalDSMSArray[1].equals("86400")) {
					d1Spinner1.setSelection(5);
					d1input.setVisibility(View.GONE);
				} else {
					d1Spinner1.setSelection(6);
					d1input.setVisibility(View.VISIBLE);
					d1input.setText(finalDSMSArray[1]);
				}

				if (finalDSMSArray[2].equals("300")) {
					d1Spinner2.setSelection(0);
					d1input2.setVisibility(View.GONE);
				} else if (finalDSMSArray[2].equals("600")) {
					d1Spinner2.setSelection(1);
					d1input2.setVisibility(View.GONE);
				} else if (finalDSMSArray[2].equals("1800")) {
					d1Spinner2.setSelection(2);
					d1input2.setVisibility(View.GONE);
				} else if (finalDSMSArray[2].equals("3600")) {
					d1Spinner2.setSelection(3);
					d1input2.setVisibility(View.GONE);
				} else if (finalDSMSArray[2].equals("43200")) {
					d1Spinner2.setSelection(4);
					d1input2.setVisibility(View.GONE);
				} else if (finalDSMSArray[2].equals("86400")) {
					d1Spinner2.setSelection(5);
					d1input2.setVisibility(View.GONE);
				} else {
					d1Spinner2.setSelection(6);
					d1input2.setVisibility(View.VISIBLE);
					d1input2.setText(finalDSMSArray[2]);
				}
			}

			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle(list.get(position)).setView(linearLayout)
					.setNegativeButton(getString(R.string.cancel), new OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					})
					.setPositiveButton(getString(R.string.confirm), new OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {

							// Mode starts as "3" and is replaced by the index mapping below.
							String mode = "3";

							switch (d1Spinner0.getSelectedItemPosition()) {
							case 0:
								mode = "1";
								break;
							case 1:
								mode = "2";
								break;
							case 2:
								mode = "3";
								break;
							default:
								break;
							}

							String firstInterval = "1800";

							// An index means a different value depending on the mode, because mode
							// index 2 shows a sub1 list for the first interval; e.g. index 0 means
							// 30 normally but 300 in mode index 2.
							switch (d1Spinner1.getSelectedItemPosition()) {
							case 0:

								if (d1Spinner0.getSelectedItemPosition() == 2) {
									firstInterval = "300";
								} else {
									firstInterval = "30";
								}

								break;
							case 1:
								if (d1Spinner0.getSelectedItemPosition() == 2) {
									firstInterval = "600";
								} else {
									firstInterval = "300";
								}
								break;
							case 2:
								if (d1Spinner0.getSelectedItemPosition() == 2) {
									firstInterval = "1800";
								} else {
									firstInterval = "600";
								}
								break;
							case 3:
								if (d1Spinner0.getSelectedItemPosition() == 2) {
									firstInterval = "3600";
								} else {
									firstInterval = "1800";
								}
								break;
							case 4:
								if (d1Spinner0.getSelectedItemPosition() == 2) {
									firstInterval = "43200";
								} else {
									firstInterval = "3600";
								}
								break;
							case 5:
								firstInterval = "86400";
								break;
							default:
								// "other": custom value typed by the user
								if (d1input.getText().toString().length() > 6
										|| d1input.getText().toString().length() == 0) {
									Toast.makeText(Setting.this, R.string.command_d1_other_hint, Toast.LENGTH_LONG)
											.show();
									return;
								} else {

									if (Integer.valueOf(d1input.getText().toString()) > 604800
											|| Integer.valueOf(d1input.getText().toString()) == 0) {
										Toast.makeText(Setting.this, R.string.command_d1_other_hint, Toast.LENGTH_LONG)
												.show();
										return;
									}

									firstInterval = d1input.getText().toString();
								}
								break;
							}

							// The default "43200" covers index 4 of a sub1 list, which the switch
							// below leaves unset; in mode index 0, index 4 maps to 3600 instead.
							String secondInterval = "43200";

							switch (d1Spinner2.getSelectedItemPosition()) {
							case 0:
								// The second interval uses the plain list only in mode index 0, so
								// its mapping tests for index 0, unlike the first interval, which
								// tests for index 2.
								if (d1Spinner0.getSelectedItemPosition() == 0) {
									secondInterval = "30";
								} else {
									secondInterval = "300";
								}

								break;
							case 1:
								if (d1Spinner0.getSelectedItemPosition() == 0) {
									secondInterval = "300";
								} else {
									secondInterval = "600";
								}
								break;
							case 2:
								if (d1Spinner0.getSelectedItemPosition() == 0) {
									secondInterval = "600";
								} else {
									secondInterval = "1800";
								}
								break;
							case 3:
								if (d1Spinner0.getSelectedItemPosition() == 0) {
									secondInterval = "1800";
								} else {
									secondInterval = "3600";
								}
								break;
							case 4:
								if (d1Spinner0.getSelectedItemPosition() == 0) {
									secondInterval = "3600";
								}
								break;
							case 5:
								secondInterval = "86400";
								break;
							default:
								// "other": custom value typed by the user
								if (d1input2.getText().toString().length() > 6
										|| d1input2.getText().toString().length() == 0) {
									Toast.makeText(Setting.this, R.string.command_d1_other_hint, Toast.LENGTH_LONG)
											.show();
									return;
								} else {

									if (Integer.valueOf(d1input2.getText().toString()) > 604800
											|| Integer.valueOf(d1input2.getText().toString()) == 0) {
										Toast.makeText(Setting.this, R.string.command_d1_other_hint, Toast.LENGTH_LONG)
												.show();
										return;
									}

									secondInterval = d1input2.getText().toString();
								}
								break;
							}

							// Example: mode index 1, first index 2 and second index 4 send
							// "2,600,43200".
							sendCommand("808DSMS", mode + "," + firstInterval + "," + secondInterval);

						}
					});
			builder.create();
			builder.show();

		} else if (list.get(position) == R.string.time_mode_set) {
			LinearLayout linearLayout = new LinearLayout(this);
			linearLayout.setOrientation(LinearLayout.VERTICAL);
			final EditText d1input = new EditText(this);
			d1input.setHint(R.string.time_mode_set_ps);
			d1input.setFocusable(true);
			if (String.valueOf(_808DSMS).length()>0 || String.valueOf(_808DSMS)!=null) {
				d1input.setText(_808DSMS);
			}
			d1input.setInputType(InputType.TYPE_CLASS_NUMBER);
			linearLayout.addView(d1input);

			LayoutParams lparams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			lparams.setMargins(20, 0, 0, 0);
			TextView tv = new TextView(this);
			tv.setText(R.string.battery_alter);
			linearLayout.addView(tv, lparams);

			// Model 89 sends YGDSMS and accepts 1 to 999; all others send 808DSMS and accept 5 to
			// 99999. Out-of-range values show the hint as a toast, and since the dialog has
			// already closed, nothing is sent.
			if (model == 89) {
				d1input.setHint(R.string.time_mode_set_ps1);
				AlertDialog.Builder builder = new AlertDialog.Builder(this);
				builder.setTitle(list.get(position)).setView(linearLayout)
						.setNegativeButton(getString(R.string.cancel), new OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();
							}
						})
						.setPositiveButton(getString(R.string.confirm), new OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog, int which) {
								String value1 = d1input.getText().toString();
								if (value1.length() == 0) {
									showAlertDialog(position);
									return;
								}
								int timeval = Integer.parseInt(value1);
								if (timeval < 1 || timeval > 999) {
									Toast.makeText(Setting.this, R.string.time_mode_set_ps1, Toast.LENGTH_LONG).show();
									return;
								}
								sendCommand("YGDSMS", value1);
							}
						});
				builder.create();
				builder.show();

			} else {
				d1input.setHint(R.string.time_mode_set_ps);
				AlertDialog.Builder builder = new AlertDialog.Builder(this);
				builder.setTitle(list.get(position)).setView(linearLayout)
						.setNegativeButton(getString(R.string.cancel), new OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();
							}
						})
						.setPositiveButton(getString(R.string.confirm), new OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog, int which) {
								String value1 = d1input.getText().toString();
								if (value1.length() == 0) {
									showAlertDialog(position);
									return;
								}

								int timeval = Integer.parseInt(value1);

								if (timeval < 5 || timeval > 99999) {
									Toast.makeText(Setting.this, R.string.time_mode_set_ps, Toast.LENGTH_LONG).show();
									return;
								}

								sendCommand("808DSMS", value1);
							}
						});
				builder.create();
				builder.show();
			}

		} else if (list.get(position) == R.string.week_model_set) {

			LinearLayout linearLayout = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.setting_item_xqms,
					null, false);
			// The spinner comes from the inflated layout; index 0 is close and 1 open, and the
			// index becomes the first part of the command.
			Spinner sp = (Spinner) linearLayout.findViewById(R.id.sp);

			final String[] d1Array = new String[] { getResources().getString(R.string.close),
					getResources().getString(R.string.open) };
			final ArrayAdapter<String> d1Adapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item,
					d1Array);
			sp.setAdapter(d1Adapter);

			// Checkbox i stands for day digit i+1, so cb_1 is "1" and cb_7 is "7".
			final CheckBox[] cbArray = new CheckBox[7];
			cbArray[0] = (CheckBox) linearLayout.findViewById(R.id.cb_1);
			cbArray[1] = (CheckBox) linearLayout.findViewById(R.id.cb_2);
			cbArray[2] = (CheckBox) linearLayout.findViewById(R.id.cb_3);
			cbArray[3] = (CheckBox) linearLayout.findViewById(R.id.cb_4);
			cbArray[4] = (CheckBox) linearLayout.findViewById(R.id.cb_5);
			cbArray[5] = (CheckBox) linearLayout.findViewById(R.id.cb_6);
			cbArray[6] = (CheckBox) linearLayout.findViewById(R.id.cb_7);

			final EditText et = (EditText) linearLayout.findViewById(R.id.et);
			View.OnClickListener listener = new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// Shadows the outer et with the tapped view, which is always that same time
					// field.
					final EditText et = (EditText) v;
					// 得到当前的时间
					try {
						calendar.setTime(sdftime.parse(et.getText().toString()));
					} catch (ParseException e) {
						e.printStackTrace();
						Date date = new Date();
						date.setHours(0);
						date.setMinutes(0);
						date.setSeconds(0);
						calendar.setTime(date);
					}

					TimePickerDialog timePickerDialog = new TimePickerDialog(Setting.this,
							new TimePickerDialog.OnTimeSetListener() {

								public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
									calendar.set(Calendar.HOUR_OF_DAY, hourOfDay);
									calendar.set(Calendar.MINUTE, minute);
									et.setText(sdftime.format(calendar.getTime()));
								}
							}, calendar.get(Calendar.HOUR_OF_DAY), calendar.get(Calendar.MINUTE), true);
					timePickerDialog.setButton(TimePickerDialog.BUTTON_NEGATIVE, getString(R.string.clear),
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int which) {
									if (which == TimePickerDialog.BUTTON_NEGATIVE) {
										et.setText("");

									}
								}
							});
					timePickerDialog.show();
				}
			};
			// 勾选数据填充
			if (YGXQMS != null && YGXQMS.length() > 0) {
				try {
					String[] sArray = YGXQMS.split(",");
					if (sArray.length == 3) {

						if (sArray[0].equals("1")) {
							sp.setSelection(1);
						}

						if (sArray[1].length() > 0) {

							for (int i = 0; i < 7; i++) {
								// Digits are found anywhere in the middle part, so "531" checks
								// the same boxes as "135".
								if (sArray[1].indexOf(String.valueOf(i + 1)) > -1) {
									cbArray[i].setChecked(true);
								}
							}
						}
						et.setText(sArray[2]);
					}

				} catch (Exception e) {
					// A malformed stored value leaves the switch, boxes and time at whatever was
					// already set before the failure.
					e.printStackTrace();
				}

			}
			et.setCursorVisible(false);
			et.setFocusable(false);
			et.setFocusableInTouchMode(false);
			et.setOnClickListener(listener);

			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle(list.get(position)).setView(linearLayout)
					.setNegativeButton(getString(R.string.cancel), new OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					})
					.setPositiveButton(getString(R.string.confirm), new OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							StringBuilder sb = new StringBuilder();
							// Checked boxes are written in day order, e.g. boxes 1, 3 and 5 with
							// the switch on and time 08:30 give "1,135,08:30".
							for (int i = 0; i < 7; i++) {
								if (cbArray[i].isChecked()) {
									sb.append(String.valueOf(i + 1));
								}

							}
							sendCommand("YGXQMS", sp.getSelectedItemPosition()+","+sb.toString()+","+et.getText().toString());
						}
					});
			builder.create();
			builder.show();
		} else if (list.get(position) == R.string.clock_mode_set) {

			LinearLayout linearLayout = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.setting_item_nzms,
					null, false);
			EditText et_1 = (EditText) linearLayout.findViewById(R.id.et_1);
			EditText et_2 = (EditText) linearLayout.findViewById(R.id.et_2);
			EditText et_3 = (EditText) linearLayout.findViewById(R.id.et_3);
			EditText et_4 = (EditText) linearLayout.findViewById(R.id.et_4);

			View.OnClickListener listener = new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					final EditText et = (EditText) v;
					// 得到当前的时间
					try {
						calendar.setTime(sdftime.parse(et.getText().toString()));
					} catch (ParseException e) {
						e.printStackTrace();
						Date date = new Date();
						date.setHours(0);
						date.setMinutes(0);
						date.setSeconds(0);
						calendar.setTime(date);
					}

					TimePickerDialog timePickerDialog = new TimePickerDialog(Setting.this,
							new TimePickerDialog.OnTimeSetListener() {

								public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
									calendar.set(Calendar.HOUR_OF_DAY, hourOfDay);
									calendar.set(Calendar.MINUTE, minute);
									et.setText(sdftime.format(calendar.getTime()));
								}
							}, calendar.get(Calendar.HOUR_OF_DAY), calendar.get(Calendar.MINUTE), true);
					timePickerDialog.setButton(TimePickerDialog.BUTTON_NEGATIVE, getString(R.string.clear),
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int which) {
									if (which == TimePickerDialog.BUTTON_NEGATIVE) {
										et.setText("");

									}
								}
							});
					timePickerDialog.show();
				}
			};
			// Prefill needs exactly four comma parts; "07:00,12:00" fills nothing.
			if (_808NZMS != null && _808NZMS.length() > 0) {
				String[] sArray = _808NZMS.split(",");
				if (sArray.length == 4) {
					et_1.setText(sArray[0]);
					et_2.setText(sArray[1]);
					et_3.setText(sArray[2]);
					et_4.setText(sArray[3]);
				}

			}
			et_1.setCursorVisible(false);
			et_1.setFocusable(false);
			et_1.setFocusableInTouchMode(false);
			et_1.setOnClickListener(listener);

			et_2.setCursorVisible(false);
			et_2.setFocusable(false);
			et_2.setFocusableInTouchMode(false);
			et_2.setOnClickListener(listener);

			et_3.setCursorVisible(false);
			et_3.setFocusable(false);
			et_3.setFocusableInTouchMode(false);
			et_3.setOnClickListener(listener);

			et_4.setCursorVisible(false);
			et_4.setFocusable(false);
			et_4.setFocusableInTouchMode(false);
			et_4.setOnClickListener(listener);

			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle(list.get(position)).setView(linearLayout)
					.setNegativeButton(getString(R.string.cancel), new OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					})
					.setPositiveButton(getString(R.string.confirm), new OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {

							// Empty fields still take their slots, e.g. with only the first alarm
							// set the parameter is "07:00,,,". Model 89 uses YGNZMS, all others
							// 808NZMS.
							if (model == 89) {
								sendCommand("YGNZMS", et_1.getText().toString() + "," + et_2.getText().toString() + ","
										+ et_3.getText().toString() + "," + et_4.getText().toString());
							}else {
								sendCommand("808NZMS", et_1.getText().toString() + "," + et_2.getText().toString() + ","
										+ et_3.getText().toString() + "," + et_4.getText().toString());
							}
							
						}
					});
			builder.create();
			builder.show();
		} else if (list.get(position) == R.string.track_mode_set) {
			LinearLayout linearLayout = new LinearLayout(this);
			linearLayout.setOrientation(LinearLayout.VERTICAL);
			final EditText d1input = new EditText(this);
			d1input.setHint(R.string.track_mode_set_ps);
			d1input.setFocusable(true);
			d1input.setText(String.valueOf(_808ZZMS));
			d1input.setInputType(InputType.TYPE_CLASS_NUMBER);
			linearLayout.addView(d1input);

			LayoutParams lparams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			lparams.setMargins(20, 0, 0, 0);
			TextView tv = new TextView(this);
			tv.setText(R.string.battery_alter);
			linearLayout.addView(tv, lparams);

			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle(list.get(position)).setView(linearLayout)
					.setNegativeButton(getString(R.string.cancel), new OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					})
					.setPositiveButton(getString(R.string.confirm), new OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							String value1 = d1input.getText().toString();
							if (value1.length() == 0) {
								showAlertDialog(position);
								return;
							}

							int timeval = Integer.parseInt(value1);

							// Accepts 1 to 300; outside that range the hint shows as a toast and
							// nothing is sent.
							if (timeval < 1 || timeval > 300) {
								Toast.makeText(Setting.this, R.string.track_mode_set_ps, Toast.LENGTH_LONG).show();
								return;
							}
							sendCommand("808ZZMS", value1);
						}
					});
			builder.create();
			builder.show();

		} else if (list.get(position) == R.string.remote_restart) {
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle(list.get(position)).setMessage(R.string.sure_send_command)
					.setNegativeButton(getString(R.string.cancel), new OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					})
					.setPositiveButton(getString(R.string.confirm), new OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							// 808CQ for 83 and the 808-style models, RST for 44 and 144, and the
							// passthrough text "CQ" for every other model.
							if (model == 83 || model == 82 || model == 90
									|| model == 31 || model == 32 || model == 99
									|| model == 94 || model == 87 || model == 88
									|| model == 85 || model == 95 || model == 124
									|| model == 197) {
								sendCommand("808CQ", "");

							} else {
								if (model == 44 || model == 144) {
									sendCommand("RST", "");
								} else {
									sendCommand("TOUCHUAN", "CQ");

								}

							}
						}
					});
			builder.create();
			builder.show();
		} else if (list.get(position) == R.string.Idle_alarm_setting) {
			LinearLayout linearLayout = new LinearLayout(this);
			linearLayout.setOrientation(LinearLayout.VERTICAL);
			// The OBD rows send the text exactly as typed, empty included, with no range check.
			final EditText content = new EditText(this);
			content.setHint(R.string.obd_pls_input_1);
			content.setFocusable(true);
			content.setText(OBD0033);
			content.setInputType(InputType.TYPE_CLASS_NUMBER);
			linearLayout.addView(content);
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle(list.get(position)).setView(linearLayout)
					.setNegativeButton(getString(R.string.cancel), new OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					})
					.setPositiveButton(getString(R.string.confirm), new OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							String msg = content.getText().toString();
							sendCommand("OBD0033", msg);
						}
					});
			builder.create();
			builder.show();
		} else if (list.get(position) == R.string.Water_temperature_setting) {
			LinearLayout linearLayout = new LinearLayout(this);
			linearLayout.setOrientation(LinearLayout.VERTICAL);
			final EditText content = new EditText(this);
			content.setHint(R.string.obd_pls_input_2);
			content.setFocusable(true);
			content.setText(OBD0031);
			content.setInputType(InputType.TYPE_CLASS_NUMBER);
			linearLayout.addView(content);
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			// A null cancel listener still closes the dialog, just as the explicit dismiss does in
			// other branches.
			builder.setTitle(list.get(position)).setView(linearLayout)
					.setNegativeButton(getString(R.string.cancel), null)
					.setPositiveButton(getString(R.string.confirm), new OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {

							String msg = content.getText().toString();
							sendCommand("OBD0031", msg);

						}
					});
			builder.create();
			builder.show();
		} else if (list.get(position) == R.string.Low_voltage_alarm_setting) {
			LinearLayout linearLayout = new LinearLayout(this);
			linearLayout.setOrientation(LinearLayout.VERTICAL);
			final EditText content = new EditText(this);
			content.setHint(R.string.obd_pls_input_3);
			content.setFocusable(true);
			content.setText(OBD0032);
			// The decimal flag allows values such as 11.5.
			content.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
			linearLayout.addView(content);
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle(list.get(position)).setView(linearLayout)
					.setNegativeButton(getString(R.string.cancel), null)
					.setPositiveButton(getString(R.string.confirm), new OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							String msg = content.getText().toString();
							sendCommand("OBD0032", msg);
						}
					});
			builder.create();
			builder.show();
		} else if (list.get(position) == R.string.Speed_alarm_setting) {
			// Models 106 and 196 use OVERSPEED; all others, e.g. 93 and 95, use OBD0055. Both
			// branches show and send the value the same way.
			if (model == 106 || model == 196) {
				LinearLayout linearLayout = new LinearLayout(this);
				linearLayout.setOrientation(LinearLayout.VERTICAL);
				final EditText content = new EditText(this);
				content.setHint(R.string.obd_pls_input_1);
				content.setFocusable(true);
				content.setText(OVERSPEED);
				content.setInputType(InputType.TYPE_CLASS_NUMBER);

				// Unit 0 shows kilometres, and a stored "80.6" is rounded to "81". Other units
				// show the value converted to miles by AllTool and truncated to an integer, so
				// resending it unchanged may not restore the exact stored number.
				if (AppData.GetInstance(this).getVelocityUnit() == 0) {
					content.setHint(R.string.obd_pls_input_1);
					if (!TextUtils.isEmpty(OVERSPEED)) {
						if (OVERSPEED.contains(".")) {
							content.setText(String.valueOf(Math.round(Double.parseDouble(OVERSPEED))));
						} else {
							content.setText(OVERSPEED);
						}
					}
				} else {
					content.setHint(R.string.obd_pls_input_11);
					if (!TextUtils.isEmpty(OVERSPEED)) {
						content.setText(String.valueOf((int) (Double
								.parseDouble(AllTool.kmToMileMath(Double.parseDouble(OVERSPEED))))));
					}
				}
				linearLayout.addView(content);
				AlertDialog.Builder builder = new AlertDialog.Builder(this);
				builder.setTitle(list.get(position)).setView(linearLayout)
						.setNegativeButton(getString(R.string.cancel), null)
						.setPositiveButton(getString(R.string.confirm), new OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog, int which) {
								String msg = content.getText().toString();
								// Empty text is sent as it is, as with kilometres.
								if (AppData.GetInstance(Setting.this).getVelocityUnit() != 0 && !TextUtils.isEmpty(msg)) {
									// Typed miles go back to kilometres through AllTool before
									// sending.
									msg = AllTool.mileToKmMath(Double.parseDouble(msg));
								}

								sendCommand("OVERSPEED", msg);
							}
						});
				builder.create();
				builder.show();

			} else {
				LinearLayout linearLayout = new LinearLayout(this);
				linearLayout.setOrientation(LinearLayout.VERTICAL);
				final EditText content = new EditText(this);
				content.setHint(R.string.obd_pls_input_1);
				content.setFocusable(true);
				content.setText(OBD0055);
				content.setInputType(InputType.TYPE_CLASS_NUMBER);

				if (AppData.GetInstance(this).getVelocityUnit() == 0) {
					content.setHint(R.string.obd_pls_input_1);
					if (!TextUtils.isEmpty(OBD0055)) {
						if (OBD0055.contains(".")) {
							content.setText(String.valueOf(Math.round(Double.parseDouble(OBD0055))));
						} else {
							content.setText(OBD0055);
						}
					}
				} else {
					content.setHint(R.string.obd_pls_input_11);
					if (!TextUtils.isEmpty(OBD0055)) {
						content.setText(String.valueOf((int) (Double
								.parseDouble(AllTool.kmToMileMath(Double.parseDouble(OBD0055))))));
					}
				}
				linearLayout.addView(content);
				AlertDialog.Builder builder = new AlertDialog.Builder(this);
				builder.setTitle(list.get(position)).setView(linearLayout)
						.setNegativeButton(getString(R.string.cancel), null)
						.setPositiveButton(getString(R.string.confirm), new OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog, int which) {
								String msg = content.getText().toString();
								// Same conversion as the OVERSPEED branch, for OBD0055.
								if (AppData.GetInstance(Setting.this).getVelocityUnit() != 0 && !TextUtils.isEmpty(msg)) {
									msg = AllTool.mileToKmMath(Double.parseDouble(msg));
								}
								sendCommand("OBD0055", msg);
							}
						});
				builder.create();
				builder.show();
			}

		} else if (list.get(position) == R.string.Continuous_driving_time) {
			LinearLayout linearLayout = new LinearLayout(this);
			linearLayout.setOrientation(LinearLayout.VERTICAL);
			final EditText content = new EditText(this);
			content.setHint(R.string.obd_pls_input_4);
			content.setFocusable(true);
			content.setText(OBD0057);
			content.setInputType(InputType.TYPE_CLASS_NUMBER);
			linearLayout.addView(content);
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle(list.get(position)).setView(linearLayout)
					.setNegativeButton(getString(R.string.cancel), null)
					.setPositiveButton(getString(R.string.confirm), new OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							String msg = content.getText().toString();
							sendCommand("OBD0057", msg);
						}
					});
			builder.create();
			builder.show();
		} else if (list.get(position) == R.string.obd_distance_set) {
			LinearLayout linearLayout = new LinearLayout(this);
			linearLayout.setOrientation(LinearLayout.VERTICAL);
			final EditText content = new EditText(this);
			content.setHint(R.string.obd_distance_setP_pls);
			content.setFocusable(true);
			content.setText(OBD0034);
			content.setInputType(InputType.TYPE_CLASS_NUMBER);
			linearLayout.addView(content);
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle(list.get(position)).setView(linearLayout)
					.setNegativeButton(getString(R.string.cancel), null)
					.setPositiveButton(getString(R.string.confirm), new OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							String msg = content.getText().toString();
							sendCommand("OBD0034", msg);
						}
					});
			builder.create();
			builder.show();

		} else if (list.get(position) == R.string.Minimum_break_time) {
			LinearLayout linearLayout = new LinearLayout(this);
			linearLayout.setOrientation(LinearLayout.VERTICAL);
			final EditText content = new EditText(this);
			content.setHint(R.string.obd_pls_input_4);
			content.setFocusable(true);
			content.setText(OBD0059);
			content.setInputType(InputType.TYPE_CLASS_NUMBER);
			linearLayout.addView(content);
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle(list.get(position)).setView(linearLayout)
					.setNegativeButton(getString(R.string.cancel), null)
					.setPositiveButton(getString(R.string.confirm), new OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							String msg = content.getText().toString();
							sendCommand("OBD0059", msg);
						}
					});
			builder.create();
			builder.show();
		} else if (list.get(position) == R.string.Inflection_point) {
			LinearLayout linearLayout = new LinearLayout(this);
			linearLayout.setOrientation(LinearLayout.VERTICAL);
			final EditText content = new EditText(this);
			content.setHint(R.string.obd_pls_input_5);
			content.setFocusable(true);
			content.setText(OBD0030);
			content.setInputType(InputType.TYPE_CLASS_NUMBER);
			linearLayout.addView(content);
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle(list.get(position)).setView(linearLayout)
					.setNegativeButton(getString(R.string.cancel), null)
					.setPositiveButton(getString(R.string.confirm), new OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							String msg = content.getText().toString();
							sendCommand("OBD0030", msg);
						}
					});
			builder.create();
			builder.show();
		} else if (list.get(position) == R.string.ACC_closed_interval) {
			LinearLayout linearLayout = new LinearLayout(this);
			linearLayout.setOrientation(LinearLayout.VERTICAL);
			final EditText content = new EditText(this);
			content.setHint(R.string.obd_pls_input_6);
			content.setFocusable(true);
			content.setText(OBD0027);
			content.setInputType(InputType.TYPE_CLASS_NUMBER);
			linearLayout.addView(content);
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle(list.get(position)).setView(linearLayout)
					.setNegativeButton(getString(R.string.cancel), null)
					.setPositiveButton(getString(R.string.confirm), new OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							String msg = content.getText().toString();
							sendCommand("OBD0027", msg);
						}
					});
			builder.create();
			builder.show();
		} else if (list.get(position) == R.string.ACC_open_interval) {
			LinearLayout linearLayout = new LinearLayout(this);
			linearLayout.setOrientation(LinearLayout.VERTICAL);
			final EditText content = new EditText(this);
			content.setHint(R.string.obd_pls_input_6);
			content.setFocusable(true);
			content.setText(OBD0022);
			content.setInputType(InputType.TYPE_CLASS_NUMBER);
			linearLayout.addView(content);
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle(list.get(position)).setView(linearLayout)
					.setNegativeButton(getString(R.string.cancel), null)
					.setPositiveButton(getString(R.string.confirm), new OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							String msg = content.getText().toString();
							sendCommand("OBD0022", msg);
						}
					});
			builder.create();
			builder.show();
		} else if (list.get(position) == R.string.change_password) {
			// Opens the Password screen; no command is sent.
			startActivity(new Intent(this, Password.class));
		} else if (list.get(position) == R.string.work_model) {
			LinearLayout linearLayout = new LinearLayout(this);
			linearLayout.setOrientation(LinearLayout.VERTICAL);
			LayoutParams params = new LayoutParams(
					LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
			// Margins are given in dip and converted to pixels through dip2px.
			params.setMargins(dip2px(10), 0, dip2px(10), 0);
			
			final TextView tv = new TextView(this);
			tv.setTextColor(Color.BLACK);
			final EditText intervalInput = new EditText(this);
			intervalInput.setHint(R.string.intelligent_mode_hint);
			intervalInput.setFocusable(true);
			intervalInput.setInputType(InputType.TYPE_CLASS_NUMBER);
			intervalInput.setText(TIM);
			final String[] laLevel = new String[] { getResources().getString(R.string.normal_mode),
					getResources().getString(R.string.power_saving_mode),
					getResources().getString(R.string.intelligent_mode) };
			final ArrayAdapter<String> laAdapter = new ArrayAdapter<String>(this,
					android.R.layout.simple_spinner_item, laLevel);
			final Spinner laSpinner = new Spinner(this);
			laSpinner.setAdapter(laAdapter);
			laSpinner.setOnItemSelectedListener(new OnItemSelectedListener() {

				@Override
				public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
					// Reads the spinner's selection; only index 2 (intelligent) shows the interval
					// input, and the note text follows the mode.
					int p = laSpinner.getSelectedItemPosition();
					switch (p) {
					case 0:
						intervalInput.setVisibility(View.GONE);
						tv.setText(R.string.ak_normal_model_Note);
						break;
					case 1:
						intervalInput.setVisibility(View.GONE);
						tv.setText(R.string.ak_simple_model_Note);
						break;
					case 2:
						intervalInput.setVisibility(View.VISIBLE);
						tv.setText(R.string.ak_work_model_Note);
						break;
					}
				}

				@Override
				public void onNothingSelected(AdapterView<?> parent) {

				}
			});
			// A null WorkMode leaves the spinner at index 0, normal mode.
			if (WorkMode != null) {
				if (WorkMode.equals("A")) {
					laSpinner.setSelection(0);
				} else if (WorkMode.equals("B")) {
					laSpinner.setSelection(1);
				} else {
					laSpinner.setSelection(2);
				}
			}
			linearLayout.addView(laSpinner);
			linearLayout.addView(intervalInput);
			linearLayout.addView(tv,params);
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle(list.get(position)).setView(linearLayout)
					.setNegativeButton(getString(R.string.cancel), new OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					})
					.setPositiveButton(getString(R.string.confirm), new OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							// Normal and power saving send NOR and SAV with no parameter, whatever
							// the model.
							int p = laSpinner.getSelectedItemPosition();
							switch (p) {
							case 0:
								sendCommand("NOR", "");
								break;
							case 1:
								sendCommand("SAV", "");
								break;
							case 2:
								String msg = intervalInput.getText().toString();
								if (TextUtils.isEmpty(msg)) {
									showAlertDialog(position);
									Toast.makeText(Setting.this, R.string.para_error, Toast.LENGTH_LONG).show();
									return;
								}

								int times = Integer.valueOf(msg);

								// Accepts 3 to 720, as in intelligent_mode; errors reopen the
								// dialog and show a toast.
								if (times < 3 || times > 720) {
									showAlertDialog(position);
									Toast.makeText(Setting.this, R.string.intelligent_mode_hint, Toast.LENGTH_LONG)
											.show();
									return;
								}
								sendCommand("TIM", msg);
								break;
							}
						}
					});
			builder.create();
			builder.show();
		} else if (list.get(position) == R.string.shock_alarm) {
			LinearLayout linearLayout = new LinearLayout(this);
			linearLayout.setOrientation(LinearLayout.VERTICAL);

			// The order here is open then close, unlike the other switches, so index 0 sends SF
			// and index 1 CF.
			final String[] d1Array = new String[] { getResources().getString(R.string.open),
					getResources().getString(R.string.close) };
			final ArrayAdapter<String> d1Adapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item,
					d1Array);
			final Spinner d1Spinner = new Spinner(this);
			d1Spinner.setAdapter(d1Adapter);
			linearLayout.addView(d1Spinner);
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle(list.get(position)).setView(linearLayout)
					.setNegativeButton(getString(R.string.cancel), new OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					})
					.setPositiveButton(getString(R.string.confirm), new OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							if (d1Spinner.getSelectedItemPosition() == 0) {
								sendCommand("SF", "");
							} else {
								sendCommand("CF", "");
							}
						}
					});
			builder.create();
			builder.show();
		} else if (list.get(position) == R.string.SpeedSet) {
			LinearLayout linearLayout = new LinearLayout(this);
			linearLayout.setOrientation(LinearLayout.VERTICAL);

			final String[] d1Array = new String[] { getResources().getString(R.string.close),
					getResources().getString(R.string.open) };
			final ArrayAdapter<String> d1Adapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item,
					d1Array);
			final Spinner d1Spinner = new Spinner(this);
			d1Spinner.setAdapter(d1Adapter);
			linearLayout.addView(d1Spinner);
			final EditText content = new EditText(this);
			content.setHint(R.string.SpeedSet_Note);
			content.setFocusable(true);
			content.setInputType(InputType.TYPE_CLASS_NUMBER);
			content.setText(SPD);
			linearLayout.addView(content);
			d1Spinner.setOnItemSelectedListener(new OnItemSelectedListener() {

				@Override
				public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
					if (d1Spinner.getSelectedItemPosition() == 1) {
						content.setVisibility(View.VISIBLE);
					} else {
						content.setVisibility(View.GONE);
					}
				}

				@Override
				public void onNothingSelected(AdapterView<?> parent) {
				}
			});
			// SPD is parsed only when non-empty, and "0" means off; e.g. "60" opens with the
			// switch on and 60 in the field.
			if (SPD != null && SPD.length() > 0 && Integer.parseInt(SPD) != 0) {
				d1Spinner.setSelection(1);
				content.setVisibility(View.VISIBLE);
			} else {
				d1Spinner.setSelection(0);
				content.setVisibility(View.GONE);
			}
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle(list.get(position)).setView(linearLayout)
					.setNegativeButton(getString(R.string.cancel), new OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					})
					.setPositiveButton(getString(R.string.confirm), new OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							if (d1Spinner.getSelectedItemPosition() == 1) {
								String msg = content.getText().toString();
								if (TextUtils.isEmpty(msg)) {
									showAlertDialog(position);
									return;
								}

								int speed = Integer.valueOf(msg);

								// Accepts 15 to 200; turning the switch off sends "0".
								if (speed < 15 || speed > 200) {
									showAlertDialog(position);
									Toast.makeText(Setting.this, R.string.SpeedSet_Note, Toast.LENGTH_LONG).show();
									return;
								}
								sendCommand("SPD", msg);
							} else {
								sendCommand("SPD", "0");
							}
						}
					});
			builder.create();
			builder.show();
		} else if (list.get(position) == R.string.centernumber1) {
			if ((AppData.GetInstance(this).getCommand().length() >= 10)) {
				String[] array = AppData.GetInstance(this).getCommand().split("-");
				if (array.length > 9) {
					if (Integer.parseInt(array[9]) != 1) {
						return;
					}
				}
			}
			LinearLayout linearLayout = new LinearLayout(this);
			linearLayout.setOrientation(LinearLayout.VERTICAL);
			final EditText centerNumber1 = new EditText(this);
			centerNumber1.setHint(getResources().getString(R.string.centernumber1) + "1");
			centerNumber1.setFocusable(true);
			// Prefilled from the same sos1 and sos2 values as the SOS dialog.
			centerNumber1.setText(sos1);
			centerNumber1.setInputType(InputType.TYPE_CLASS_PHONE);
			linearLayout.addView(centerNumber1);
			final EditText centerNumber2 = new EditText(this);
			centerNumber2.setHint(getResources().getString(R.string.centernumber1) + "2");
			centerNumber2.setFocusable(true);

			centerNumber2.setText(sos2);
			centerNumber2.setInputType(InputType.TYPE_CLASS_PHONE);
			linearLayout.addView(centerNumber2);
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle(list.get(position)).setView(linearLayout)
					.setNegativeButton(getString(R.string.cancel), new OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					})
					.setPositiveButton(getString(R.string.confirm), new OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							// 中心号码
							String centerNumberStr1 = centerNumber1.getText().toString();
							String centerNumberStr2 = centerNumber2.getText().toString();
							if (centerNumberStr1.length() == 0) {
								showAlertDialog(position);
								return;
							}

							// Always sent under S7102 with the two numbers joined by a dash.
							sendCommand("S7102", centerNumberStr1 + "-" + centerNumberStr2);

						}
					});
			builder.create();
			builder.show();
		} else if (list.get(position) == R.string.voice_control_detection) {
			LinearLayout linearLayout = new LinearLayout(this);
			linearLayout.setOrientation(LinearLayout.VERTICAL);

			final String[] d1Array = new String[] { getResources().getString(R.string.vox_60),
					getResources().getString(R.string.vox_70), getResources().getString(R.string.vox_80) };
			final ArrayAdapter<String> d1Adapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item,
					d1Array);
			final Spinner d1Spinner = new Spinner(this);
			d1Spinner.setAdapter(d1Adapter);

			// Values other than "60", "70" and "80" leave index 0 selected.
			if (!TextUtils.isEmpty(VOX)) {
				if (VOX.equals("60")) {
					d1Spinner.setSelection(0);
				} else if (VOX.equals("70")) {
					d1Spinner.setSelection(1);
				} else if (VOX.equals("80")) {
					d1Spinner.setSelection(2);
				}
			}
			linearLayout.addView(d1Spinner);
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle(list.get(position)).setView(linearLayout)
					.setNegativeButton(getString(R.string.cancel), new OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					})
					.setPositiveButton(getString(R.string.confirm), new OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							// Index 0 to 2 give 60, 70 and 80.
							String voxVal = "0";

							switch (d1Spinner.getSelectedItemPosition()) {

							case 0:
								voxVal = "60";
								break;

							case 1:
								voxVal = "70";
								break;

							case 2:
								voxVal = "80";
								break;

							default:
								break;
							}
							sendCommand("VOX", voxVal);
						}
					});
			builder.create();
			builder.show();
		} else if (list.get(position) == R.string.voxAlarmSet) {
			LinearLayout linearLayout = new LinearLayout(this);
			linearLayout.setOrientation(LinearLayout.VERTICAL);

			final String[] d1Array = new String[] { getResources().getString(R.string.close_voxAlarmSet),
					getResources().getString(R.string.voxAlarm10s),
					getResources().getString(R.string.voxAlarmToCenterNum) };
			final ArrayAdapter<String> d1Adapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item,
					d1Array);
			final Spinner d1Spinner = new Spinner(this);
			d1Spinner.setAdapter(d1Adapter);
			if (!TextUtils.isEmpty(VAM)) {
				// VAM is used directly as the index, so "2" selects the third choice.
				d1Spinner.setSelection(Integer.parseInt(VAM));
			}

			AlertDialog.Builder builder = new AlertDialog.Builder(this);

			builder.setTitle(list.get(position)).setView(d1Spinner)
					.setNegativeButton(getString(R.string.cancel), new OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					})
					.setPositiveButton(getString(R.string.confirm), new OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							// The selected index itself is sent under VAM.
							sendCommand("VAM", String.valueOf(d1Spinner.getSelectedItemPosition()));
						}
					});
			builder.create();
			builder.show();
		} else if (list.get(position) == R.string.device_restart) {
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle(list.get(position)).setMessage(getString(R.string.sure_send_command))
					.setNegativeButton(getString(R.string.cancel), new OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					})
					.setPositiveButton(getString(R.string.confirm), new OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							// RST with an empty parameter, for every model that shows this row.
							sendCommand("RST", "");
						}
					});
			builder.create();
			builder.show();
		} else if (list.get(position) == R.string.del_device) {
			LinearLayout linearLayout = new LinearLayout(this);
			linearLayout.setOrientation(LinearLayout.VERTICAL);
			final EditText password = new EditText(this);
			password.setHint(R.string.password);
			password.setFocusable(true);
			password.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
			linearLayout.addView(password);
			LayoutParams params = new LayoutParams(
					 LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
			params.setMargins(dip2px(10), 0, dip2px(10), 0);

			TextView tv = new TextView(this);
			tv.setText(R.string.restore_Factory_Note);
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle(list.get(position)).setView(linearLayout)
					.setNegativeButton(getString(R.string.cancel), new OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					})
					.setPositiveButton(getString(R.string.confirm), new OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							// The password is compared locally with the one saved in AppData;
							// empty input reopens the dialog.
							String pwd = password.getText().toString();
							if (TextUtils.isEmpty(pwd)) {
								showAlertDialog(position);
								return;
							}
							String oldPwd = AppData.GetInstance(Setting.this).getUserPass();
							WebService ws;
							if (pwd.equals(oldPwd)) {
								ws = new WebService(Setting.this, 1, true, "DelDevice");
								HashMap<String, Object> map = new HashMap<String, Object>();
								map.put("DeviceID", AppData.GetInstance(Setting.this).getSelectedDevice());
								// This request has its own listener, so its reply doesn't pass
								// through the activity's onWebServiceReceive.
								ws.addWebServiceListener(new WebService.WebServiceListener() {

									@Override
									public void onWebServiceReceive(String methodName, int type, String result) {

										// "1" means deleted: the Alert service is stopped and
										// Login is started with CLEAR_TOP, which clears activities
										// above an existing Login. Any other number shows a
										// failure toast.
										if (Integer.parseInt(result) == 1) {
											Toast.makeText(Setting.this, R.string.deleteSuccess,
													Toast.LENGTH_LONG).show();
											finish();

											Intent serviceIntent = new Intent(Setting.this, Alert.class);
											serviceIntent.setPackage(getPackageName());
											stopService(serviceIntent);

											Intent intent = new Intent();
											intent.setClass(Setting.this, Login.class);
											intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

											startActivity(intent);
											finish();
										} else {
											Toast.makeText(Setting.this, R.string.deleteFailed,
													Toast.LENGTH_LONG).show();
										}

									}

								});
								ws.SyncGet(map);
							} else {
								Toast.makeText(Setting.this, R.string.password_incorrect, Toast.LENGTH_LONG).show();
								showAlertDialog(position);
							}
						}
					});
			builder.create();
			builder.show();
		} else if (list.get(position) == R.string.restore_Factory) {
			LinearLayout linearLayout = new LinearLayout(this);
			linearLayout.setOrientation(LinearLayout.VERTICAL);
			final EditText password = new EditText(this);
			password.setHint(R.string.password);
			password.setFocusable(true);
			password.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
			linearLayout.addView(password);
			LayoutParams params = new LayoutParams(
					 LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
			params.setMargins(dip2px(10), 0, dip2px(10), 0);

			TextView tv = new TextView(this);
			tv.setText(R.string.restore_Factory_Note);
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle(list.get(position)).setView(linearLayout)
					.setNegativeButton(getString(R.string.cancel), new OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					})
					.setPositiveButton(getString(R.string.confirm), new OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							String pwd = password.getText().toString();
							if (TextUtils.isEmpty(pwd)) {
								showAlertDialog(position);
								return;
							}
							String oldPwd = AppData.GetInstance(Setting.this).getUserPass();
							// After the same password check, model 121 sends the passthrough text
							// "FORMAT", 124 sends 808HFCC and every other model FMT.
							if (pwd.equals(oldPwd)) {
								// 恢复出厂设置
								if (model == 121) {
									sendCommand("TOUCHUAN", "FORMAT");
								}else if (model == 124) {
									sendCommand("808HFCC", "");
								} else {
									sendCommand("FMT", "");
								}

							} else {
								Toast.makeText(Setting.this, R.string.password_incorrect, Toast.LENGTH_LONG).show();
								showAlertDialog(position);
							}
						}
					});
			builder.create();
			builder.show();
		}
	}

	/**
	 * Scales by display density and adds 0.5 so the cast rounds; e.g. 10 dip at density 2.75 gives
	 * 27.5 + 0.5 = 28 px.
	 */
	public int dip2px(float dipValue) {
        final float scale = getResources().getDisplayMetrics().density;
        return (int) (dipValue * scale + 0.5f);
    }
	 
    /**
     * Inverse of dip2px with the same rounding: 28 px at density 2.75 gives 10.18 + 0.5, cut to
     * 10.
     */
    public int px2dip(float pxValue) {
        final float scale = getResources().getDisplayMetrics().density;
        return (int) (pxValue / scale + 0.5f);
    }
	
	/**
	 * Draws one row per entry of list, which is filled once in onCreate before the adapter is set.
	 */
	private class MyListAdapter extends BaseAdapter{
		private Context mContext;
		
		public MyListAdapter(Context context) {
			mContext = context;
		}
		@Override
		public int getCount() {
			return list.size();
		}
		@Override
		public Object getItem(int position) {
			// Returns the position, not the label id.
			return position;
		}
		@Override
		public long getItemId(int position) {
			return position;
		}
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			RelativeLayout layout;
			// A recycled row is reused as it is; a label with no icon mapping clears the icon.
			if(null==convertView){
				LayoutInflater inflater = LayoutInflater.from(mContext);
				layout = (RelativeLayout)inflater.inflate(R.layout.setting_item2,parent,false);
			}else{
				layout = (RelativeLayout)convertView;
			}
			TextView textView = (TextView)layout.findViewById(R.id.textView_name);
			
			textView.setText(list.get(position));
			ImageView img = (ImageView)layout.findViewById(R.id.imageView_icon);

			// Labels sharing one drawable, such as the switches mapped to speedset_akimg, get the
			// same icon.
			if(iconMap.containsKey(list.get(position))){img.setImageResource(iconMap.get(list.get(position)));}else{img.setImageDrawable(null);}
			
			return layout;
		}
	}
	
	// flagId 0: device parameters loaded, 1: command sent, 2: command response polled
	@Override
	public void onWebServiceReceive(String method, int flagId, String result) {

		if (flagId == 0) {
			
			try {
				JSONObject jsonObject = new JSONObject(result);
				// Fields change only when state is 0. Each key is optional, so a missing key keeps
				// the previous value; where two keys fill one field, the one read later in this
				// method wins.
				if (jsonObject.getInt("state") == 0) {
					if(jsonObject.has("sos1")){
						sos1 = jsonObject.getString("sos1");
					}
					if(jsonObject.has("sos2")){
						sos2 = jsonObject.getString("sos2");
					}
					if(jsonObject.has("centerPhone")){
						centerPhone = jsonObject.getString("centerPhone");
					}
					// Empty strings are skipped before parsing, so uploadTime keeps its previous
					// value.
					if (jsonObject.has("uploadTime")&&0<jsonObject.getString("uploadTime").length()) {
						uploadTime =Integer.parseInt(jsonObject.getString("uploadTime"));
					}
					if(jsonObject.has("TIM")){
						TIM = jsonObject.getString("TIM");
					}
					if(jsonObject.has("VOX")){
						VOX = jsonObject.getString("VOX");
					}
					if(jsonObject.has("POW")){
						POW = jsonObject.getString("POW");
					}
					
					if(jsonObject.has("SPOF")){
						SPOF = jsonObject.getString("SPOF");
					}
					
					if(jsonObject.has("OBD0033")){
						OBD0033 = jsonObject.getString("OBD0033");
					}
					if(jsonObject.has("OBD0031")){
						OBD0031 = jsonObject.getString("OBD0031");
					}
					if(jsonObject.has("OBD0032")){
						OBD0032 = jsonObject.getString("OBD0032");
					}
					if(jsonObject.has("OBD0055")){
						OBD0055 = jsonObject.getString("OBD0055");
					}
					if(jsonObject.has("OVERSPEED")){
						OVERSPEED = jsonObject.getString("OVERSPEED");
					}
					if(jsonObject.has("OBD0057")){
						OBD0057 = jsonObject.getString("OBD0057");
					}
					if(jsonObject.has("OBD0034")){
						OBD0034 = jsonObject.getString("OBD0034");
					}
					if(jsonObject.has("OBD0059")){
						OBD0059 = jsonObject.getString("OBD0059");
					}
					if(jsonObject.has("OBD0030")){
						OBD0030 = jsonObject.getString("OBD0030");
					}
					if(jsonObject.has("OBD0027")){
						OBD0027 = jsonObject.getString("OBD0027");
					}
					if(jsonObject.has("OBD0022")){
						OBD0022 = jsonObject.getString("OBD0022");
					}
					
					// Overrides the "centerPhone" value; "S7101", read later, overrides both.
					if(jsonObject.has("808ZKHM")){
						centerPhone = jsonObject.getString("808ZKHM");
					}
					
					if(jsonObject.has("808DSMS")){
						_808DSMS = jsonObject.getString("808DSMS");
					}
					
					// "YGDSMS" overrides "808DSMS" when both arrive.
					if(jsonObject.has("YGDSMS")){
						_808DSMS = jsonObject.getString("YGDSMS");
					}
					if(jsonObject.has("808NZMS")){
						_808NZMS = jsonObject.getString("808NZMS");
					}
					// "YGNZMS" overrides "808NZMS" when both arrive.
					if(jsonObject.has("YGNZMS")){
						_808NZMS = jsonObject.getString("YGNZMS");
					}
					
					if(jsonObject.has("808ZZMS")){
						_808ZZMS = jsonObject.getString("808ZZMS");
					}
					if(jsonObject.has("YGXQMS")){
						YGXQMS = jsonObject.getString("YGXQMS");
					}
					
					
					if(jsonObject.has("808ZDBJ")){
						_808ZDBJ = jsonObject.getString("808ZDBJ");
					}
					
					if(jsonObject.has("808LSBJ")){
						_808LSBJ = jsonObject.getString("808LSBJ");
					}
					
					
					if(jsonObject.has("808CCBJ")){
						_808CCBJ = jsonObject.getString("808CCBJ");
					}
					
					if(jsonObject.has("808DGXC")){
						_808DGXC = jsonObject.getString("808DGXC");
					}
					
					if(jsonObject.has("808SYXC")){
						_808SYXC = jsonObject.getString("808SYXC");
					}
					
					// 808SOS holds two numbers separated by a comma, for example "111,222" gives
					// sos1 "111" and sos2 "222". With no comma, sos2 is empty.
					if(jsonObject.has("808SOS")&&0<jsonObject.getString("808SOS").length()){
						 
					    String[] sosNumbers = jsonObject.getString("808SOS").split(",");
					    sos1 = sosNumbers[0];
					    sos2 = sosNumbers.length > 1 ? sosNumbers[1] : "";
					}
					// "808SKLY" overrides "VOX".
					if(jsonObject.has("808SKLY")){
						VOX = jsonObject.getString("808SKLY");
					}
					
					// "808SCJG" overrides "uploadTime".
					if(jsonObject.has("808SCJG")&&0<jsonObject.getString("808SCJG").length()){
						uploadTime =Integer.parseInt(jsonObject.getString("808SCJG"));
					}
					// "808DSKGJ" overrides "SPOF".
					if(jsonObject.has("808DSKGJ")){
						SPOF =jsonObject.getString("808DSKGJ");
					}
					
					if(jsonObject.has("WorkMode")){
						WorkMode =jsonObject.getString("WorkMode");
					}
					if(jsonObject.has("SPD")){
						SPD =jsonObject.getString("SPD");
					}
					if(jsonObject.has("VAM")){
						VAM =jsonObject.getString("VAM");
					}
					
					if(jsonObject.has("D1")&&0<jsonObject.getString("D1").length()){
						D1 =Integer.parseInt(jsonObject.getString("D1"));
					}
					
					if(jsonObject.has("LED")&&0<jsonObject.getString("LED").length()){
						LED =Integer.parseInt(jsonObject.getString("LED"));
					}
					
					if(jsonObject.has("S7101")){
						centerPhone = jsonObject.getString("S7101");
					}
					
					if(jsonObject.has("LSPK")&&0<jsonObject.getString("LSPK").length()){
						LSPK =Integer.parseInt(jsonObject.getString("LSPK"));
					}
					
					if(jsonObject.has("LPER")&&0<jsonObject.getString("LPER").length()){
						LPER =Integer.parseInt(jsonObject.getString("LPER"));
					}
					
					if(jsonObject.has("SWIT")&&0<jsonObject.getString("SWIT").length()){
						SWIT =Integer.parseInt(jsonObject.getString("SWIT"));
					}
				}
			} catch (JSONException e) {
				// A JSON error stops the copy part way; fields set before it keep their new
				// values.
				e.printStackTrace();
			}
		} else if (flagId == 1) {
			// Negative strings are error codes shown as toasts; anything else is treated as the
			// numeric command id.
			if (result.equals("-1")) {
				ToastUtils.showShortToast(Setting.this,
						getResources().getString(R.string.device_notexist));
			} else if (result.equals("-2")) {
				ToastUtils.showShortToast(Setting.this,
						getResources().getString(R.string.device_offline));
			} else if (result.equals("-3")) {
				ToastUtils.showShortToast(Setting.this,
						getResources().getString(R.string.command_send_failed));
			} else if (result.equals("-4")) {
				ToastUtils.showShortToast(Setting.this,
						getResources().getString(R.string.command_invalid));
			} else if (result.equals("-5")) {
				ToastUtils.showShortToast(Setting.this,
						getResources().getString(R.string.commandsave));
			} else {
				// The waiting dialog is requested through the handler rather than created here.
				loadingDialogHandler.sendEmptyMessage(0);
				// Any earlier timer is cancelled, so only the newest command can time out.
				if(null!=timer){
					timer.cancel();
					timer.purge();
				}
				timer = new Timer();
				// Fires after 50 seconds unless a poll result cancels it first.
				timer.schedule(new TimerTask() {
					@Override
					public void run() {
						// The timer thread has no Looper of its own, so one is prepared here
						// before a toast is shown from it. Looper.loop() then runs until
						// WebService.quit ends it after the toast.
						Looper.prepare();
						// A non-null dialog means no poll has ended the wait, so the timeout toast
						// is shown and the dialog dismissed.
						if(null!=loadingProgressDialog){
							ToastUtils.showShortToast(Setting.this, getResources().getString(R.string.commandsendtimeout));
							loadingDialogDismissHandler.sendEmptyMessage(0);
						}
						timer = null;
						WebService.quit(new Handler());
						Looper.loop(); // 进入loop中的循环，查看消息队列
					}
				}, 5000 * 10);
				try {
					// Pauses the calling thread for 5 seconds before the first poll.
					Thread.sleep(5000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				// Reset to 1; getResponseHandler raises it to 2 for the first poll. A second
				// unanswered reply raises it to 3, which stops polling, so at most two polls run
				// before the timeout toast.
				getResponseTimes = 1;
				commandId = Integer.parseInt(result);
				getResponseHandler.sendEmptyMessage(0);
			}
		} else if (flagId == 2) {

			try {
				JSONObject jsonObject = new JSONObject(result);
				// State 0 means the query worked and isResponse tells whether the device answered;
				// 2002 and any other state end the wait with their own toast.
				int state = jsonObject.getInt("state");
				if (state == 0) {

					// isResponse 0 means the device has not answered yet. Polling repeats every 5
					// seconds while getResponseTimes is below 3, and the toast and dismiss come
					// once the limit is reached. getResponseHandler raises getResponseTimes.
					if (jsonObject.getInt("isResponse") == 0) {
						if (getResponseTimes < 3) {
							try {
								Thread.sleep(5000);
							} catch (InterruptedException e) {
								e.printStackTrace();
							}
							getResponseHandler.sendEmptyMessage(0);
						} else {
							ToastUtils.showShortToast(Setting.this, getResources().getString(R.string.commandsendtimeout));
							if(null!=timer){
								timer.cancel();
								timer.purge();
							}
							loadingDialogDismissHandler.sendEmptyMessage(0);
						}
					} else {
						// The device answered: the timer is cancelled, the dialog closed and the
						// settings reloaded so dialogs show the new values.
						ToastUtils.showShortToast(Setting.this, getResources().getString(R.string.commandsendsuccess));
						if(null!=timer){
							timer.cancel();
							timer.purge();
						}
						loadingDialogDismissHandler.sendEmptyMessage(0);
						loadDateHandler.sendEmptyMessage(0);
					}

				} else if(state == 2002)  {
					// State 2002 ends the wait the same way as the other endings but shows the "no
					// result" message.
					if(null!=timer){
						timer.cancel();
						timer.purge();
					}
					loadingDialogDismissHandler.sendEmptyMessage(0);
					ToastUtils.showShortToast(Setting.this,getResources().getString(R.string.no_result));
				}else{
					if(null!=timer){
						timer.cancel();
						timer.purge();
					}
					loadingDialogDismissHandler.sendEmptyMessage(0);
					ToastUtils.showShortToast(Setting.this,getResources().getString(R.string.getdataerror));
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}
	/**
	 * Sends one command for the selected device through "SendCommandByAPP" with request code 1, so
	 * the reply arrives in onWebServiceReceive with flagId 1. SN is always sent empty and Model
	 * always 0.
	 */
	private void sendCommand(String cmd,String info){
		WebService webService = new WebService(Setting.this, 1, true,"SendCommandByAPP");
		HashMap<String, Object> map = new HashMap<String, Object>();
		map.put("SN","");
		map.put("DeviceID", AppData.GetInstance(Setting.this).getSelectedDevice());
		map.put("CommandType", cmd);
		map.put("Model", 0);
		// The parameter is sent under the key "Paramter" exactly as written; the request carries
		// it under that name.
		map.put("Paramter",info);
		// The activity itself is registered, so the result comes back through onWebServiceReceive
		// with flagId 1.
		webService.addWebServiceListener(Setting.this);
		webService.SyncGet(map);
	}
	private void addIcon(){
		// A new map is built on each call; several labels share one drawable, e.g.
		// vibration_alarm_switch, fall_into_water_alarm and the other 808 switches all use
		// speedset_akimg.
		iconMap = new HashMap<Integer, Integer>();
		iconMap.put(R.string.ACC_closed_interval, R.drawable.acc_closed_interval_akimg);
		iconMap.put(R.string.ACC_open_interval, R.drawable.acc_open_interval_akimg);
		iconMap.put(R.string.boot_interval_setting,R.drawable.boot_interval_setting_akimg );
		iconMap.put(R.string.centernumber, R.drawable.centernumber_akimg);
		iconMap.put(R.string.centernumber1, R.drawable.centernumber1_akimg);
		iconMap.put(R.string.change_password, R.drawable.change_password_akimg);
		iconMap.put(R.string.clock_mode_set, R.drawable.clock_mode_set_akimg);
		iconMap.put(R.string.week_model_set, R.drawable.centernumber_akimg);
		iconMap.put(R.string.close_shock_alarm, R.drawable.close_shock_alarm_akimg);
		iconMap.put(R.string.Continuous_driving_time, R.drawable.continuous_driving_time_akimg);
		iconMap.put(R.string.device_restart, R.drawable.device_restart_akimg);
		iconMap.put(R.string.Idle_alarm_setting, R.drawable.idle_alarm_setting_akimg);
		iconMap.put(R.string.Inflection_point, R.drawable.inflection_point_akimg);
		iconMap.put(R.string.intelligent_mode, R.drawable.intelligent_mode_akimg);
		iconMap.put(R.string.Low_voltage_alarm_setting, R.drawable.low_voltage_alarm_setting_akimg);
		iconMap.put(R.string.Minimum_break_time, R.drawable.minimum_break_time_akimg);
		iconMap.put(R.string.name_upload, R.drawable.name_upload_akimg);
		iconMap.put(R.string.normal_mode, R.drawable.normal_mode_akimg);
		iconMap.put(R.string.obd_distance_set, R.drawable.obd_distance_set_akimg);
		iconMap.put(R.string.oiloff, R.drawable.oiloff_akimg);
		iconMap.put(R.string.oilon, R.drawable.oilon_akimg);
		iconMap.put(R.string.open_shock_alarm, R.drawable.open_shock_alarm_akimg);
		iconMap.put(R.string.penetrate, R.drawable.penetrate_akimg);
		iconMap.put(R.string.power_saving_mode, R.drawable.power_saving_mode_akimg);
		iconMap.put(R.string.remote_restart, R.drawable.remote_restart_akimg);
		iconMap.put(R.string.remote_shutdown, R.drawable.remote_shutdown_akimg);
		iconMap.put(R.string.removefence, R.drawable.removefence_akimg);
		iconMap.put(R.string.restore_Factory, R.drawable.restore_factory_akimg);
		iconMap.put(R.string.setfence, R.drawable.setfence_akimg);
		iconMap.put(R.string.shock_alarm, R.drawable.shock_alarm_akimg);
		iconMap.put(R.string.single_job_setting, R.drawable.single_job_setting_akimg);
		iconMap.put(R.string.slope_angel_setting, R.drawable.slope_angel_setting_akimg);
		iconMap.put(R.string.sosnumber, R.drawable.sosnumber_akimg);
		iconMap.put(R.string.Speed_alarm_setting, R.drawable.speed_alarm_setting_akimg);
		iconMap.put(R.string.SpeedSet, R.drawable.speedset_akimg);
		iconMap.put(R.string.text_send, R.drawable.text_send_akimg);
		iconMap.put(R.string.time_mode_set, R.drawable.time_mode_set_akimg);
		iconMap.put(R.string.timer_switch, R.drawable.timer_switch_akimg);
		iconMap.put(R.string.track_mode_set, R.drawable.track_mode_set_akimg);
		iconMap.put(R.string.upload_interval, R.drawable.upload_interval_akimg);
		iconMap.put(R.string.location_set, R.drawable.upload_interval_akimg);
		
		iconMap.put(R.string.voice_control_detection, R.drawable.voice_control_detection_akimg);
		iconMap.put(R.string.VOX, R.drawable.vox_akimg);
		iconMap.put(R.string.VOX2, R.drawable.vox2_akimg);
		iconMap.put(R.string.long_audio2, R.drawable.vox2_akimg);
		iconMap.put(R.string.voxAlarmSet, R.drawable.voxalarmset_akimg);
		iconMap.put(R.string.Water_temperature_setting, R.drawable.water_temperature_setting_akimg);
		iconMap.put(R.string.work_model, R.drawable.work_model_akimg);
		iconMap.put(R.string.vibration_alarm_switch, R.drawable.speedset_akimg);
		iconMap.put(R.string.center_number, R.drawable.centernumber_akimg);
		iconMap.put(R.string.working_mode, R.drawable.work_model_akimg);
		iconMap.put(R.string.work_model_set, R.drawable.work_model_akimg);
		iconMap.put(R.string.tracking_once, R.drawable.tracking_once_akimg);
		iconMap.put(R.string.led_alert, R.drawable.low_voltage_alarm_setting_akimg);
		iconMap.put(R.string.find_device, R.drawable.track_mode_set_akimg);
		iconMap.put(R.string.low_power_model, R.drawable.power_saving_mode_akimg);
		iconMap.put(R.string.shutdown_lock, R.drawable.boot_interval_setting_akimg);
		iconMap.put(R.string.fall_into_water_alarm, R.drawable.speedset_akimg);
		iconMap.put(R.string.remove_alarm_switch, R.drawable.speedset_akimg);
		iconMap.put(R.string.pet_light, R.drawable.speedset_akimg);
		iconMap.put(R.string.beeper, R.drawable.speedset_akimg);
	}
}
