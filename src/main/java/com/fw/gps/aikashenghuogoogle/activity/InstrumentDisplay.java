/*
 * Shows a vehicle dashboard built from one web-service call that returns OBD readings for the
 * device selected in AppData. onCreate binds the views, styles four CircleBar gauges and starts
 * GetOBDIndex. onWebServiceReceive parses the JSON reply into the string fields, turns the speed
 * into a needle angle and feeds each gauge, or zeroes everything when the reply carries a "state"
 * key. While the activity is resumed, a background thread posts a message to mhandler each second;
 * the handler counts cutdown down, fetches again when it reaches zero and shows the seconds left.
 * The acc flag from the last reply decides whether vehicle detection may open.
 */
package com.fw.gps.aikashenghuogoogle.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.fw.gps.aikashenghuogoogle.R;
import com.fw.gps.aikashenghuogoogle.util.AllTool;
import com.fw.gps.aikashenghuogoogle.util.AppData;
import com.fw.gps.aikashenghuogoogle.util.CircleBar;
import com.fw.gps.aikashenghuogoogle.util.DashboardView;
import com.fw.gps.aikashenghuogoogle.util.WebService;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class InstrumentDisplay  extends Activity implements View.OnClickListener,WebService.WebServiceListener{

    /**
     * True only when the last parsed reply had acc equal to "1"; it starts false, so vehicle
     * detection is refused until a reply says otherwise.
     */
    private boolean acc;
    CircleBar cBar_battery_voltage,cBar_engine_load,cBar_coolant_temperature,cBar_instant_fuel;
    DashboardView dv;
    ImageView iv_dot;
    TextView tv_engine_speed,tv_carSpeed;
    /**倒计时时间(秒)*/
    private int cutdowntime=15;
    /**剩余秒*/
    private int cutdown=15;
    /**
     * Ticker thread, created anew in each onResume and interrupted in onPause; null before the
     * first resume.
     */
    private Thread getThread=null;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.instrument_display);
		findViewById(R.id.button_back).setOnClickListener(this);
		findViewById(R.id.btn_right).setOnClickListener(this);
		findViewById(R.id.btn_vehicle_detection).setOnClickListener(this);
		findViewById(R.id.btn_data_flow).setOnClickListener(this);
		iv_dot=findViewById(R.id.iv_dot);
		tv_engine_speed=findViewById(R.id.tv_engine_speed);
		tv_carSpeed=findViewById(R.id.tv_carSpeed);
		cBar_battery_voltage=findViewById(R.id.cBar_battery_voltage);
		cBar_engine_load=findViewById(R.id.cBar_engine_load);
		cBar_coolant_temperature=findViewById(R.id.cBar_coolant_temperature);
		cBar_instant_fuel=findViewById(R.id.cBar_instant_fuel);
		textView_timeout=findViewById(R.id.textView_timeout);
		tv_unit=findViewById(R.id.tv_unit);
		// Unit 0 means kilometres; any other value shows the mile label, which matches the
		// conversion applied to the speed in onWebServiceReceive.
		if (AppData.GetInstance(this).getVelocityUnit()==0){
			tv_unit.setText(getResources().getString(R.string.KM));
		}else{
			tv_unit.setText(getResources().getString(R.string.MILE));
		}

		cBar_battery_voltage.setColor(232,133,58);
		cBar_battery_voltage.setUnitA("V");
		cBar_engine_load.setColor(182,253,239);
		cBar_engine_load.setUnitA("%");
		cBar_coolant_temperature.setColor(120,163,225);
		cBar_coolant_temperature.setUnitA("℃");

		cBar_instant_fuel.setColor(250,102,102);
		cBar_instant_fuel.setUnitB("ML/H");

		// First fetch; onResume then sets cutdown to 1, so the handler's first tick fetches once
		// more right away.
		GetOBDIndex();
	}
	/**
	 * Request id given to WebService and matched in onWebServiceReceive to route the reply.
	 */
	final int _GetOBDIndex=1;
	@Override
	public void onClick(View v) {
		switch (v.getId())
		{
			case R.id.button_back:
				this.finish();
				break;
			case R.id.btn_right:// 显示行车报告
				startActivity(new Intent(this, TravelReport.class));
				break;
			case R.id.btn_vehicle_detection:// 车辆检测
				// Before any reply arrives acc is false, so the toast is shown.
				if (acc){
					startActivity(new Intent(this, OBD.class));
				}else {
					Toast.makeText(this,R.string.obd_carTest_note,Toast.LENGTH_LONG).show();
				}
				break;
			case R.id.btn_data_flow:// 数据流
				startActivity(new Intent(this, DataFlow.class));
				break;
			default:
				break;
		}
	}
	void GetOBDIndex() {
		// Each call builds a new WebService for the GetOBDIndex method with this activity as
		// listener; the reply comes back through onWebServiceReceive under flag _GetOBDIndex.
		WebService ws = new WebService(this, _GetOBDIndex, false, false, "GetOBDIndex");
		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("DeviceID", AppData.GetInstance(this).getSelectedDevice());
		ws.addWebServiceListener(this);
		ws.SyncGet(params);
	}

	@Override
	public void onWebServiceReceive(String method, int flagId, String result) {
		switch (flagId)
		{
			case _GetOBDIndex:
				try {
					// On a network error nothing changes, so the gauges keep their previous
					// values.
					if (result.equals(WebService.INTERNET_ERROR)) {
						break;
					}

					JSONObject jo=new JSONObject(result);
					// A reply without a "state" key is treated as data, and one with it takes the
					// no-result branch. A missing data key throws JSONException, which is caught
					// at the end before any view has changed.
					if (!jo.has("state")){
						fdjzs=jo.getString("fdjzs");
						cs=jo.getString("cs");
						dpdy=jo.getString("dpdy");
						fdjfh=jo.getString("fdjfh");
						lqywd=jo.getString("lqywd");
						sjyh=jo.getString("sjyh");
						acc=jo.getString("acc").equals("1");
						String speedText=cs;
						if (AppData.GetInstance(this).getVelocityUnit()==0){
							speedText=cs;
						}else{
							// In mile mode both the needle and the speed text use the converted
							// value. Both fall back to the raw value when cs does not parse.
							try{
								speedText=AllTool.kmToMile(Double.parseDouble(cs));
							}catch(NumberFormatException nfe){
								speedText=cs;
							}
							Log.e("aaa","转圈"+speedText);
						}
						// Needle angle in degrees: speeds 0 to 200 map to -122..0, speeds 200 to
						// 400 map to 0..122, and values outside that range clamp to ±122. For
						// example, 100 gives -(100*0.61) = -61 and 300 gives 0.61*100 = 61.
						// Exactly 200 matches no branch and keeps 0, which is the same angle the
						// formula would give.
						float rotation=0;
						if (!TextUtils.isEmpty(speedText)){
							// Non-numeric speed text throws NumberFormatException here; the outer
							// catch then skips the text and gauge updates below.
							float speed=Float.valueOf(speedText);
							//max 122
							if (speed<200&&speed>=0){
								rotation=(float) (-((200-speed)*0.61));
							}else if(speed>200&&speed<=400){
								rotation=(float) (0.61*(speed-200));
							}else if(speed<0){
								rotation=-122;
							}else if(speed>400){
								rotation=122;
							}
							iv_dot.animate().rotation(rotation);
						}
						tv_engine_speed.setText(fdjzs);
						if (AppData.GetInstance(this).getVelocityUnit()==0){
							tv_carSpeed.setText(cs);
						}else{
							try{
								tv_carSpeed.setText(AllTool.kmToMile(Double.parseDouble(cs)));
							}catch(NumberFormatException nfe){
								tv_carSpeed.setText(cs);
							}

						}

						// Each gauge's maximum is its value plus a margin (100, or 10 for fuel),
						// so the value always sits below the maximum. For example, a voltage of
						// 12.5 gives a maximum of 112.5.
						cBar_battery_voltage.setMaxNum(Float.valueOf(dpdy)+100);
						cBar_battery_voltage.update(Float.valueOf(dpdy),1500);
						cBar_engine_load.setMaxNum(Float.valueOf(fdjfh)+100);
						cBar_engine_load.update(Float.valueOf(fdjfh),1500);
						cBar_coolant_temperature.setMaxNum(Float.valueOf(lqywd)+100);
						cBar_coolant_temperature.update(Float.valueOf(lqywd),1500);
						cBar_instant_fuel.setMaxNum(Float.valueOf(sjyh)+10);
						cBar_instant_fuel.update(Float.valueOf(sjyh),1500);
					}else{
						// No-result case: the needle goes to -122, the speed-zero angle, and each
						// gauge resets to zero with a fixed maximum.
						Toast.makeText(this,R.string.no_results,Toast.LENGTH_LONG).show();
						iv_dot.animate().rotation(-122);
						tv_engine_speed.setText("0");
						tv_carSpeed.setText("0");
						cBar_battery_voltage.setMaxNum(100);
						cBar_battery_voltage.update(0,1500);
						cBar_engine_load.setMaxNum(100);
						cBar_engine_load.update(0,1500);
						cBar_coolant_temperature.setMaxNum(100);
						cBar_coolant_temperature.update(0,1500);
						cBar_instant_fuel.setMaxNum(5);
						cBar_instant_fuel.update(0,1500);
					}


				} catch (JSONException | NumberFormatException e) {
					e.printStackTrace();
				}
				break;
		}

	}

	/**发送机转速*/
	String fdjzs;
	/**车速*/
	String cs;
	/**电瓶电压*/
	String dpdy;
	/**发动机负荷*/
	String fdjfh;
	/**	冷却液温度*/
	String lqywd;
	/**实际油耗*/
	String sjyh;
	private TextView textView_timeout,tv_unit;
	/**
	 * Created with the activity on the main thread, so the countdown and the fetch run there even
	 * though the ticker thread sends the messages. Each message stands for one second: cutdown
	 * drops by one, at zero a fetch starts and the count restarts at cutdowntime, then #n in the
	 * label shows the seconds left.
	 */
	private Handler mhandler = new Handler() {
		@Override
		public void handleMessage(android.os.Message msg) {
			try{
				super.handleMessage(msg);
				cutdown--;
				if (cutdown<=0)
				{
					GetOBDIndex();
					cutdown=cutdowntime;
				}
				String str;
				str=getResources().getString(R.string.refresh_timeout);
				textView_timeout.setText(str.replace("#n",String.valueOf(cutdown)));
			}catch (Exception e){
				e.printStackTrace();
			}

		}
	};
	@Override
	protected void onResume()
	{
		super.onResume();
		// Setting 1 makes the message sent just below reach zero, so each resume refreshes at once
		// and then every cutdowntime seconds.
		cutdown=1;
		mhandler.sendEmptyMessage(0);
		// Sends one tick per second until interrupted; the interrupt from onPause makes sleep
		// throw InterruptedException, which ends the loop.
		getThread = new Thread(new Runnable(){
			public void run()
			{
				try
				{
					while (true)
					{
						mhandler.sendEmptyMessage(0);
						Thread.sleep(1000);//线程暂停1秒，单位毫秒
					}
				}
				catch (InterruptedException e)
				{
					e.printStackTrace();
				}
			}
		});
		getThread.start();
	}
	@Override
	protected void onPause()
	{
		super.onPause();
		if(getThread!=null){
			// Stops the ticker so no countdown or fetch runs while paused; the next resume starts
			// a fresh thread.
			getThread.interrupt();
		}
	}
	@Override
	protected void onDestroy()
	{
		super.onDestroy();
	}
	/**故障码PID实体*/
	class Fault{
		public String pid,guzhang;
	}
	private void GetData(){

	}
}
