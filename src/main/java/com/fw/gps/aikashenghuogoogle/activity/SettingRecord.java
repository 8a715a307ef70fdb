/*
 * Shows the command history of the selected device as a paged list and lets the user delete all of
 * it. GetData asks the GetCommandList service for one page of 30 rows. onWebServiceReceive appends
 * the returned rows to the shared list that MyListAdapter renders, and scrolling to the last row
 * loads the next page while pageIndex is below pageCount. A long press offers deleting all
 * commands: the refresh button is swapped for confirm and cancel buttons, and once confirmed
 * DelDeviceAllCommand is called and the list is reloaded from page one. onWebServiceReceive also
 * runs a send-and-poll flow keyed by tid, where a numeric command id starts a progress dialog, a
 * 50-second timeout timer and GetResponse polls, with Handler fields carrying the UI steps.
 */
package com.fw.gps.aikashenghuogoogle.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemLongClickListener;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.fw.gps.aikashenghuogoogle.R;
import com.fw.gps.aikashenghuogoogle.util.AppData;
import com.fw.gps.aikashenghuogoogle.util.WebService;
import com.fw.gps.aikashenghuogoogle.util.WebService.WebServiceListener;

import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Registered as the listener for the GetCommandList and GetResponse requests, so both replies
 * arrive in onWebServiceReceive and are told apart by tid.
 */
public class SettingRecord  extends Activity implements WebServiceListener{
    /**
     * 1-based number of the page last requested; reset to 1 before every full reload.
     */
    private int pageIndex = 1;
    /**
     * Total pages, rounded up from resSize in the last GetCommandList reply; it stays 0 until the
     * first successful reply, and while it is 0 scrolling loads nothing.
     */
    private int pageCount;
    Button button_refresh;
	private int selectItem = -1;
	/**
	 * True from the start of a page request until any reply reaches onWebServiceReceive; the
	 * scroll listener checks it so a second page is not requested while one is pending.
	 */
	private boolean load = false;
	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.setting_record);
		list= new LinkedList<JSONObject>();
		
		listView=(ListView)findViewById(R.id.listView);
		myListAdapter=new MyListAdapter(this);
		listView.setAdapter(myListAdapter);
		listView.setCacheColorHint(Color.TRANSPARENT);
		listView.setTextFilterEnabled(true);
		listView.setOnScrollListener(new OnScrollListener() {
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				// firstVisibleItem+visibleItemCount equals the adapter count exactly when the last
				// row is on screen, e.g. rows 20 to 29 visible out of 30 gives 20+10=30.
				lastVisibleIndex=firstVisibleItem+visibleItemCount;
			}

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// Only checked when scrolling stops, so each stop at the bottom asks for at most
				// one page; with pageCount 3 and pageIndex 1, reaching the bottom requests page 2,
				// whose rows are appended.
				if(scrollState==SCROLL_STATE_IDLE&&lastVisibleIndex==myListAdapter.getCount())
				{
					if(pageIndex<pageCount&&!load)
					{
						pageIndex++;
						GetData();
					}
				}
			}
		});
		button_refresh = (Button)findViewById(R.id.button_refresh);
		btn_confirm1 = (Button) findViewById(R.id.btn_confirm1);
		btn_cancel = (Button) findViewById(R.id.btn_cancel);
		
		listView.setOnItemLongClickListener(new OnItemLongClickListener(){
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view,
					int position, long id) {
				selectItem = position-1;
				AlertDialog.Builder builder = new AlertDialog.Builder(SettingRecord.this);
				builder.setTitle(R.string.Options);
				String[] optionArr = new String[]{SettingRecord.this.getResources().getString(R.string.del_allCommand),SettingRecord.this.getResources().getString(R.string.cancel)};
				builder.setItems(optionArr, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						// Index 0 is the delete-all entry; choosing it only swaps the buttons, and
						// nothing is deleted until btn_confirm1 is pressed and the dialog
						// confirmed.
						if(which==0){
							btn_confirm1.setText(R.string.del_allCommand);
							btn_confirm1.setVisibility(View.VISIBLE);
							button_refresh.setVisibility(View.GONE);
							btn_cancel.setVisibility(View.VISIBLE);
						}
					}
				});
				builder.show();
				// Returning false reports the long press as not consumed.
				return false;
			}
		});
		
		btn_confirm1.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				AlertDialog.Builder builder = new AlertDialog.Builder(SettingRecord.this, AlertDialog.THEME_HOLO_LIGHT);
				builder.setTitle(R.string.del_allCommand).setMessage(getString(R.string.sure_del_allCommand)).setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener(){
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				}).setPositiveButton(getString(R.string.confirm), new DialogInterface.OnClickListener(){
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Uses tid 1 with its own listener below, so this reply is handled here
						// rather than in onWebServiceReceive and does not touch the load flag.
						WebService service = new WebService(SettingRecord.this, 1, true, "DelDeviceAllCommand");
						HashMap<String, Object> params = new HashMap<String, Object>();
						params.put("DeviceID", AppData.GetInstance(SettingRecord.this).getSelectedDevice());
						service.addWebServiceListener(new WebServiceListener() {
							@Override
							public void onWebServiceReceive(String method, int tid, String result) 
							{
								// The service answers the string "1" on success; any other reply
								// leaves the confirm and cancel buttons showing, so the user can
								// try again.
								if(result.equals("1"))
								{
									button_refresh.setVisibility(View.VISIBLE);
									btn_confirm1.setVisibility(View.GONE);
									btn_cancel.setVisibility(View.GONE);
									Toast.makeText(SettingRecord.this, R.string.delCommand_suc, 3000).show();
									// The list is cleared and reloaded from the first page.
									list.clear();
									pageIndex = 1;
									GetData();
								}
								else 
								{
									Toast.makeText(SettingRecord.this, R.string.delCommand_failed, 3000).show();
								}
							}
						});
						service.SyncGet(params);
					}
				});
				builder.create();
		        builder.show();
			}
		});
		
		btn_cancel.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Setting the adapter again makes every row rebind, and with del false getView
				// hides each delete checkbox.
				del = false;
				listView.setAdapter(myListAdapter);
				button_refresh.setVisibility(View.VISIBLE);
				btn_confirm1.setVisibility(View.GONE);
				btn_cancel.setVisibility(View.GONE);
			}
		});
		
		button_refresh.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Clearing first is needed because replies append to list instead of replacing it.
				list.clear();
				pageIndex = 1;
				GetData();
			}
		});
		findViewById(R.id.button_back).setOnClickListener(new OnClickListener() 
		{
			@Override
			public void onClick(View v) 
			{
				finish();
			}
		});
		findViewById(R.id.button_send).setOnClickListener(new OnClickListener() 
		{
			@Override
			public void onClick(View v) 
			{
				Intent settintIntent = new Intent();
				settintIntent.setClass(SettingRecord.this, Setting.class);
				startActivity(settintIntent);
			}
		});
		// Loads page 1 once the views and listeners are set up.
		GetData();
	}

	private void GetData()
	{
		// Cleared again at the top of onWebServiceReceive.
		load = true;
		WebService service = new WebService(SettingRecord.this, 0, true, "GetCommandList");
		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("SN", "");
		params.put("DeviceID", AppData.GetInstance(SettingRecord.this).getSelectedDevice());
		params.put("PageNo", pageIndex);
		// Page size 30; onWebServiceReceive uses the same 30 to turn resSize into pageCount, so
		// the two values must change together.
		params.put("PageCount", 30);
		params.put("TimeZones", AppData.GetInstance(SettingRecord.this).getTimeZone());
		params.put("Language", getResources().getConfiguration().locale.getLanguage());
		service.addWebServiceListener(this);
		service.SyncGet(params);
	}
	
	@Override
	public void onWebServiceReceive(String method, int tid, String result) 
	{
		// Reset for every tid, including poll replies.
		load = false;
		if(tid==0)
		{
			try 
			{
				// A malformed reply or a missing key throws JSONException, which is only printed;
				// the list stays as it was.
				JSONObject content = new JSONObject(result);
				int state = content.getInt("state");
				if(state==0)
				{
					JSONArray commandArr = content.getJSONArray("commandArr");
					
					int resSize = content.getInt("resSize");
					// Ceiling division: resSize 61 gives (61+29)/30 = 3 pages, resSize 60 gives 2,
					// and resSize 0 gives 0.
					this.pageCount = (resSize+30-1)/30;
					
					int size = commandArr.length();
					for (int i = 0; i < size; i++) 
					{
						// Rows are appended, so page 2 follows page 1 in the list.
						list.add(commandArr.getJSONObject(i));
					}
					myListAdapter.notifyDataSetChanged();
				}
				else if(state==2002)
				{
					Toast.makeText(this, R.string.no_result, 3000).show();
				}
				else 
				{
					Toast.makeText(this, R.string.getdataerror, 3000).show();
				}
			} 
			catch (JSONException e) 
			{
				e.printStackTrace();
			}
		}
		else if(tid==1)
		{
			// Negative results are error codes, each mapped to its own toast; any other result is
			// taken as the new command id.
			if(result.equals("-1"))
			{
				Toast.makeText(this, R.string.device_notexist, 3000).show();
			}
			else if(result.equals("-2"))
			{
				Toast.makeText(this, R.string.device_offline, 3000).show();
			}
			else if(result.equals("-3"))
			{
				Toast.makeText(this, R.string.command_send_failed, 3000).show();
			}
			else if(result.equals("-4"))
			{
				Toast.makeText(this, R.string.command_invalid, 3000).show();
			}
			else 
			{
				// Posted through a Handler so the dialog is built on that handler's thread,
				// whatever thread delivered this reply.
				this.loadingDialogHandler.sendEmptyMessage(0);
				if(this.timer!=null)
				{
					this.timer.cancel();
					this.timer.purge();
				}
				// Only one timer runs at a time, because any earlier one is cancelled first. It
				// fires after 10*5000 = 50000 ms as an overall limit on the wait for a response.
				this.timer = new Timer();
				this.timer.schedule(new TimerTask() {
					@Override
					public void run() 
					{
						// TimerTask runs on the timer's own thread, which has no Looper, and Toast
						// needs one. The loop then runs until WebService.quit ends it after the
						// toast.
						Looper.prepare();
						// loadingProgressDialog is set to null by loadingDialogDismissHandler, so
						// the timeout toast appears only while the dialog is still up.
						if(loadingProgressDialog!=null)
						{
							Toast.makeText(SettingRecord.this, R.string.commandsendtimeout, 3000).show();
							loadingDialogDismissHandler.sendEmptyMessage(0);
						}
						timer = null;
						WebService.quit(new Handler());
						Looper.loop();
					}
				}, 10*5000);
				
				try 
				{
					// Waits 5 s before the first GetResponse poll, blocking the thread that
					// delivered this reply.
					Thread.sleep(5000);
				} 
				catch (InterruptedException e) 
				{
					e.printStackTrace();
				}
				// Counts the polls made; getResponseHandler raises it.
				getResponseTimes = 1;
				// A non-numeric result throws NumberFormatException from parseInt, which this
				// method does not catch.
				commandId = Integer.parseInt(result);
				this.getResponseHandler.sendEmptyMessage(0);
				
			}
		}
		else if(tid==2)
		{
			try 
			{
				JSONObject content = new JSONObject(result);
				int state = content.getInt("state");
				if(state==0)
				{
					// isResponse 0 means the device has not answered yet.
					int isResponse = content.getInt("isResponse");
					if(isResponse==0)
					{
						// getResponseTimes is 2 after the first poll, so this allows one more
						// poll; the second poll raises it to 3, and its unanswered reply ends in
						// the timeout toast. At most two GetResponse requests are made, 5 s apart.
						if(this.getResponseTimes<3)
						{
							try 
							{
								Thread.sleep(5000);
							} 
							catch (InterruptedException e) 
							{
								e.printStackTrace();
							}
							this.getResponseHandler.sendEmptyMessage(0);
						}
						else 
						{
							Toast.makeText(this, R.string.commandsendtimeout, 3000).show();
							if(this.timer!=null)
							{
								this.timer.cancel();
								this.timer.purge();
							}
							this.loadingDialogDismissHandler.sendEmptyMessage(0);
						}
					}
					else 
					{
						// Answered: the timer is stopped so its 50 s timeout cannot fire, then
						// getListHandler reloads the list from page 1.
						Toast.makeText(this, R.string.commandsendsuccess, 3000).show();
						if(this.timer!=null)
						{
							this.timer.cancel();
							this.timer.purge();
						}
						this.loadingDialogDismissHandler.sendEmptyMessage(0);
						
						this.getListHandler.sendEmptyMessage(0);
					}
				}
				else if(state==2002)
				{
					// Each way the poll can end cancels the timer and dismisses the dialog,
					// whatever state came back.
					if(this.timer!=null)
					{
						this.timer.cancel();
						this.timer.purge();
					}
					this.loadingDialogDismissHandler.sendEmptyMessage(0);
					Toast.makeText(this, R.string.no_result, 3000).show();
				}
				else 
				{
					if(this.timer!=null)
					{
						this.timer.cancel();
						this.timer.purge();
					}
					this.loadingDialogDismissHandler.sendEmptyMessage(0);
					Toast.makeText(this, R.string.getdataerror, 3000).show();
				}
			} 
			catch (JSONException e) 
			{
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * Handlers created as fields are bound to the Looper of the thread that constructs the
	 * activity, so messages sent from the timer thread or a web service callback run their UI work
	 * there.
	 */
	private Handler loadingDialogHandler = new Handler()
	{
		public void handleMessage(Message msg)
		{
			try 
			{
				super.handleMessage(msg);
				
				// Each message builds a new dialog; this field is what the dismiss handler and the
				// timer task check.
				loadingProgressDialog = new ProgressDialog(SettingRecord.this);
				loadingProgressDialog.setMessage(SettingRecord.this.getResources().getString(R.string.commandsendwaitresponse));
				// Not cancelable, so the dialog stays until a response, an error state or the
				// timeout dismisses it.
				loadingProgressDialog.setCancelable(false);
				loadingProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
				loadingProgressDialog.show();
			}
			catch(Exception e)
			{
				e.printStackTrace();
			}
		}
	};
	
	private Handler loadingDialogDismissHandler = new Handler()
	{
		public void handleMessage(Message msg)
		{
			try 
			{
				super.handleMessage(msg);
				
				if(loadingProgressDialog!=null)
				{
					loadingProgressDialog.dismiss();
					// Setting it to null marks that no wait is in progress, which the timer task
					// reads.
					loadingProgressDialog = null;
				}
			}
			catch(Exception e)
			{
				e.printStackTrace();
			}
		}
	};
	
	private Handler getResponseHandler = new Handler()
	{
		public void handleMessage(Message msg)
		{
			try 
			{
				super.handleMessage(msg);
				// Raised before sending, so the first poll makes it 2.
				getResponseTimes++;
				WebService service = new WebService(SettingRecord.this, 2, false, "GetResponse");
				HashMap<String, Object> params = new HashMap<String, Object>();
				params.put("CommandID", commandId);
				params.put("TimeZones", AppData.GetInstance(SettingRecord.this).getTimeZone());
				service.addWebServiceListener(SettingRecord.this);
				// tid 2 routes the reply to the poll branch of onWebServiceReceive.
				service.SyncGetReturnByThread(params);
			}
			catch(Exception e)
			{
				e.printStackTrace();
			}
		}
	};
	
	private Handler getListHandler = new Handler()
	{
		public void handleMessage(Message msg)
		{
			try 
			{
				super.handleMessage(msg);
				
				// The same full reload as the refresh button, posted through a Handler so it runs
				// on that handler's thread.
				list.clear();
				pageIndex = 1;
				GetData();
			}
			catch(Exception e)
			{
				e.printStackTrace();
			}
		}
	};
	
	private ListView listView;
	private MyListAdapter myListAdapter;
	private List<JSONObject> list;
	private int lastVisibleIndex;
	
	Timer timer;
	private ProgressDialog loadingProgressDialog;
	private int getResponseTimes;
	private int commandId;
	private String Did;
	Button btn_confirm1;
	Button btn_cancel;
	boolean del;
	
	private class MyListAdapter extends BaseAdapter
	{
		private Context mContext; 
		
		public MyListAdapter(Context context)
		{
			this.mContext = context;
		}
		
		public int getCount() 
		{
			// The row count follows list directly, so calling notifyDataSetChanged after appending
			// is enough to show new pages.
			return list.size();
		}

		public Object getItem(int position) 
		{
			// Returns the position, not the JSON row; rows are read from list by position.
			return position;
		}

		public long getItemId(int position) 
		{
			return position;
		}

		public View getView(final int position, View convertView, ViewGroup parent) 
		{
			RelativeLayout layoutReturn;
			// Reuses the recycled row when one is given, so each field below has to be set or
			// cleared on every call to avoid showing stale values.
			if(convertView==null)
			{
				layoutReturn = (RelativeLayout)LayoutInflater.from(this.mContext).inflate(R.layout.setting_record_list_item, parent, false);
			}
			else 
			{
				layoutReturn = (RelativeLayout)convertView;
			}
			
			TextView tvName = (TextView)layoutReturn.findViewById(R.id.tv_Name);
			TextView tvStatus = (TextView)layoutReturn.findViewById(R.id.tv_Status);
			TextView tvSendTime = (TextView)layoutReturn.findViewById(R.id.tv_SendTime);
			TextView tvReTime = (TextView)layoutReturn.findViewById(R.id.tv_ReTime);
			TextView tvCommand = (TextView)layoutReturn.findViewById(R.id.tv_Command);
			TextView tvSend = (TextView)layoutReturn.findViewById(R.id.tv_Send);
			final CheckBox checkDel = (CheckBox)layoutReturn.findViewById(R.id.checkBox_del);
			
			// del decides whether the delete checkboxes are shown.
			if(del){
				checkDel.setVisibility(View.VISIBLE);
			}else{
				checkDel.setVisibility(View.GONE);
			}
			
			// checkedIds is keyed by the row's "id" value. A checked state left on a recycled view is
			// never cleared here.
			if(checkedIds.containsKey(list.get(position).optInt("id"))){
				checkDel.setChecked(true);
			}
			
			// Replaces any listener the recycled view carries, so toggles update checkedIds with
			// this row's id.
			checkDel.setOnCheckedChangeListener(new OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    try {
                        if(isChecked){
                            checkedIds.put(list.get(position).getInt("id"), list.get(position).getInt("id"));
                        }else{
                            checkedIds.remove(list.get(position).getInt("id"));
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
			});
			
			try 
			{
				tvName.setText(list.get(position).getString("commandName"));
				tvSendTime.setText(SettingRecord.this.getResources().getString(R.string.sendtime)+":"+list.get(position).getString("sendDate")+"   ");
				// An empty responseDate or responseText means there is none, and the matching view
				// is cleared or hidden.
				if(list.get(position).getString("responseDate").length()>0)
				{
					tvReTime.setText(SettingRecord.this.getResources().getString(R.string.responsetime)+":"+list.get(position).getString("responseDate"));
				}
				else 
				{
					tvReTime.setText("");
				}
				// A response takes priority; otherwise isSend 1 shows sending and any other value
				// shows waiting to send.
				if(list.get(position).getInt("isResponse")==1)
				{
					tvStatus.setText(R.string.commandsendsuccess);
				}
				else 
				{
					if(list.get(position).getInt("isSend")==1)
					{
						tvStatus.setText(R.string.commandsending);
					}
					else 
					{
						tvStatus.setText(R.string.commandwaitsend);
					}
				}
				if(list.get(position).getString("responseText").length()>0)
				{
					tvCommand.setVisibility(View.VISIBLE);
					tvCommand.setText(list.get(position).getString("responseText"));
				}
				else 
				{
					tvCommand.setVisibility(View.GONE);
				}
				/****显示发送信息****/
				if(list.get(position).getString("sendInfos").length()>0)
				{
					tvSend.setVisibility(View.VISIBLE);
					tvSend.setText(list.get(position).getString("sendInfos"));
				} 
				else 
				{
					tvSend.setVisibility(View.GONE);
				}
			} 
			catch (JSONException e) 
			{
				e.printStackTrace();
			}
			return layoutReturn;
		}
	}
	
	/**
	 * Maps each checked row id to the same id; only the keys are read.
	 */
	HashMap<Integer, Integer> checkedIds = new HashMap<Integer, Integer>();
	/**
	 * Joins the checked ids with commas: ids 5 and 9 give "5,9" or "9,5", since HashMap order is
	 * unspecified. With nothing checked it returns null rather than an empty string.
	 */
	public String getBatchDelId() {
        String ids = null;
        Iterator it = checkedIds.entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry entry = (Map.Entry) it.next();
            if(ids!=null){
                ids += ","+entry.getKey();
            }else{
                ids = entry.getKey().toString();
            }
        }
        return ids;
    }
}
