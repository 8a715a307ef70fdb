package com.fw.gps.aikashenghuogoogle.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fw.gps.aikashenghuogoogle.R;
import com.fw.gps.aikashenghuogoogle.util.AppData;
import com.fw.gps.aikashenghuogoogle.util.ToastUtils;
import com.fw.gps.aikashenghuogoogle.util.WebService;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Activity that loads the selected device's settings and sends commands to it, reporting every
 * web-service result through onWebServiceReceive.
 */
public class Setting extends Activity implements WebService.WebServiceListener {
	private int LED;
	private String WorkMode,SPD,VAM;
	private int D1;
	private String sos1,sos2,centerPhone,TIM,VOX,POW,SPOF,OBD0033,OBD0031,OBD0032,OBD0055,OVERSPEED,OBD0057,OBD0034,OBD0059,OBD0030,OBD0027,OBD0022;
	private int uploadTime=30;
	private String _808DSMS,_808NZMS,_808ZZMS,_808ZDBJ,_808LSBJ,_808CCBJ,_808DGXC,_808SYXC,YGXQMS;
	private int commandId;
	private int getResponseTimes;
	private List<Integer> list;
	private ProgressDialog loadingProgressDialog;
	Timer timer;
	/**
	 * Reloads the settings on the main thread when the command response handling below asks for
	 * it. Any exception is only printed.
	 */
	private Handler loadDateHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			try {
				super.handleMessage(msg);
				
				loadData();
				
			} catch (Exception e) {
				e.printStackTrace();
			}
		};
	};
	
	private Map<Integer, Integer> iconMap;
	
	/**
	 * Converts dp to pixels, rounding to the nearest pixel. For example, 10 dp at density 1.5
	 * gives (int)(15 + 0.5) = 15.
	 */
	public int dip2px(float dipValue) {
        final float scale = getResources().getDisplayMetrics().density;
        return (int) (dipValue * scale + 0.5f);
    }
	 
    /**
     * Converts pixels back to dp, rounded the same way. For example, 15 px at density 1.5 gives
     * 10.
     */
    public int px2dip(float pxValue) {
        final float scale = getResources().getDisplayMetrics().density;
        return (int) (pxValue / scale + 0.5f);
    }
	
	/**
	 * Each list entry is a string resource id. It is shown as the label, and its icon is looked up
	 * in iconMap.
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
			return position;
		}
		@Override
		public long getItemId(int position) {
			return position;
		}
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			RelativeLayout layout;
			// A recycled row is reused as it is. Because the icon is set only when a mapping
			// exists, a reused row with no mapping keeps its old icon.
			if(null==convertView){
				LayoutInflater inflater = LayoutInflater.from(mContext);
				layout = (RelativeLayout)inflater.inflate(R.layout.setting_item2,parent,false);
			}else{
				layout = (RelativeLayout)convertView;
			}
			TextView textView = (TextView)layout.findViewById(R.id.textView_name);
			
			// setText(int) treats the value as a resource id, so list must hold string ids.
			textView.setText(list.get(position));
			ImageView img = (ImageView)layout.findViewById(R.id.imageView_icon);

			if(iconMap.containsKey(list.get(position))){img.setImageResource(iconMap.get(list.get(position)));}
			
			return layout;
		}
	}
	private int SWIT,LSPK,LPER;
	
	// result 0: device parameters loaded, 1: command sent, 2: command response polled
	@Override
	public void onWebServiceReceive(String function, int result, String str) {

		// The parse order matters because several keys write the same field and the last present
		// key wins. centerPhone is set from centerPhone, then 808ZKHM, then S7101. _808DSMS is set
		// from 808DSMS, then YGDSMS. sos1 and sos2 may be overwritten by 808SOS, VOX by 808SKLY,
		// uploadTime by 808SCJG, and SPOF by 808DSKGJ.
		if (result == 0) {
			
			try {
				JSONObject jsonObject = new JSONObject(str);
				// Fields are changed only when state is 0. A key that is absent leaves the earlier
				// value unchanged.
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
					// The numeric fields are parsed only when their string is non-empty, so ""
					// keeps the old value. A non-numeric value still makes parseInt throw
					// NumberFormatException, which is not caught here.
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
					
					if(jsonObject.has("808ZKHM")){
						centerPhone = jsonObject.getString("808ZKHM");
					}
					
					if(jsonObject.has("808DSMS")){
						_808DSMS = jsonObject.getString("808DSMS");
					}
					
					if(jsonObject.has("YGDSMS")){
						_808DSMS = jsonObject.getString("YGDSMS");
					}
					if(jsonObject.has("808NZMS")){
						_808NZMS = jsonObject.getString("808NZMS");
					}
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
					
					// 808SOS is expected to hold two numbers separated by a comma, for example
					// "111,222" gives sos1 "111" and sos2 "222". With no comma, sLog[1] throws
					// ArrayIndexOutOfBoundsException.
					if(jsonObject.has("808SOS")&&0<jsonObject.getString("808SOS").length()){
						 
					    String[] sLog = jsonObject.getString("808SOS").split(",");
					    sos1 = sLog[0];
					    sos2 = sLog[1];
					}
					if(jsonObject.has("808SKLY")){
						VOX = jsonObject.getString("808SKLY");
					}
					
					if(jsonObject.has("808SCJG")&&0<jsonObject.getString("808SCJG").length()){
						uploadTime =Integer.parseInt(jsonObject.getString("808SCJG"));
					}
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
				e.printStackTrace();
			}
		} else if (result == 1) {
			// Codes -1 to -5 are failures reported when sending. Each one shows a toast and starts
			// no polling.
			if (str.equals("-1")) {
				ToastUtils.showShortToast(Setting.this,
						getResources().getString(R.string.device_notexist));
			} else if (str.equals("-2")) {
				ToastUtils.showShortToast(Setting.this,
						getResources().getString(R.string.device_offline));
			} else if (str.equals("-3")) {
				ToastUtils.showShortToast(Setting.this,
						getResources().getString(R.string.command_send_failed));
			} else if (str.equals("-4")) {
				ToastUtils.showShortToast(Setting.this,
						getResources().getString(R.string.command_invalid));
			} else if (str.equals("-5")) {
				ToastUtils.showShortToast(Setting.this,
						getResources().getString(R.string.commandsave));
			} else {
				// A reply other than -1 to -5 is taken as the id of the queued command. The order
				// is: show the dialog, start a 50 second overall timeout, wait 5 seconds, then
				// start polling. Integer.parseInt throws on any non-numeric reply other than those
				// five codes.
				loadingDialogHandler.sendEmptyMessage(0);
				// Only one timeout timer may be live, so an earlier one is cancelled before it is
				// replaced.
				if(null!=timer){
					timer.cancel();
					timer.purge();
				}
				timer = new Timer();
				timer.schedule(new TimerTask() {
					@Override
					public void run() {
						// The timer thread has no Looper of its own, so one is prepared here
						// before a toast is shown from it. Looper.loop() then keeps this timer
						// thread running after the task body ends.
						Looper.prepare();
						// The timeout toast and dismiss are sent only while a loading dialog still
						// exists. A response that arrives first cancels the timer instead.
						if(null!=loadingProgressDialog){
							ToastUtils.showShortToast(Setting.this, getResources().getString(R.string.commandsendtimeout));
							loadingDialogDismissHandler.sendEmptyMessage(0);
						}
						timer = null;
						Looper.loop(); // 进入loop中的循环，查看消息队列
					}
				}, 5000 * 10);
				try {
					// This sleep blocks the thread that delivered the callback for 5 seconds
					// before the first status poll.
					Thread.sleep(5000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				// The counter restarts at 1 for each new command, and the limit below counts polls
				// from here.
				getResponseTimes = 1;
				commandId = Integer.parseInt(str);
				getResponseHandler.sendEmptyMessage(0);
			}
		} else if (result == 2) {

			try {
				JSONObject jsonObject = new JSONObject(str);
				int state = jsonObject.getInt("state");
				if (state == 0) {

					// isResponse 0 means the device has not answered yet. Polling repeats every 5
					// seconds while getResponseTimes is below 3, and the toast and dismiss come
					// once the limit is reached. No line shown raises getResponseTimes, so it must
					// go up in the handler for the limit to be reached.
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
						ToastUtils.showShortToast(Setting.this, getResources().getString(R.string.commandsendsuccess));
						if(null!=timer){
							timer.cancel();
							timer.purge();
						}
						loadingDialogDismissHandler.sendEmptyMessage(0);
						// A confirmed command reloads the settings, so the screen shows the values
						// the device now holds.
						loadDateHandler.sendEmptyMessage(0);
					}

				} else if(state == 2002)  {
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
	 * the reply arrives in onWebServiceReceive with result 1. SN is always sent empty and Model
	 * always 0.
	 */
	private void sendCommand(String cmd,String info){
		WebService webService = new WebService(Setting.this, 1, true,"SendCommandByAPP");
		HashMap<String, Object> map = new HashMap<String, Object>();
		map.put("SN","");
		map.put("DeviceID", AppData.GetInstance(Setting.this).getSelectedDevice());
		map.put("CommandType", cmd);
		map.put("Model", 0);
		map.put("Paramter",info);
		webService.addWebServiceListener(Setting.this);
		webService.SyncGet(map);
	}
	/**
	 * Maps label string ids to icon drawables, and several labels share one icon. A label with no
	 * entry shows no icon of its own.
	 */
	private void addIcon(){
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
