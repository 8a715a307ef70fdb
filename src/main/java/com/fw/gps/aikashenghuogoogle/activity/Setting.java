package com.fw.gps.aikashenghuogoogle.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ListView;

import com.fw.gps.aikashenghuogoogle.R;
import com.fw.gps.aikashenghuogoogle.util.AppData;
import com.fw.gps.aikashenghuogoogle.util.Application;
import com.fw.gps.aikashenghuogoogle.util.WebService;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Timer;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Settings screen: builds the list of setting items for the selected device model
 * and loads the device's current settings.
 */
@SuppressLint("HandlerLeak") 
public class Setting extends Activity implements WebService.WebServiceListener {
	private ProgressDialog loadingProgressDialog;
	private ListView listView;
	private int voice;
	private int voiceSK;
	private int voiceCX;
	private MyListAdapter myListAdapter;
	private int model;
	private String sn;
	private String sos1;
	private String sos2;
	private String centerPhone;
	private int commandId;
	private int getResponseTimes;
	Timer timer;
	private Calendar calendar = Calendar.getInstance();
	SimpleDateFormat sdftime = new	SimpleDateFormat("HH:mm");
	private String TIM;
	private String OVERSPEED;
	private int SWIT;
	private int LSPK;
	private int D1;
	private String YGXQMS;
	private String _808CCBJ;
	private String _808ZDBJ;
	private String _808LSBJ;
	private String _808SYXC;
	private String _808DGXC;
	private String _808NZMS;
	private String _808ZZMS;
	private String _808DSMS;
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
	private String VAM;
	private String POW;
	private String SPD;
	private List<Integer> list;
	private Map<Integer, Integer> iconMap;
	private int LED;
	private int LPER;
	private String SPOF;
	private int uploadTime = 30;
	private String VOX;
	private String WorkMode;

	private Handler loadingDialogHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Builds the "waiting for command response" dialog and stores it in
			// loadingProgressDialog, replacing any reference already held there. The dialog is not
			// cancelable, so it stays up until loadingDialogDismissHandler dismisses it.
			try {
				super.handleMessage(msg);
				loadingProgressDialog = new ProgressDialog(Setting.this);
				loadingProgressDialog.setMessage(getResources().getString(R.string.commandsendwaitresponse));
				loadingProgressDialog.setCancelable(false);
				loadingProgressDialog.setProgressStyle(0);
				loadingProgressDialog.show();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	};

	private Handler loadingDialogDismissHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			try {
				super.handleMessage(msg);
				// The null check lets a dismiss message arrive twice, or before any dialog was
				// shown, without effect. Clearing the field afterwards keeps a later message from
				// touching a dialog that was already dismissed.
				if (loadingProgressDialog != null) {
					loadingProgressDialog.dismiss();
					loadingProgressDialog = null;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	};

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
	 * Polls the "GetResponse" call for the command whose id is in commandId. That field must be
	 * set before this handler is posted, or the query uses a stale or zero id. The request runs on
	 * a thread, and its result comes back through this activity's WebService listener callback.
	 */
	private Handler getResponseHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			try {
				super.handleMessage(msg);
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

		requestWindowFeature(Window.FEATURE_NO_TITLE);

		setContentView(R.layout.setting);

		// The source of the device fields depends on login type. Type 0 looks up the selected
		// device by id in the application's device list. Any other type reads the values already
		// stored in AppData. If no entry matches in the first case, model and the voice flags stay
		// 0 and sn stays null.
		Application app = (Application) getApplication();
		if (AppData.GetInstance(this).getLoginType() == 0) {
			for (int i = 0; i < app.GetDeviceListArray().length(); i++) {
				try {
					JSONObject child = app.GetDeviceListArray().getJSONObject(
							i);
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

		findViewById(R.id.button_back).setOnClickListener(
				new OnClickListener() {
					public void onClick(View v) {
						finish();
					}
				});
		// The order of the list is the order on screen. Each item click is passed on by position,
		// so inserting or reordering an entry changes which setting a row maps to.
		list = new LinkedList<Integer>();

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
			// In this branch, models 101, 106, 196, 109 and the open range 381–389 form one
			// family. They get shock alarm items in place of oil and fence items. Model 72 is also
			// left out of the oil items and the fence removal item.
			if(model!=72 && model!=73 && model!=101 && model!=106 && model!=196  && model!=109 && (model<=380 || model>=390)){
				list.add(R.string.oilon);
				list.add(R.string.oiloff);
			}
			if(model!=101 && model!=106 && model!=196  && model!=109 && (model<=380 || model>=390)){
				list.add(R.string.setfence);
			}
			if(model!=72 && model!=101 && model!=106 && model!=196 && model!=109 && (model<=380 || model>=390)){
				list.add(R.string.removefence);
			}	
			if(model==101 || model==106 || model==196 || model==109 || (model>380 && model<390)){
				// Here sn is dereferenced without a null check, unlike the checks below. For this
				// model family, a null sn throws at this line.
				if(sn.indexOf("30021")!=0)
				{
					list.add(R.string.open_shock_alarm);
					list.add(R.string.close_shock_alarm);
				}
			}
			list.add(R.string.centernumber);	
			if (model != 72) {
				// Serial numbers starting with "30021" drop several items here and below: SOS
				// number, intelligent and power saving modes, upload interval, and remote restart.
				// indexOf(...)!=0 means "does not start with".
				if (sn != null && sn.indexOf("30021")!=0) {
					list.add(R.string.sosnumber);
				}
			}
			list.add(R.string.penetrate);
			
			if(model==102){
				list.add(R.string.single_job_setting);
				list.add(R.string.boot_interval_setting);
			}
			
			if(model==72){
				list.add(R.string.slope_angel_setting);
			}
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
				// The timer switch appears only when sn starts with "8019". For model 106 below,
				// the prefix is "801", which also matches "8019…".
				if (sn != null && sn.indexOf("8019")==0) {
					list.add(R.string.timer_switch);
				}
			}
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
			
			// This condition also calls sn.indexOf without a null check, so any model reaching
			// this line with a null sn throws.
			if(model!=82&&model!=90&&model!=31&&model!=32&&model!=99&&model!=92&&model!=94&&model!=87&&model!=88 && sn.indexOf("30021")!=0){// devices whose SN starts with 30021 get no remote restart item
				list.add(R.string.remote_restart);	
			}
			if(model==101 || model==106 || model==196 || model==109 || (model>380 && model<390)){
				// For this family, remote shutdown is hidden only when sn starts with "7018".
				if (sn != null && sn.indexOf("7018")!=0) {
					list.add(R.string.remote_shutdown);	
				}
			}
		}
		// These items are appended after the per-model block, so they always come last, in this
		// order. Change password is shown for every model except 107.
		if (model!=107) {
			list.add(R.string.change_password);
		}
		// Models 121 and 85 get no VOX item. For the others, voiceSK 1 and 2 choose between the
		// two VOX variants, and any other value adds neither.
		if (model==121 || model==85) {
			
		}else {
			if (voiceSK == 1) {
				list.add(R.string.VOX);
			}
			if (voiceSK == 2) {
				list.add(R.string.VOX2);
			}
		}

		// Models 95 and 197 get a second speed alarm entry at the end of the list, after the voice
		// items.
		if(model==95 ||model==106 || model==196 || model==197){
			list.add(R.string.Speed_alarm_setting);
		}	
		if (voiceCX == 1) {
			list.add(R.string.long_audio2);
		}
		// addIcon is called after the list is complete and before the adapter is created.
		addIcon();

		listView = (ListView) findViewById(R.id.listView);
		myListAdapter = new MyListAdapter(this);
		listView.setAdapter(myListAdapter);
		// 设置后进黑色背景为透明色
		listView.setCacheColorHint(0);
		listView.setTextFilterEnabled(true);
		listView.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				showAlertDialog(position);
			}
		});

		findViewById(R.id.button_list).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(Setting.this, SettingRecord.class);
				startActivity(intent);
			}
		});
		// Fetches the current settings of the selected device. The result arrives through the
		// WebService listener.
		loadData();
	}

	/**
	 * The DeviceID comes from AppData's selected device, not from the model or sn resolved in
	 * onCreate.
	 */
	private void loadData() {
		WebService webService = new WebService(this, 0,
				(String) this.getResources().getText(R.string.loading),
				"GetDeviceSetInfo");
		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("DeviceID", AppData.GetInstance(this).getSelectedDevice());
		webService.addWebServiceListener(this);
		webService.SyncGet(params);
	}
}
