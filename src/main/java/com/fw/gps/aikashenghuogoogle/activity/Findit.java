/*
 * Lets the user view and change two on/off settings and two seconds values of one device, sends
 * each change to a web service, then polls until the device answers or a wait runs out. onCreate
 * picks the device id and asks GetDeviceSetInfo for the current values. onWebServiceReceive stores
 * those values in four int fields, which later preselect the dialog inputs. Confirming a dialog
 * calls SendCommand; a numeric reply becomes commandId, a progress dialog appears and a 50 second
 * timer starts. While that dialog exists, a thread started in onResume triggers mhandler every 5
 * seconds to ask GetResponse, until a final answer or the timer closes the dialog.
 */
package com.fw.gps.aikashenghuogoogle.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.InputType;
import android.view.View;
import android.view.Window;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.fw.gps.aikashenghuogoogle.R;
import com.fw.gps.aikashenghuogoogle.audio.AudioModel;
import com.fw.gps.aikashenghuogoogle.util.AppData;
import com.fw.gps.aikashenghuogoogle.util.Application;
import com.fw.gps.aikashenghuogoogle.util.WebService;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as the click listener for every tappable view and as the listener for every web service
 * reply, so both callbacks branch on ids.
 */
public class Findit extends Activity implements WebService.WebServiceListener, View.OnClickListener{

	/**
	 * Target of every request; resolved once in onCreate.
	 */
	private int DeviceID;
	private Activity mContext;

	/**
	 * Request codes given to each WebService and echoed back as what in onWebServiceReceive, which
	 * branches on them, so they must stay distinct.
	 */
	private final int _GetDeviceSetInfo=0;
	private final int _SendCommand=5;
	private final int _GetResponse=2;

	ImageView iv_pet_sound_control, iv_pet_sound, iv_pet_light, iv_pet_light_control;
	TextView tv_pet_sound_control, tv_pet_sound, tv_pet_light, tv_pet_light_control;
	RelativeLayout rl_pet_sound_control, rl_pet_sound, rl_pet_light, rl_pet_light_control;
	ImageButton btn_confirm;

	int HANDREC;
	private int selectItem;

	/**
	 * Current settings from GetDeviceSetInfo, 0 until that reply fills them. SYXC and DGXC are
	 * spinner positions (0 close, 1 open); the two SC fields are seconds shown as text.
	 */
	private int SYXC, DGXC, SYXCSC, DGXCSC;

	private List<AudioModel> mDataArrays = new ArrayList<AudioModel>();
	private int lastVoiceId = -1;
	private Thread getThread = null;
	private int model = 0;
	private int HaveRead = 0;
	/**
	 * Created as a field, so it is bound to the looper of the thread that builds the activity;
	 * handleMessage runs there, not on the polling thread that sends to it.
	 */
	private Handler mhandler=new Handler() {
		@Override
		public void handleMessage(Message msg) {
			try {
				super.handleMessage(msg);
				// While the dialog waits for the device, asks whether it has answered commandId.
				if (loadingProgressDialog != null) {
					WebService webService = new WebService(Findit.this, _GetResponse, false, "GetResponse");
					HashMap<String, Object> params = new HashMap<String, Object>();
					params.put("CommandID", commandId);
					params.put("TimeZones", AppData.GetInstance(Findit.this).getTimeZone());
					webService.addWebServiceListener(Findit.this);
					webService.SyncGetReturnByThread(params);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	};
	/**
	 * The one pending timeout for the current command; replaced on each accepted send and set to
	 * null by its own task when it fires.
	 */
	Timer timer;
	String AMIC = "";

	private static final int FAST_CLICK_DELAY_TIME = 1000 * 60;// 快速点击间隔
	private long lastClickTime = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.findit);
		Application mApp = (Application) getApplication();

		// With login type 0 the model is found by scanning Application's device list for the entry
		// whose id matches the selected device; any other login type reads it straight from
		// AppData. If no entry matches, model stays 0.
		if (AppData.GetInstance(this).getLoginType() == 0) {
			for (int i = 0; i < Application.GetDeviceListArray().length(); i++) {
				try {
					JSONObject device = Application.GetDeviceListArray()
							.getJSONObject(i);
					if (AppData.GetInstance(this).getSelectedDevice() == device
							.getInt("id")) {
						model = device.getInt("model");
						break;
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

		} else {
			model = AppData.GetInstance(this).getSelectedDeviceModel();
		}

		this.mContext = this;
		findViewById(R.id.btn_left).setOnClickListener(this);

		iv_pet_sound_control = (ImageView) findViewById(R.id.iv_pet_sound_control);
		iv_pet_sound_control.setOnClickListener(this);

		iv_pet_sound = (ImageView) findViewById(R.id.iv_pet_sound);
		iv_pet_sound.setOnClickListener(this);

		iv_pet_light_control = (ImageView) findViewById(R.id.iv_pet_light_control);
		iv_pet_light_control.setOnClickListener(this);

		iv_pet_light = (ImageView) findViewById(R.id.iv_pet_light);
		iv_pet_light.setOnClickListener(this);

		tv_pet_sound_control = (TextView) findViewById(R.id.tv_pet_sound_control);
		tv_pet_sound_control.setOnClickListener(this);

		tv_pet_sound = (TextView) findViewById(R.id.tv_pet_sound);
		tv_pet_sound.setOnClickListener(this);

		tv_pet_light_control = (TextView) findViewById(R.id.tv_pet_light_control);
		tv_pet_light_control.setOnClickListener(this);

		tv_pet_light = (TextView) findViewById(R.id.tv_pet_light);
		tv_pet_light.setOnClickListener(this);

		rl_pet_sound_control = (RelativeLayout) findViewById(R.id.rl_pet_sound_control);
		rl_pet_sound_control.setOnClickListener(this);

		rl_pet_sound = (RelativeLayout) findViewById(R.id.rl_pet_sound);
		rl_pet_sound.setOnClickListener(this);

		rl_pet_light_control = (RelativeLayout) findViewById(R.id.rl_pet_light_control);
		rl_pet_light_control.setOnClickListener(this);

		rl_pet_light = (RelativeLayout) findViewById(R.id.rl_pet_light);
		rl_pet_light.setOnClickListener(this);

		btn_confirm = (ImageButton) findViewById(R.id.btn_confirm);
		btn_confirm.setOnClickListener(this);

		// Device id order: the objId query parameter of a launching URI, then the DeviceID extra,
		// then the selected device when the extra is absent. Example: no URI and no extra gives
		// -1, so the selected device is used.
		Uri uri = getIntent().getData();
		if (uri != null) {
			String name = uri.toString();
			DeviceID = Integer.parseInt(uri.getQueryParameter("objId"));
		} else {
			DeviceID = getIntent().getIntExtra("DeviceID", -1);
		}
		if (DeviceID == -1) {
			DeviceID = AppData.GetInstance(mContext).getSelectedDevice();
		}
		// loadData runs once DeviceID is resolved, so the dialogs show the settings of the device
		// that the commands go to.
		loadData();

	}

	/**
	 * The image, label and row of each setting share one case, so tapping any part of a row opens
	 * the same dialog.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		
		// Opens SettingRecord without passing DeviceID.
		case R.id.btn_confirm:{
			Intent intent = new Intent();
			intent.setClass(this, SettingRecord.class);
			startActivity(intent);			
		}
			break;

		case R.id.btn_left:
			finish();
			break;
		case R.id.iv_pet_light:
		case R.id.tv_pet_light:
		case R.id.rl_pet_light:
			DGXC();
			break;
		case R.id.iv_pet_light_control:
		case R.id.tv_pet_light_control:
		case R.id.rl_pet_light_control:
			DGXCSC();
			break;
		case R.id.iv_pet_sound:
		case R.id.tv_pet_sound:
		case R.id.rl_pet_sound:
			SYXC();
			break;
		case R.id.iv_pet_sound_control:
		case R.id.tv_pet_sound_control:
		case R.id.rl_pet_sound_control:
			SYXCSC();
			break;

		default:
			break;
		}
	}

	/**
	 * On/off dialog for the light setting. Spinner entries are ordered close then open, so the
	 * position is the value sent: choosing open sends "1" as 808DGXC. Cancel sends nothing. DGXC
	 * itself is not updated after sending, so reopening preselects the value read in onCreate.
	 */
	private void DGXC() {
		LinearLayout linear_view = new LinearLayout(this);
		linear_view.setOrientation(LinearLayout.VERTICAL);

		String[] modes = {
				getResources().getString(R.string.close),
				getResources().getString(R.string.open) };

		ArrayAdapter<String> modeAdapter = new ArrayAdapter<String>(this,
				android.R.layout.simple_spinner_item, modes);

		final Spinner modeSpinner = new Spinner(this);
		modeSpinner.setAdapter(modeAdapter);
		modeSpinner.setSelection(DGXC);
		linear_view.addView(modeSpinner);

		AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
		alertDialog.setTitle(getString(R.string.pet_light)).setView(linear_view)
				.setNegativeButton(getString(R.string.cancel),
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								dialog.dismiss();
							}
						})
				.setPositiveButton(getString(R.string.confirm),
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								int position = modeSpinner.getSelectedItemPosition();
								SendCommand("808DGXC", String.valueOf(position));
							}
						});
		alertDialog.create();
		alertDialog.show();
	}

	/**
	 * Seconds dialog for the light setting, prefilled with DGXCSC. The text is sent exactly as
	 * typed, with no number or range check beyond being non-empty; an empty field only shows the
	 * toast, and the dialog still closes as a positive button does.
	 */
	private void DGXCSC() {
		LinearLayout linear_view = new LinearLayout(this);
		linear_view.setOrientation(LinearLayout.VERTICAL);
		final EditText et_second = new EditText(this);
		et_second.setHint(getResources().getString(R.string.pls_input_second));
		et_second.setFocusable(true);
		et_second.setText(String.valueOf(DGXCSC));
		// The phone input type gives a dial-pad keyboard, which also offers symbols such as + and
		// #.
		et_second.setInputType(InputType.TYPE_CLASS_PHONE);
		linear_view.addView(et_second);

		AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
		alertDialog
				.setTitle(getString(R.string.pet_light_control))
				.setView(linear_view)
				.setNegativeButton(getString(R.string.cancel),
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								dialog.dismiss();
							}
						})
				.setPositiveButton(getString(R.string.confirm),
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								String seconds = et_second.getText().toString();
								// seconds comes from toString and is never null here, so only the
								// length check has any effect.
								if (seconds.length() == 0 || seconds == null) {
									Toast.makeText(Findit.this,
											R.string.pls_input_second, 3000)
											.show();
								} else {
									SendCommand("808DGXCSC", seconds);
								}
							}
						});
		alertDialog.create();

		alertDialog.show();
	}

	/**
	 * Same shape as DGXC, but preselects SYXC and sends 808SYXC.
	 */
	private void SYXC() {
		LinearLayout linear_view = new LinearLayout(this);
		linear_view.setOrientation(LinearLayout.VERTICAL);

		String[] modes = {
				getResources().getString(R.string.close),
				getResources().getString(R.string.open) };

		ArrayAdapter<String> modeAdapter = new ArrayAdapter<String>(this,
				android.R.layout.simple_spinner_item, modes);

		final Spinner modeSpinner = new Spinner(this);
		modeSpinner.setAdapter(modeAdapter);
		modeSpinner.setSelection(SYXC);
		linear_view.addView(modeSpinner);

		AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
		alertDialog.setTitle(this.getString(R.string.pet_sound)).setView(linear_view)
				.setNegativeButton(getString(R.string.cancel),
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								dialog.dismiss();
							}
						})
				.setPositiveButton(getString(R.string.confirm),
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								int position = modeSpinner.getSelectedItemPosition();

								SendCommand("808SYXC", String.valueOf(position));
							}
						});
		alertDialog.create();

		alertDialog.show();
	}

	/**
	 * Same shape as DGXCSC, but prefilled with SYXCSC and sent as 808SYXCSC.
	 */
	private void SYXCSC() {
		LinearLayout linear_view = new LinearLayout(this);
		linear_view.setOrientation(LinearLayout.VERTICAL);
		final EditText et_second = new EditText(this);
		et_second.setHint(getResources().getString(R.string.pls_input_second));
		et_second.setFocusable(true);
		et_second.setText(String.valueOf(SYXCSC));
		et_second.setInputType(InputType.TYPE_CLASS_PHONE);
		linear_view.addView(et_second);

		AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
		alertDialog
				.setTitle(getString(R.string.pet_sound_control))
				.setView(linear_view)
				.setNegativeButton(getString(R.string.cancel),
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								dialog.dismiss();
							}
						})
				.setPositiveButton(getString(R.string.confirm),
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								String seconds = et_second.getText().toString();
								if (seconds.length() == 0 || seconds == null) {
									Toast.makeText(Findit.this,
											R.string.pls_input_second, 3000)
											.show();
								} else {
									SendCommand("808SYXCSC", seconds);
								}
							}
						});
		alertDialog.create();

		alertDialog.show();
	}

	/**
	 * Asks GetDeviceSetInfo for DeviceID, passing the loading text to WebService; the reply comes
	 * back under _GetDeviceSetInfo and fills the four setting fields.
	 */
	private void loadData() {

		WebService ws = new WebService(this, _GetDeviceSetInfo,
				(String) getResources().getText(R.string.loading),
				"GetDeviceSetInfo");

		HashMap<String, Object> parameters = new HashMap<String, Object>();
		parameters.put("DeviceID", DeviceID);

		ws.addWebServiceListener(this);
		ws.SyncGet(parameters);

	}

	/**
	 * Sends one command through SendCommandByAPP with SN empty and Model fixed at 0, whatever
	 * model onCreate found. The reply is handled under _SendCommand, which chooses between an
	 * error toast and waiting for the device.
	 */
	private void SendCommand(String commandType, String parameter) {
		WebService ws = new WebService(Findit.this, _SendCommand, true,
				"SendCommandByAPP");
		HashMap<String, Object> parameters = new HashMap<String, Object>();
		parameters.put("SN", "");
		parameters.put("DeviceID", DeviceID);
		parameters.put("CommandType", commandType);
		parameters.put("Model", 0);

		parameters.put("Paramter", parameter);
		ws.addWebServiceListener(Findit.this);
		ws.SyncGet(parameters);
	}

	/**
	 * Id the server returned for the last accepted command; every GetResponse poll sends it.
	 */
	private int commandId;
	/**
	 * Non-null only while waiting for a device answer: mhandler polls only then, and the dismiss
	 * handler sets it back to null.
	 */
	private ProgressDialog loadingProgressDialog;
	private int getResponseTimes;
	/**
	 * One callback for all three request kinds, told apart by what.
	 */
	@Override
	public void onWebServiceReceive(String method, int what, String result) {
		if (what == _GetDeviceSetInfo) {
			try {
				JSONObject setdata = new JSONObject(result);
				// A field is copied only when state is 0 and its key holds a non-empty string; a
				// missing or empty key leaves the previous value, which is 0 on first load.
				if (setdata.getInt("state") == 0) {
					if (setdata.has("808DGXC")
							&& setdata.getString("808DGXC").length() > 0) {
						DGXC = Integer.parseInt(setdata.getString("808DGXC"));
					}
					if (setdata.has("808DGXCSC")
							&& setdata.getString("808DGXCSC").length() > 0) {
						DGXCSC = Integer.parseInt(setdata
								.getString("808DGXCSC"));
					}
					if (setdata.has("808SYXC")
							&& setdata.getString("808SYXC").length() > 0) {
						SYXC = Integer.parseInt(setdata.getString("808SYXC"));
					}
					if (setdata.has("808SYXCSC")
							&& setdata.getString("808SYXCSC").length() > 0) {
						SYXCSC = Integer.parseInt(setdata
								.getString("808SYXCSC"));
					}
				}
			} catch (JSONException e1) {
				e1.printStackTrace();
			}
		}
		else if (what == _SendCommand) {
			
			// Results -1 to -4 only show an error toast, and -5 shows a toast and records the
			// time. Any other result is taken as a command id. Example: "1234" starts the wait,
			// and each poll then sends CommandID 1234.
			if (result.equals("-1")) {					
				Toast.makeText(this, R.string.device_notexist, 3000).show();
			}else if (result.equals("-2")) {
				Toast.makeText(this, R.string.device_offline, 3000)
						.show();
			} else if (result.equals("-3")) {
				Toast.makeText(this, R.string.command_send_failed, 3000)
						.show();
			} else if (result.equals("-4")) {
				Toast.makeText(this, R.string.command_invalid, 3000).show();
			}else if (result.equals("-5")) {
				lastClickTime = System.currentTimeMillis();				
				Toast.makeText(this, R.string.commandsave, 3000).show();
			} 
			else {
				lastClickTime = System.currentTimeMillis();	
				// The dialog is built in loadingDialogHandler, on the thread that created the
				// activity, rather than directly here.
				loadingDialogHandler.sendEmptyMessage(0);//显示进度条
				if (timer != null) {
					timer.cancel();
					timer.purge();
				}
				// Any earlier timeout is cancelled first, so only one wait is pending, and a new
				// command restarts the full 50 seconds.
				timer = new Timer();
				// Runs on the timer's own thread after 50 seconds, about ten 5 second polls. If
				// the dialog is still up, the wait timed out, so it shows a toast and closes the
				// dialog through the dismiss handler; if the dialog is already gone, only the
				// cleanup runs.
				timer.schedule(new TimerTask() {
					
					@Override
					public void run() {
						//在子线程中不能使用toast
						Looper.prepare();//准备好looper对象
						if (null!=loadingProgressDialog) {
							Toast.makeText(Findit.this.mContext, R.string.commandsendtimeout, 3000).show();
							loadingDialogDismissHandler.sendEmptyMessage(0);
						}
						// The timer clears itself here so the next successful send creates a fresh
						// one; Looper.loop below runs until WebService.quit ends it after the toast.
						timer.cancel();
						timer.purge();
						timer = null;
						WebService.quit(new Handler());
						Looper.loop();//开始循环消息队列
					}
				}, 50*1000);
				getResponseTimes = 0;
				commandId = Integer.parseInt(result);
			}
		}
		else if (what == _GetResponse) {
			// isResponse 0: the device has not answered yet, so mhandler asks again until the timer ends the wait.
			try {
				// A non-zero state, or state 0 with a non-zero isResponse, ends the wait. Example:
				// state 0 with isResponse 1 gives the success toast, state 2002 gives no_result,
				// and any other non-zero state gives getdataerror.
				JSONObject jsonObject = new JSONObject(result);
				int state = jsonObject.getInt("state");
				if (state != 0 || jsonObject.getInt("isResponse") != 0) {
					// Cancelling here keeps the timeout toast from also firing; the field is left
					// set, and the next accepted send cancels it again before replacing it.
					if (timer != null) {
						timer.cancel();
						timer.purge();
					}
					loadingDialogDismissHandler.sendEmptyMessage(0);
					Toast.makeText(this, state == 0 ? R.string.commandsendsuccess
							: state == 2002 ? R.string.no_result : R.string.getdataerror, 3000).show();
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}


	/**
	 * Builds a new spinner dialog for each message. It can't be cancelled, so the back key doesn't
	 * close it; only an answer, the timeout or onDestroy does. Its presence is also what lets
	 * mhandler poll.
	 */
	private Handler loadingDialogHandler = new Handler() {
		public void handleMessage(Message msg) {
			try {
				super.handleMessage(msg);
				loadingProgressDialog = new ProgressDialog(Findit.this);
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
	 * The null check makes a second dismiss do nothing; setting the field to null stops mhandler
	 * from polling.
	 */
	private Handler loadingDialogDismissHandler = new Handler() {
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
	 * Each resume starts a new polling thread, so polling happens only while the activity is in
	 * the foreground, and mhandler ignores the messages unless a command is pending.
	 */
	@Override
	protected void onResume() {
		// 开启定时线程，每5秒向mhandler发送一次消息
		getThread = new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					while (true) {
						// The message is sent before the sleep, so the first poll comes right
						// after resume or right after the thread starts.
						mhandler.sendEmptyMessage(0);
						Thread.sleep(1000 * 5);
					}
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		});
		getThread.start();
		super.onResume();
	}

	@Override
	protected void onPause() {
		// 关闭定时线程
		if (null != getThread) {
			// The interrupt wakes the sleep with InterruptedException, which ends the loop and the
			// thread. If it arrives during sendEmptyMessage instead, the interrupt flag makes the
			// next sleep throw at once.
			getThread.interrupt();
		}
		super.onPause();
	}

	/**
	 * Stops a pending timeout and closes a still-open wait dialog so neither outlives the
	 * activity; onPause has already stopped the polling thread.
	 */
	@Override
	protected void onDestroy() {
		if (timer != null) {
			timer.cancel();
		}
		if (loadingProgressDialog != null) {
			loadingProgressDialog.dismiss();
		}
		super.onDestroy();
	}

}
