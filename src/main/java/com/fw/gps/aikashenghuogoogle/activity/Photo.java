/*
 * Shows a two-item menu that either sends a photo command to the selected device or opens the
 * picture browser, and follows that command through the server. onCreate works out the device
 * model, which decides whether photo() asks for a plain confirmation or first asks for a count
 * from a spinner. sendCommand then posts the command with request code 1. A numeric reply opens a
 * waiting dialog, starts a 50 second timer and begins a poll with request code 2, which repeats
 * every 5 seconds while the device has not answered. The fields command, commandId, timer and
 * loadingProgressDialog are shared by these callbacks, the timer thread and the three main-thread
 * handlers.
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
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.fw.gps.aikashenghuogoogle.R;
import com.fw.gps.aikashenghuogoogle.util.AppData;
import com.fw.gps.aikashenghuogoogle.util.Application;
import com.fw.gps.aikashenghuogoogle.util.WebService;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

public class Photo extends Activity implements WebService.WebServiceListener
{
	private List<String> list;
	private ListView listView;
	private MyListAdapter myListAdapter;
	private Map<String,Integer> iconMap;
	AlertDialog.Builder builder;
	LinearLayout inearLayout;
	Spinner spinner1;
	EditText input1;
	/**
	 * Device model of the selected device; it stays 0 when a main-account lookup finds no matching
	 * id.
	 */
	private int model;
	private int commandId; //发送命令后服务器返回的ID
	private int getResponseTimes; //获取网站是否有回复的次数
	private String command; //发送的命令
	private ProgressDialog loadingProgressDialog;//转菊花等待
	Timer timer;
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.photo);
		Application app=(Application) getApplication();
		// Login type 0 reads the model from the cached device list by matching the selected device
		// id; any other login uses the model stored with the selection.
		if(AppData.GetInstance(Photo.this).getLoginType()==0)	//主账号登录
		{
			for (int i = 0; i < Application.GetDeviceListArray().length(); i++)
			{
				JSONObject jsonObj;
				try
				{
					// A malformed entry is logged and skipped, so the search goes on with the next
					// one.
					jsonObj = Application.GetDeviceListArray().getJSONObject(i);
					if(AppData.GetInstance(this).getSelectedDevice()==jsonObj.getInt("id"))
					{
						model=jsonObj.getInt("model");
						break;
						
					}
				}
				catch(JSONException e)
				{
					e.printStackTrace();
				}
			}
		}
		else
		{
			model=AppData.GetInstance(this).getSelectedDeviceModel();
		}
		// The labels are the menu text and also the keys for icons and for routing in
		// showAlertDialog, so all three must use the same strings.
		list = new LinkedList<String>();
		list.add(getResources().getString(R.string.photo));
		list.add(getResources().getString(R.string.picture));
		addIcon();
		listView = (ListView) findViewById(R.id.listView);
		myListAdapter = new MyListAdapter(this);
		listView.setAdapter(myListAdapter);
		listView.setCacheColorHint(Color.TRANSPARENT);
		listView.setTextFilterEnabled(true);

		listView.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			public void onItemClick(AdapterView<?> parent, View view, int position, long id)
			{
				showAlertDialog(position);
			}
		});
		findViewById(R.id.button_back).setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				finish();
			}
		});
		((TextView) findViewById(R.id.textView_Title)).setText(getResources().getString(R.string.photo));
		
		
	}
	private void addIcon()
	{
		iconMap = new HashMap<String, Integer>();
		iconMap.put(getResources().getString(R.string.photo), R.drawable.ic_photo);
		iconMap.put(getResources().getString(R.string.picture), R.drawable.image_browsing);
	}

	/**
	 * Renders list rows from the setting_item2 layout, reusing the recycled row when one is passed
	 * in.
	 */
	private class MyListAdapter extends BaseAdapter
	{
		private Context mContext;

		public MyListAdapter(Context c)
		{
			mContext = c;
		}

		public int getCount()
		{
			return list.size();
		}

		public Object getItem(int position)
		{
			// Returns the position itself; the click handler looks up the label in list by that
			// position.
			return position;
		}

		public long getItemId(int position)
		{
			return position;
		}
		
		public View getView(int position, View convertView, ViewGroup parent)
		{
			RelativeLayout v;

			if(convertView == null)
			{
				v = (RelativeLayout) LayoutInflater.from(mContext).inflate(R.layout.setting_item2, parent, false);
			}
			else
			{
				v = (RelativeLayout) convertView;
			}

			TextView textView_Name = (TextView) v.findViewById(R.id.textView_name);
			textView_Name.setText(list.get(position));
			ImageView imageView_icon = (ImageView) v.findViewById(R.id.imageView_icon);
			// A row without a mapped icon keeps whatever image the inflated or reused row already
			// has.
			if(iconMap.containsKey(list.get(position)))
			{
				imageView_icon.setImageResource(iconMap.get(list.get(position)));
			}
			return v;
		}
	}
	
	/**
	 * Routing compares the clicked label with the resource strings, so the menu order can change
	 * without breaking it.
	 */
	private void showAlertDialog(int postion) {
		if(list.get(postion).equals(getResources().getString(R.string.photo)))
		{
			photo();
		}else if(list.get(postion).equals(getResources().getString(R.string.picture)))
		{
			Intent myIntent = new Intent();
			myIntent.setClass(this,Pic.class);
			Photo.this.startActivity(myIntent);
		}
		
    }
	
	private void photo()
	{
		// These three models get a plain confirmation and send PHOTO with an empty parameter;
		// every other model, including 0, first picks a count.
		if(model == 94 || model == 87 || model == 88)
		{
			builder = new AlertDialog.Builder(Photo.this);
			builder.setTitle(getResources().getString(R.string.photo)).setMessage(R.string.sure_send_command)
			.setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener()
			{
			    public void onClick(DialogInterface dialog, int which)
			    {
			    	dialog.dismiss();
			    }
			})
			.setPositiveButton(getString(R.string.confirm), new DialogInterface.OnClickListener()
			{
			    public void onClick(DialogInterface dialog, int which)
			    {
			    	sendCommand("PHOTO", "",1);
			    }
			});
			builder.create();
			builder.show();           
		}else
		{
			inearLayout = new LinearLayout(this);  
			inearLayout.setOrientation(LinearLayout.VERTICAL);
			String[] mItems = { "1", "2","3"};   
			ArrayAdapter adapter = new ArrayAdapter<String>(this,            
				        android.R.layout.simple_spinner_item, mItems);
			spinner1= new Spinner(this);
			spinner1.setAdapter(adapter);
			inearLayout.addView(spinner1);
			builder = new AlertDialog.Builder(Photo.this);
			builder.setTitle(getResources().getString(R.string.photo))
			.setView(inearLayout)
			.setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener()
			{
			    public void onClick(DialogInterface dialog, int which)
			    {
			    	dialog.dismiss();
			    }
			})
			.setPositiveButton(getString(R.string.confirm), new DialogInterface.OnClickListener()
			{
			    public void onClick(DialogInterface dialog, int which)
			    {
			    	// Spinner positions 0 to 2 map to parameters 1 to 3, so choosing the second
			    	// item, "2", sends PIC with "2".
			    	sendCommand("PIC", String.valueOf(spinner1.getSelectedItemPosition()+1),1);
			    }
			});
			builder.create();
			builder.show();          
		}
	}
	
	/**
	 * Stores the command so the timeout can choose its message, then posts it for the selected
	 * device; the reply comes back to onWebServiceReceive under flagId.
	 */
	private void sendCommand(String commandString,String paramter,int flagId)
	{
		command = commandString;
		WebService webService = new WebService(Photo.this,flagId,true,"SendCommandByAPP");
		HashMap<String,Object> rpc = new HashMap<String,Object>();
		rpc.put("SN", "");
		rpc.put("DeviceID", AppData.GetInstance(this).getSelectedDevice());
		rpc.put("CommandType", commandString);
		rpc.put("Model", 0);
		rpc.put("Paramter", paramter);
		webService.addWebServiceListener(Photo.this);
		webService.SyncGet(rpc);
	}
	
	public void onWebServiceReceive(String method, int flagId, String result)
	{
		if(flagId==1)
		{
			// Negative codes are server errors that map to messages; any other result must be an
			// integer string, because it becomes the command id.
			if(result.equals("-1"))
			{
				Toast.makeText(Photo.this, R.string.device_notexist, 3000).show();
			}
			else if(result.equals("-2"))
			{
				Toast.makeText(Photo.this, R.string.device_offline, 3000).show();
			}
			else if(result.equals("-3"))
			{
				Toast.makeText(Photo.this, R.string.command_send_failed, 3000).show();
			}
			else if(result.equals("-4"))
			{
				Toast.makeText(Photo.this, R.string.command_invalid, 3000).show();
			}
			else if(result.equals("-5"))
			{
				Toast.makeText(Photo.this, R.string.commandsave, 3000).show();
			}
			else
			{
				//转等待窗口
				loadingDialogHandler.sendEmptyMessage(0);
				//开始定时器，如果50秒没回应，显示错误信息
				if(timer != null)
				{
					timer.cancel();
					timer.purge();
				}
				timer = new Timer();
				timer.schedule(new TimerTask()
				{
					public void run()
					{
						// A Timer thread has no Looper, and Toast needs one; loop() then runs
						// until WebService.quit ends it, so the timer is discarded rather than reused.
						Looper.prepare();
						// A null dialog means the device has already answered, so the timeout
						// stays silent. For PIC the commandsave message is shown instead of the
						// timeout message.
						if(loadingProgressDialog != null)
						{
							if(command.equals("PIC"))
							{
								Toast.makeText(Photo.this, R.string.commandsave, 3000).show();
							}
							else
							{
								Toast.makeText(Photo.this, R.string.commandsendtimeout, 3000).show();
							}
							// The dialog is closed through the main-thread handler because this
							// code runs on the timer thread.
							loadingDialogDismissHandler.sendEmptyMessage(0);
						}
						timer = null;
						WebService.quit(new Handler());
						Looper.loop();
					}
				}, 50000);
				
				//获取是否有回复
				getResponseTimes = 1;
				// For example, result "1234" sets commandId to 1234 and the first poll goes out at
				// once.
				commandId = Integer.parseInt(result);
				getResponseHandler.sendEmptyMessage(0);
			}
		}
		else if(flagId==2)
		{
			// isResponse 0: the device has not answered yet, so the poll repeats every 5 seconds
			// until the timer ends the wait.
			try
			{
				JSONObject jsonObject = new JSONObject(result);
				int state = jsonObject.getInt("state");
				if(state == 0 && jsonObject.getInt("isResponse") == 0)
				{
					// Polling stops once the dialog is gone, which is what happens after the
					// timeout has fired.
					if(loadingProgressDialog != null)
					{
						getResponseHandler.sendEmptyMessageDelayed(0, 5000);
					}
				}
				else
				{
					// An answer or a non-zero state ends the wait: the timeout is cancelled and
					// the dialog is closed.
					if(timer != null)
					{
						timer.cancel();
						timer.purge();
					}
					loadingDialogDismissHandler.sendEmptyMessage(0);
					// State 0 with an answer means success, 2002 shows no_result, and any other
					// state shows the generic error.
					Toast.makeText(Photo.this, state == 0 ? R.string.commandsendsuccess
							: state == 2002 ? R.string.no_result : R.string.getdataerror, 3000).show();
				}
			}
			catch(JSONException e)
			{
				e.printStackTrace();
			}
		}
	}
		
	
	/**
	 * These handlers are created with the activity on the main thread, so messages sent from the
	 * timer thread or from service callbacks run their UI work there.
	 */
	private Handler loadingDialogHandler = new Handler()
	{
		public void handleMessage(Message msg)
		{
			try
			{
				super.handleMessage(msg);
				loadingProgressDialog = new ProgressDialog(Photo.this);
				loadingProgressDialog.setMessage(getResources().getString(R.string.commandsendwaitresponse));
				// Not cancelable, so the dialog stays until the dismiss handler runs, on the device's
				// answer or on the 50 second timeout.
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
				if(loadingProgressDialog != null)
				{
					loadingProgressDialog.dismiss();
					// Clearing the field tells both the timer and the poll loop that the wait is
					// over.
					loadingProgressDialog = null;
				}
			}
			catch(Exception e)
			{
				e.printStackTrace();
			}
		}
	};
	
	//发送命令后获取网站的回复
		private Handler getResponseHandler = new Handler()
		{
			public void handleMessage(Message msg)
			{
				try
				{
					super.handleMessage(msg);
					// Request code 2 routes the reply to its own branch of onWebServiceReceive.
					WebService webService = new WebService(Photo.this,2,false,"GetResponse");
					HashMap<String,Object> rpc = new HashMap<String,Object>();
					// Each poll uses the commandId set by the latest numeric reply to sendCommand.
					rpc.put("CommandID", commandId);
					rpc.put("TimeZones", AppData.GetInstance(Photo.this).getTimeZone());
					webService.addWebServiceListener(Photo.this);
					webService.SyncGetReturnByThread(rpc);
				}
				catch(Exception e)
				{
					e.printStackTrace();
				}
			}
		};
		
		
}
