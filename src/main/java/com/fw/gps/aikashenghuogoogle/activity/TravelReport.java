/*
 * Shows one day's driving trips for the selected device as an expandable list, and can open a
 * trip's track. The day is kept in the shared field date as a yyyy/MM/dd string. The previous and
 * next buttons and the calendar result change that field and then call GetOBDHistory, whose reply
 * arrives in onWebServiceReceive, refills travels and refreshes MyAdapter. MyAdapter reads travels
 * and date straight from the activity, so each row's labels use the day selected at the moment it
 * is bound. Tapping a row's header opens or closes its detail panel, and tapping its top area
 * fetches the trip's track and passes it to DeviceHistoryView through AppData.
 */
package com.fw.gps.aikashenghuogoogle.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.fw.gps.aikashenghuogoogle.R;
import com.fw.gps.aikashenghuogoogle.util.AllTool;
import com.fw.gps.aikashenghuogoogle.util.AppData;
import com.fw.gps.aikashenghuogoogle.util.WebService;
import com.fw.map.FMapView;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 
 * @ClassName:  TravelReport   
 * @Description:行程报告
 */
public class TravelReport extends Activity implements View.OnClickListener ,WebService.WebServiceListener {
	
	/**
	 * Call id of the trip request; onWebServiceReceive handles only replies that carry this id.
	 */
	private final int _GetOBDHistory = 0;
	
	/**
	 * Selected day in yyyy/MM/dd form, the pattern getToday and getDate also use; a plain string
	 * compare with getToday() decides the "(today)" label and stops the next button at today.
	 */
	String date;
	/**
	 * HH:mm parser that Differ uses for trip start and end times.
	 */
	SimpleDateFormat sdfHM = new SimpleDateFormat("HH:mm");
	private Activity mContext;
	private Button btn_date;
	/**
	 * Read once in onCreate, so a device chosen elsewhere is not picked up by this screen until
	 * onCreate runs again.
	 */
	private int DeviceID;
	ListView lv;
	MyAdapter myAdapter;
	/**
	 * Rows of the list, shared with MyAdapter, which reads it on every getCount and getView; any
	 * change to it must be followed by notifyDataSetChanged.
	 */
	List<TravelModel> travels = new ArrayList<TravelReport.TravelModel>();
	/**
	 * Holds the same value as _GetOBDHistory (0), but it is matched only in onActivityResult, as
	 * the request code of the date picker.
	 */
	private final int SELECTDATE = _GetOBDHistory;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
        requestWindowFeature(Window.FEATURE_NO_TITLE); 
        setContentView(R.layout.travel_report);
        
        mContext = TravelReport.this;
        DeviceID = AppData.GetInstance(TravelReport.this).getSelectedDevice();
        
        findViewById(R.id.btn_left).setOnClickListener(this);
        findViewById(R.id.btn_right).setOnClickListener(this);
        findViewById(R.id.btn_last).setOnClickListener(this);
        findViewById(R.id.btn_next).setOnClickListener(this);
        btn_date = (Button)findViewById(R.id.btn_date);
        btn_date.setOnClickListener(this);
        
        //默认当天日期
        date = getToday();
        // The localized "(today)" suffix is added only for the current day; onClick and
        // onActivityResult rebuild the same text whenever date comes back to today.
        btn_date.setText(date + "("+getResources().getString(R.string.today)+")");
        
        
        lv = (ListView) findViewById(R.id.lv);
        myAdapter = new MyAdapter(mContext);
		// The adapter is attached while travels is still empty; rows appear when the first reply
		// arrives.
		lv.setAdapter(myAdapter);
		
		GetOBDHistory();
	}
	

	/**
	 * 得到当前日期
	 * @return yyyy/MM/dd
	 */
	public static String getToday() {  
        // Uses the phone's clock and default time zone, so "today" is the device's local day.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd");  
        Date curDate = new Date();
        return sdf.format(curDate);  
    }  
  
	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.btn_left) {
			finish();
		} else if (id == R.id.btn_right) {
		} else if (id == R.id.btn_date) {
			// Opens the date picker; the chosen day comes back to onActivityResult under
			// SELECTDATE.
			startActivityForResult(new Intent(mContext, CalendarView.class), SELECTDATE);
		} else if (id == R.id.btn_last) {
			// The new day is stored before the request is sent, because GetOBDHistory reads date.
			date = getDate(date, -1);
			GetOBDHistory();
			if(!date.equals(getToday())){
				btn_date.setText(date);
			}else{
				btn_date.setText(getToday() + "("+getResources().getString(R.string.today)+")");
			}
		} else if (id == R.id.btn_next) {
			// Stops at today so this button never moves to a later day; the test is plain string
			// equality with today's yyyy/MM/dd text.
			if(date.equals(getToday())){
				return;
			}
			date = getDate(date, +1);
			GetOBDHistory();
			if(!date.equals(getToday())){
				btn_date.setText(date);
			}else{
				btn_date.setText(getToday() + "("+getResources().getString(R.string.today)+")");
			}
		}
	}
	
	/**
	 * 日期计算
	 */
	private String getDate(String date, int day) {
        try {
            SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy/MM/dd");
            Calendar calendar = Calendar.getInstance();
            // Calendar.add carries over month and year ends, so -1 on the first of a month gives
            // the last day of the month before. If the text does not parse, the exception is only
            // logged and the input comes back unchanged, so the caller reloads the same day.
            calendar.setTime(dateFormat.parse(date));
            calendar.add(Calendar.DAY_OF_YEAR, day);
            date = dateFormat.format(calendar.getTime());
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return date;
    }
	
	private void GetOBDHistory() {
		// Id 0 sends the reply to the trip branch of onWebServiceReceive, with this activity as
		// the listener.
		WebService webservice = new WebService(mContext, _GetOBDHistory,
				false, "GetOBDHistory");
		HashMap<String, Object> properities = new HashMap<String, Object>();
		properities.put("DeviceID", DeviceID);
		// StartDates carries the whole yyyy/MM/dd day; the reply's "arr" holds the trips that are
		// listed for it.
		properities.put("StartDates", date);
		webservice.addWebServiceListener(this);
		webservice.SyncGet(properities);
	}
	
	@Override
	public void onWebServiceReceive(String method, int webserviceId, String result) {
		try {
			JSONObject jsonObject = new JSONObject(result);
			// Only trip replies are handled here; the track request made in getView has its own
			// anonymous listener.
			if (webserviceId == _GetOBDHistory) {
				if (jsonObject.has("Code") ) {
					if (jsonObject.getInt("Code") == 1) {
						// Each "arr" element must have id, startTime, endTime, startAddress,
						// endAddress and obdData; a missing key throws JSONException and ends the
						// loop.
						JSONArray resultArray = jsonObject.getJSONArray("arr");
						// The list is cleared before parsing. If a JSONException is thrown partway
						// through the loop, the trips parsed so far stay in the list, and the
						// catch below notifies the adapter of them.
						travels.clear();
						TravelModel travelModel;
						for (int i=0; i<resultArray.length(); i++) {
							JSONObject jo = resultArray.getJSONObject(i);
							travelModel = new TravelModel();
							travelModel.id = jo.getInt("id");
							travelModel.startTime = jo.getString("startTime");
							travelModel.endTime = jo.getString("endTime");
							travelModel.startAddress = jo.getString("startAddress");
							travelModel.endAddress = jo.getString("endAddress");
							travelModel.obdData = jo.getString("obdData");
							// obdData is a dash-separated record, and getView reads indices 0 to 8
							// of it, so each record must give at least nine fields. String.split
							// drops trailing empty fields, and those dropped fields count against
							// the nine.
							travelModel.datas = travelModel.obdData.split("-");
							travels.add(travelModel);
						}
						myAdapter.notifyDataSetChanged();
						// Scrolls back to the first trip, so a newly loaded day starts at its top.
						lv.setSelection(0);
					} else {
						// A Code other than 1 is treated as no trips: the rows of the previous day
						// are removed and a toast says there are no results.
						travels.clear();
						myAdapter.notifyDataSetChanged();
						Toast.makeText(TravelReport.this, R.string.no_results, Toast.LENGTH_LONG).show();
					}
				}else{
					// A reply with no Code at all is handled the same way.
					travels.clear();
					myAdapter.notifyDataSetChanged();
					Toast.makeText(TravelReport.this, R.string.no_results, Toast.LENGTH_LONG).show();
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
			myAdapter.notifyDataSetChanged();
		}
	}
	
	/**
	 * Binds one TravelModel per row into a recycled layout; item ids are just the positions.
	 */
	private class MyAdapter extends BaseAdapter{

		private Context mContext;
		
		public MyAdapter(Context mContext){
			this.mContext = mContext;
		}
		
		@Override
		public int getCount() {
			return travels.size();
		}

		@Override
		public TravelModel getItem(int position) {
			return travels.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			View view;
			final ViewHolder mViewHolder;
			// Lookups run only when a row is first inflated; a recycled view brings its holder
			// back through the tag. Every text and listener below must be set again, because the
			// view may have shown another trip before.
			if(convertView==null){
				mViewHolder = new ViewHolder();
				view = LayoutInflater.from(mContext).inflate(R.layout.travel_group_item, parent, false);
				mViewHolder.iv_move = (ImageView) view.findViewById(R.id.iv_move);
				mViewHolder.tv_time = (TextView) view.findViewById(R.id.tv_time);
				mViewHolder.tv_content = (TextView) view.findViewById(R.id.tv_content);
				mViewHolder.tv_s = (TextView) view.findViewById(R.id.tv_s);
				mViewHolder.tv_e = (TextView) view.findViewById(R.id.tv_e);
				mViewHolder.tv_number_acceleration = (TextView) view.findViewById(R.id.tv_number_acceleration);
				mViewHolder.tv_number_slow_down = (TextView) view.findViewById(R.id.tv_number_slow_down);
				mViewHolder.tv_number_turn = (TextView) view.findViewById(R.id.tv_number_turn);
				mViewHolder.tv_driven_distance = (TextView) view.findViewById(R.id.tv_driven_distance);
				mViewHolder.tv_fuel_consumption = (TextView) view.findViewById(R.id.tv_fuel_consumption);
				mViewHolder.tv_average_speed = (TextView) view.findViewById(R.id.tv_average_speed);
				mViewHolder.tv_maximum_speed = (TextView) view.findViewById(R.id.tv_maximum_speed);
				mViewHolder.tv_number_speeding = (TextView) view.findViewById(R.id.tv_number_speeding);
				mViewHolder.tv_number_Idle_speed = (TextView) view.findViewById(R.id.tv_number_Idle_speed);
				mViewHolder.ll_group = (LinearLayout) view.findViewById(R.id.ll_group);
				mViewHolder.ll_child = (LinearLayout) view.findViewById(R.id.ll_child);
				mViewHolder.rl_top = (RelativeLayout) view.findViewById(R.id.rl_top);
				view.setTag(mViewHolder);
			}else{
				view = convertView;
				mViewHolder = (ViewHolder) view.getTag();
			}
			// The row shows the selected date in front of the trip's start time; the trip itself
			// carries no date.
			mViewHolder.tv_time.setText(date + " " + getItem(position).startTime);
			
			// Unit 0 shows kilometres: datas[3] is divided by 10, e.g. "123" becomes "12.3KM". The
			// other branch passes the same kilometres to kmToMile.
			if(AppData.GetInstance(TravelReport.this).getVelocityUnit() == 0){
				// Differ(end, start) gives end minus start in milliseconds; a trip that ends after
				// midnight counts the day it crosses.
				mViewHolder.tv_content.setText(getString(R.string.driving)+":"+getTimeShortLag((int)(Differ(getItem(position).endTime, getItem(position).startTime)/1000))+" "+String.format("%.1f", Double.valueOf(getItem(position).datas[3])/10)+"KM");
			}else{
				mViewHolder.tv_content.setText(getString(R.string.driving)+":"+getTimeShortLag((int)(Differ(getItem(position).endTime, getItem(position).startTime)/1000))+" "+AllTool.kmToMile(Double.parseDouble(getItem(position).datas[3])/10)+"MILE");
			}
			
			mViewHolder.tv_s.setText(date + " " +  getItem(position).startTime + "\n" + getItem(position).startAddress);
			mViewHolder.tv_e.setText(date + " " +  getItem(position).endTime + "\n" + getItem(position).endAddress);
			mViewHolder.tv_number_acceleration.setText(getItem(position).datas[0]);
			mViewHolder.tv_number_slow_down.setText(getItem(position).datas[1]);
			mViewHolder.tv_number_turn.setText(getItem(position).datas[2]);
			// Shows the kilometre figure to one decimal whichever unit is set; String.format uses
			// the default locale, so the separator may be a comma.
			mViewHolder.tv_driven_distance.setText(String.format("%.1f", Double.valueOf(getItem(position).datas[3])/10));
			// Fuel is shown only when the field is non-empty, else the text is cleared. It goes
			// through Integer.valueOf, so a non-integer value throws NumberFormatException.
			if(!TextUtils.isEmpty(getItem(position).datas[4])){
				// Passing the value through Integer drops leading zeros, e.g. "007" is shown as
				// "7".
				String text = String.valueOf(Integer.valueOf(getItem(position).datas[4]));
				mViewHolder.tv_fuel_consumption.setText(text);
			}else{
				mViewHolder.tv_fuel_consumption.setText("");
			}
			mViewHolder.tv_average_speed.setText(getItem(position).datas[5]);
			mViewHolder.tv_maximum_speed.setText(getItem(position).datas[6]);
			mViewHolder.tv_number_speeding.setText(getItem(position).datas[7]);
			mViewHolder.tv_number_Idle_speed.setText(getItem(position).datas[8]);
			
			// The open state is kept in the model, not in the view, so a recycled view shows each
			// trip's own state; a reload builds new models, and all of them start closed.
			if(getItem(position).isOpen){
				mViewHolder.ll_child.setVisibility(View.VISIBLE);
				mViewHolder.iv_move.setImageResource(R.drawable.more_down);
			}else{
				mViewHolder.ll_child.setVisibility(View.GONE);
				mViewHolder.iv_move.setImageResource(R.drawable.more_right);
			}
			
			// Changes the panel in place without notifyDataSetChanged, then flips the flag so the
			// next bind matches. The listener captures position, so it is set again on every bind.
			mViewHolder.ll_group.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					if(getItem(position).isOpen){
						mViewHolder.ll_child.setVisibility(View.GONE);
						mViewHolder.iv_move.setImageResource(R.drawable.more_right);
					}else{
						mViewHolder.ll_child.setVisibility(View.VISIBLE);
						mViewHolder.iv_move.setImageResource(R.drawable.more_down);
					}
					getItem(position).isOpen = !getItem(position).isOpen;
				}
			});
			
			// Requests the recorded track for this trip's time window, with its own listener for
			// the reply.
			mViewHolder.rl_top.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					WebService webService = new WebService(TravelReport.this, 0, true, "GetDevicesHistory");

					HashMap<String, Object> properities = new HashMap<String, Object>();
					properities.put("DeviceID", AppData.GetInstance(TravelReport.this).getSelectedDevice());
					// Whole minutes are widened to seconds: startTime 09:15 and endTime 10:30 give
					// "<date> 09:15:00" to "<date> 10:30:59", so the last minute is included.
					properities.put("StartTime", date + " "+ getItem(position).startTime+":00");
					properities.put("EndTime", date + " "+ getItem(position).endTime+":59");
					properities.put("TimeZones", AppData.GetInstance(TravelReport.this).getTimeZone());
					properities.put("ShowLBS", "1");
					properities.put("MapType", FMapView.getYWCoorType());
					properities.put("SelectCount", 10000);
					
					webService.addWebServiceListener(new WebService.WebServiceListener() {

						@Override
						public void onWebServiceReceive(String method, int webserviceId, String result) {
							try {
								JSONObject root = new JSONObject(result);
								int size = 0;
								// Any state other than 0 leaves size at 0, so a failed reply and
								// an empty devices array both show no_result.
								if (root.getInt("state") == 0) {
									JSONArray devices = root.getJSONArray("devices");
									size = devices.length();
								}

								if (size == 0) {
									Toast.makeText(TravelReport.this, R.string.no_result, Toast.LENGTH_LONG).show();
								} else {
									Intent intent = new Intent();
									intent.setClass(TravelReport.this, DeviceHistoryView.class);
									// The raw reply is handed over in AppData.Histroy, not in the
									// intent, and is set before the activity starts.
									AppData.GetInstance(TravelReport.this).Histroy = result;
									startActivity(intent);
								}
							} catch (JSONException e) {
								// A reply that is not JSON, or that lacks state or devices, ends
								// here and nothing is shown.
								e.printStackTrace();
							}
						}
					}); 
					webService.SyncGet(properities);
				}
			});
			return view;
		}
		
	}
	
	/**
	 * Caches the views of one row; it is stored as that row's tag.
	 */
	class ViewHolder{
		ImageView iv_move;
		TextView tv_time;
		TextView tv_content;
		TextView tv_s;
		TextView tv_e;
		TextView tv_number_acceleration;
		TextView tv_number_slow_down;
		TextView tv_number_turn;
		TextView tv_driven_distance;
		TextView tv_fuel_consumption;
		TextView tv_average_speed;
		TextView tv_maximum_speed;
		TextView tv_number_speeding;
		TextView tv_number_Idle_speed;
		LinearLayout ll_group;
		LinearLayout ll_child;
		RelativeLayout rl_top;
	}
	
	@Override
	protected void onResume() {
		super.onResume();
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back closes the screen on key down and consumes the event, the same as btn_left.
		if(keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN){
			finish();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {  
		if(requestCode == SELECTDATE){
			if(resultCode == RESULT_OK){
				// The picker must return the same yyyy/MM/dd text as getToday, or the today check
				// fails and getDate returns the day unchanged. A cancelled pick leaves the date
				// and the list as they were.
				date = data.getStringExtra("Date");
				GetOBDHistory();
				if(!date.equals(getToday())){
					btn_date.setText(date);
				}else{
					btn_date.setText(getToday() + "("+getResources().getString(R.string.today)+")");
				}
			}
		}
	}
	
	/**
	 * One trip from the reply; datas is obdData split on "-", and isOpen is UI state only.
	 */
	public class TravelModel{
		
		public int id;
		public String startTime;
		public String endTime;
		public String startAddress;
		public String endAddress;
		public String obdData;
		public String[] datas;
		boolean isOpen = false;
	}
	
	 /**
	  * Parses both strings as HH:mm and returns sdate minus edate in milliseconds, e.g.
	  * ("10:30","09:15") gives 4500000, and ("00:30","23:45") gives 2700000 across midnight. If
	  * either string fails to parse, it returns 0.
	  */
	 public long Differ(String sdate,String edate){
	    	 
         long diff = 0;
	        //获得两个时间的毫秒时间差异
         try {
        	Date start = sdfHM.parse(sdate);
 	        Date end = sdfHM.parse(edate);
	        diff = start.getTime() - end.getTime();
	        if (diff < 0) {
	        	diff += 24 * 60 * 60 * 1000;
	        }
		} catch (ParseException e) {
			e.printStackTrace();
		}
	       return diff;
	 }
	 
	 /**
	  * Under a minute the result is seconds, e.g. 45 gives "45" plus the second text; otherwise
	  * leftover seconds are dropped. For 5400: m=90, h=1, day=0, so m=30 and the result is 1 hour
	  * 30 minutes. For 90000: m=1500, h=25, day=1, h=1, m=0.
	  */
	 public String getTimeShortLag(int s) {
	        if (s < 60) {
	            return String.valueOf(s) + getString(R.string.second);
	        }
	        StringBuilder str = new StringBuilder();
	        int m = s / 60;
	        int h = m / 60;
	        int day = h / 24;
	        h = h - day * 24;
	        m = m - day * 24 * 60 - h * 60;
	        if (day > 0) {
	        	str.append(day);
	        	str.append(getString(R.string.day));
	        	str.append(h);
	        	str.append(getString(R.string.hour));
	        	str.append(m);
	        	str.append(getString(R.string.minute));
	        }else if(h > 0){
	        	str.append(h);
	        	str.append(getString(R.string.hour));
	        	str.append(m);
	        	str.append(getString(R.string.minute));
	        }else{
	        	str.append(m);
	        	str.append(getString(R.string.minute));
	        }
	        return str.toString();
	    }
	 
	 /**
	  * Same breakdown as getTimeShortLag but with no seconds case, so 45 gives "0" followed by the
	  * minute text.
	  */
	 public String SecondToStr(int second) {
 	        StringBuilder str = new StringBuilder();
 	        int m = second / 60;
 	        int h = m / 60;
 	        int day = h / 24;
 	        h = h - day * 24;
 	        m = m - day * 24 * 60 - h * 60;
 	        if (day > 0) {
 	        	str.append(day);
 	        	str.append(getString(R.string.day));
 	        	str.append(h);
 	        	str.append(getString(R.string.hour));
 	        	str.append(m);
 	        	str.append(getString(R.string.minute));
 	        }else if(h > 0){
 	        	str.append(h);
 	        	str.append(getString(R.string.hour));
 	        	str.append(m);
 	        	str.append(getString(R.string.minute));
 	        }else{
 	        	str.append(m);
 	        	str.append(getString(R.string.minute));
 	        }
 	        return str.toString();
 	    }
	 
}
