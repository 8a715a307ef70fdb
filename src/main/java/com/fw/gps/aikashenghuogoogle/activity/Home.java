/*
 * Shows the main menu for the selected tracking device as a grid of icon buttons, three per row
 * and nine per page, on one or two ViewFlipper pages that horizontal flings switch between, with a
 * row of dots marking the page. The device model, voice flag and serial decide which buttons
 * appear and which background is used. They come from the cached device list when login type is 0,
 * and from AppData otherwise. onResume rebuilds the grid and dots, then starts a thread that posts
 * to gethandler every ten seconds, and each post calls GetDeviceStatus. The reply reaches
 * onWebServiceReceive with flag 0 and updates the title and the alarm bar. Logout, exit and the
 * Alert background service all depend on the push setting.
 */
package com.fw.gps.aikashenghuogoogle.activity;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.ForegroundColorSpan;
import android.util.TypedValue;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import com.fw.gps.aikashenghuogoogle.util.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewFlipper;

import com.fw.gps.aikashenghuogoogle.R;
import com.fw.gps.aikashenghuogoogle.model.Location;
import com.fw.gps.aikashenghuogoogle.service.Alert;
import com.fw.gps.aikashenghuogoogle.util.AppData;
import com.fw.gps.aikashenghuogoogle.util.Application;
import com.fw.gps.aikashenghuogoogle.util.HomeItem;
import com.fw.gps.aikashenghuogoogle.util.WebService;
import com.fw.gps.aikashenghuogoogle.util.WebService.WebServiceListener;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as its own WebServiceListener, where the flag id given to WebService picks the branch in
 * onWebServiceReceive (0 status, 1 lock reply, 2 hidden toggle). It also acts as the
 * GestureDetector listener that turns flings into page changes.
 */
public class Home extends Activity implements WebServiceListener,
		GestureDetector.OnGestureListener {
	/**
	 * Polling thread, created anew in each onResume and interrupted in onPause; the interrupt ends
	 * its sleep loop.
	 */
	private Thread getThread=null;
	
	/**
	 * Request code passed to requestPermissions for the notification permission.
	 */
	private int REQUEST_PERMISSION = 1;
	
	LinearLayout left;
	LinearLayout right;
	RelativeLayout rl_home;
	
	private ViewFlipper flipper;
	private List<HomeItem> listHome;
	private Button button_onoroffline;
	
	private Button btn_lock;
	private TextView tv_lock;
	
	private TextView button_onoroffline_text;
	LinearLayout linearlayout_alarm;
	TextView textView_Title;
	TextView textView_alarm;
	private GestureDetector detector;
	private float startX, endX;
	/**
	 * Minimum horizontal travel in pixels between a fling's down and up events before onFling
	 * changes the page.
	 */
	private static final int FLING_MIN_DISTANCE = 100;
	private LinearLayout viewFlipper_roundLayout;
	/**
	 * One dot per flipper page, rebuilt by initViewFlipper; setViewFlipperIndexRound indexes it by
	 * the displayed child, so its length must equal the flipper's child count.
	 */
	private ImageView[] imageViews;
	int deviceId;
	/**
	 * Set from the yinshen field of a status reply and flipped by a flag 2 reply of "1".
	 */
	private boolean isHidden;
	
	/**
	 * Device model code, read in onCreate and again in intView; it picks the background, the menu
	 * entries, the label color and whether status 3 reads as dormant.
	 */
	private int model;
	/**
	 * A value of 1 adds the audio entry, unless the model is 85.
	 */
	private int voice;
	/**
	 * When non-empty, the recharge entry opens this address in a chooser, ahead of the model and
	 * serial cases.
	 */
	private String ymSIMUrl;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must run before setContentView, because a window feature cannot be requested after
		// content has been added.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.home);
		// Routes gestures to this activity's onDown and onFling callbacks, fed from onTouchEvent.
		detector = new GestureDetector(this);
		flipper = (ViewFlipper) findViewById(R.id.viewFlipper);

		// Both pages are inflated once and kept; intView refills their tables and re-attaches them
		// to the flipper on every resume.
		left = (LinearLayout) getLayoutInflater().inflate(R.layout.home_left,
				null);
		right = (LinearLayout) getLayoutInflater().inflate(R.layout.home_right,
				null);

		listHome = new LinkedList<HomeItem>();
		textView_Title = (TextView) findViewById(R.id.textView_Title);
		rl_home = (RelativeLayout)findViewById(R.id.rl_home);
		Application mainApp = (Application) this.getApplication();
		// Login type 0 scans the cached device list for the selected id and takes the model of the
		// first match. A JSON error on one entry is logged and the scan continues; with no match,
		// model keeps its previous value, which is 0 on a first create.
		if (AppData.GetInstance(this).getLoginType() == 0) {
			for (int i = 0; i < Application.GetDeviceListArray().length(); i++) {
				try {
					JSONObject obj;
					obj = Application.GetDeviceListArray().getJSONObject(i);
					if (AppData.GetInstance(this).getSelectedDevice() == obj
							.getInt("id")) {
						model = obj.getInt("model");
						break;
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}else{
			model = AppData.GetInstance(this).getSelectedDeviceModel();
		}
		
		// Same background choice as in intView, so the screen is styled before the first resume.
		if(model == 510 || model == 121)
		{
			rl_home.setBackgroundResource(R.drawable.home_bg);
		}else if(model == 83)
		{
			rl_home.setBackgroundResource(R.drawable.home_bgpet);
		}else{
			rl_home.setBackgroundResource(R.drawable.pic_home_bg);
		}

		
		linearlayout_alarm = (LinearLayout) findViewById(R.id.linearlayout_alarm);
		linearlayout_alarm.setVisibility(View.GONE);
		textView_alarm = (TextView) findViewById(R.id.textView_alarm);

		viewFlipper_roundLayout = (LinearLayout) findViewById(R.id.ll_home_viewflipper_roundLayout);//底部点的布局

		// Without push, the Alert service is started here. From Android O the foreground start is
		// used, since background service starts are restricted on those versions.
		if (!AppData.GetInstance(this).isPush()) {
			Intent startServiceIntent = new Intent();
			startServiceIntent.setClass(this, Alert.class);
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			    startForegroundService(startServiceIntent);
			} else {
				//老版本,继续使用startService
				startService(startServiceIntent);
			}
		}
		
		TextView tv_privacy = (TextView) findViewById(R.id.tv_privacy);
		// Only locales whose string contains zh, such as zh_CN, show the privacy text; all others
		// hide it.
		String local = Locale.getDefault().toString();
		if(local.toLowerCase().contains("zh")){
			// Makes the links inside the HTML text respond to taps.
			tv_privacy.setMovementMethod(LinkMovementMethod.getInstance());
			Spanned text = Html.fromHtml(getResources().getString(R.string.privacy_content2));
			// Link color is copied from the first color span in the HTML string, so links match
			// the styled text; with no span the default link color stays.
			ForegroundColorSpan[] colorSpans = text.getSpans(0,text.length(),ForegroundColorSpan.class);
			if(colorSpans.length>0) {
				tv_privacy.setLinkTextColor(colorSpans[0].getForegroundColor());
			}
			tv_privacy.setText(text);
		} else {
			tv_privacy.setVisibility(View.GONE);
		}

		mayRequestPermissions();
	}
	
	/**
	 * Asks for the notification permission only on Android 13 and later, where posting
	 * notifications needs a runtime grant. Older versions, and a permission that is already
	 * granted, return without asking.
	 */
	private void mayRequestPermissions()
	{
		if(android.os.Build.VERSION.SDK_INT <  android.os.Build.VERSION_CODES.M)
		{
			return;
		}
		if(android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU)
		{
			int havePermission = checkSelfPermission(Manifest.permission.POST_NOTIFICATIONS);
			if(havePermission == PackageManager.PERMISSION_GRANTED)
			{
				return;
			}
			
			if(android.os.Build.VERSION.SDK_INT>=android.os.Build.VERSION_CODES.M)
			{
				requestPermissions(new String[]{Manifest.permission.POST_NOTIFICATIONS}, REQUEST_PERMISSION);
			}
		}
	}
	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions,
                                           int[] grantResults) {
		// An empty result array comes from a cancelled request; this and a denial both return with
		// nothing further done.
		if (grantResults.length == 0) {
			return;
		}
		int havePermission = grantResults[0];
		if(havePermission != PackageManager.PERMISSION_GRANTED)
		{
			//没有权限
			return;
		}
	}
	
	/**
	 * Converts dp to pixels by multiplying by the display density and adding 0.5 before
	 * truncating, which rounds to nearest; for example, 6 dp at density 2.25 is 13.5, plus 0.5
	 * gives 14.0, so 14.
	 */
	public static int dip2px(Context context, float valueDips) {
		return (int) (valueDips * context.getResources().getDisplayMetrics().density + 0.5f);
	}

	/**
	 * Appends one cell, so the order of calls in intView is the grid order; an item left with
	 * title 0 becomes a blank cell.
	 */
	private void AddList(int backImg, int textID, View.OnClickListener onClick) {
		HomeItem h = new HomeItem();
		h.icon = backImg;
		h.title = textID;
		h.listener = onClick;
		listHome.add(h);
	}

	/**
	 * Rebuilds the menu. It refreshes model, voice and serial, fills listHome in a fixed order
	 * with entries gated on model and login, and pads the list to a multiple of three. It then
	 * lays the cells into rows of three, with indices 0 to 8 on the left page and 9 onward on the
	 * right. onResume and initViewHandler call it.
	 */
	private void intView() {

		// Clearing first keeps repeated resumes from duplicating entries.
		listHome.clear();

		String sn = null;
		
		Application app = (Application) this.getApplication();
		// Same lookup as in onCreate, but it also reads voice and serial; sn stays null on no
		// match, which skips the serial-based recharge case.
		if (AppData.GetInstance(this).getLoginType() == 0) {
			for (int i = 0; i < Application.GetDeviceListArray().length(); i++) {
				try {
					JSONObject obj;
					obj = Application.GetDeviceListArray().getJSONObject(i);
					if (AppData.GetInstance(this).getSelectedDevice() == obj
							.getInt("id")) {
						model = obj.getInt("model");
						voice = obj.getInt("voice");
						sn = obj.getString("sn");
						break;
					}
				}  catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}else{
			model = AppData.GetInstance(this).getSelectedDeviceModel();
			voice = AppData.GetInstance(this).getSelectedDeviceVoice();
			sn = AppData.GetInstance(this).getSelectedDeviceSN();
		}
				
		if(model == 510 || model == 121)
		{
			rl_home.setBackgroundResource(R.drawable.home_bg);
		}else if(model == 83)
		{
			rl_home.setBackgroundResource(R.drawable.home_bgpet);
		}else{
			rl_home.setBackgroundResource(R.drawable.pic_home_bg);
		}

		AddList(R.drawable.btn_track, R.string.Tracking,
				new OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent intent = new Intent();
						intent.setClass(Home.this, DeviceTracking.class);
						startActivity(intent);
					}
				});
		AddList(R.drawable.btn_history, R.string.History,
				new OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent intent = new Intent();
						intent.setClass(Home.this, DeviceHistory.class);
						startActivity(intent);
					}
				});
		AddList(R.drawable.ic_fence, R.string.Electronic,
				new OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent intent = new Intent();
						intent.setClass(Home.this, DeviceZone.class);
						startActivity(intent);
					}
				});
		AddList(R.drawable.ic_command, R.string.Command,
				new OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent intent = new Intent();
						intent.setClass(Home.this, Setting.class);
						startActivity(intent);
					}
				});
		if (model == 94 || model == 87 || model == 88) {
			AddList(R.drawable.photo, R.string.photo, new OnClickListener() {
				public void onClick(View v) {
					Intent intent = new Intent();
					intent.setClass(Home.this, Photo.class);
					startActivity(intent);
				}
			});
		}
		// These four models get neither the parking nor the mileage entry; every other model gets
		// both.
		if(model == 85 || model == 510 || model == 121 || model == 83)
		{
			//不要停车位置，里程了
		}else{
			AddList(R.drawable.ic_docked, R.string.parking, new OnClickListener() {
				public void onClick(View v) {
					Intent intent = new Intent();
					intent.setClass(Home.this, Parking.class);
					startActivity(intent);
				}
			});
			
			AddList(R.drawable.ic_mileage, R.string.mileage_count, new OnClickListener() {
				public void onClick(View v) {
					Intent intent = new Intent();
					intent.setClass(Home.this, MileageCount.class);
					startActivity(intent);
				}
			});
		}
		
		if (model == 110) {
			AddList(R.drawable.ic_lock, R.string.wllock, new OnClickListener() {
				public void onClick(View v) {
					Intent intent = new Intent(Home.this, WLLock.class);
					startActivity(intent);
				}
			});
		}

		if (model != 85) {
			if (voice == 1) {
				AddList(R.drawable.btn_recording, R.string.long_audio,
						new OnClickListener() {
							public void onClick(View v) {
								Intent intent = new Intent(Home.this,
										Audio.class);
								startActivity(intent);
							}
						});
			}
		}
		AddList(R.drawable.ic_deviceinformation, R.string.DeviceInfo,
				new OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent intent = new Intent();
						intent.setClass(Home.this, DeviceInfo.class);
						startActivity(intent);
					}
				});
		
		if(model == 510)
		{
			AddList(R.mipmap.ic_seek__normal, R.string.find_location,
					new OnClickListener() {
						@Override
						public void onClick(View v) {
							Intent intent = new Intent();
							intent.setClass(Home.this, Findit.class);
							startActivity(intent);
						}
					});
		}
		
		// At most one recharge entry is added, with sources checked in order: the stored URL, then
		// a model list that fetches the ICCID, then a serial prefix.
		if (ymSIMUrl != null && ymSIMUrl.length() > 0) {
			AddList(R.drawable.ic_pay, R.string.recharge,
					new OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent();
					intent.setAction(Intent.ACTION_VIEW);
					intent.setData(Uri.parse(ymSIMUrl));
					startActivity(Intent.createChooser(intent, null));
				}
			});
		}else if(model == 32 || model == 99 || model == 197 || model == 196)
		{
			AddList(R.drawable.ic_pay, R.string.recharge,
					new OnClickListener() {
				@Override
				public void onClick(View v) {
					// Fetches device detail with its own listener. Only a reply with state 0 and
					// an iccid field opens the in-app web page; any other reply does nothing.
					WebService web = new WebService(Home.this, 0, false, "GetDeviceDetail");
					HashMap<String, Object> params = new HashMap<String, Object>();
					params.put("DeviceID",AppData.GetInstance(Home.this).getSelectedDevice());
					params.put("TimeZones",AppData.GetInstance(Home.this).getTimeZone());
					web.addWebServiceListener(new WebServiceListener() {

						@Override
						public void onWebServiceReceive(String Tag,
								int FlagId, String Data) {
							try {
								JSONObject json = new JSONObject(Data);
								if(json.getInt("state") == 0 && json.has("iccid"))
								{
									Intent intent = new Intent();
									intent.setClass(Home.this, Web.class);
									intent.putExtra("url", "http://www.jdsim.com.cn/jeesite/wx/simka/weixin/cardinfo?msisdn=" + json.getString("iccid"));
									intent.putExtra("title", Home.this.getResources().getString(R.string.recharge));
									startActivity(intent);
								}
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
					});
					web.SyncGet(params);
				}
			});			
		}else if(sn != null && (sn.indexOf("7038") == 0 || sn.indexOf("17038") == 0))
		{
			AddList(R.drawable.ic_pay, R.string.recharge,
					new OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent();
					intent.setAction(Intent.ACTION_VIEW);
					intent.setData(Uri.parse("https://wx.linksfield.net"));
					startActivity(Intent.createChooser(intent, null));
				}
			});			
		}
		AddList(R.drawable.ic_news, R.string.DeviceMessage,
				new OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent intent = new Intent();
						intent.setClass(Home.this, DeviceMessage.class);
						startActivity(intent);
					}
				});
		
		if (model == 93) {
			AddList(R.drawable.btn_obd, R.string.obd_detection,
					new OnClickListener() {
						@Override
						public void onClick(View v) {
							Intent intent = new Intent();
							intent.setClass(Home.this, InstrumentDisplay.class);
							startActivity(intent);
						}
					});
		}
		
		// The user info entry needs a nonzero stored user id and a model other than 85.
		if (AppData.GetInstance(this).getUserId() != 0) {
			if(model != 85) {
				AddList(R.drawable.ic_user, R.string.UserInfo,
						new OnClickListener() {
							@Override
							public void onClick(View v) {
								Intent intent = new Intent();
								intent.setClass(Home.this, UserInfo.class);
								startActivity(intent);
							}
						});
			}
		}
		AddList(R.drawable.ic_alarm, R.string.AlarmSetting,
				new OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent intent = new Intent();
						intent.setClass(Home.this, AlarmSet.class);
						startActivity(intent);
					}
				});
		AddList(R.drawable.ic_out, R.string.logout,
				new OnClickListener() {
					@Override
					public void onClick(View v) {
						AlertDialog.Builder dialog = new AlertDialog.Builder(
								Home.this);
						dialog.setMessage(R.string.sure_to_logout);
						dialog.setTitle(R.string.notice);
						dialog.setPositiveButton(R.string.confirm,
								new android.content.DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog,
											int which) {
										logout();
									}
								});
						dialog.setNegativeButton(R.string.cancel,
								new android.content.DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog,
											int which) {
										dialog.dismiss();
									}
								});
						dialog.create().show();
					}
				});
		// For model 101, the listed titles are dropped after the full list is built, so the
		// padding below sees the reduced count.
		if (model == 101) {
			removeHiddenItems(listHome);
		}
		
		// Pads with blank items so every row has three cells; for example, 11 entries become 12,
		// which makes three rows on the left page and one on the right.
		while (listHome.size() % 3 != 0) {
			HomeItem h = new HomeItem();
			listHome.add(h);
		}

		TableLayout tablelayout = (TableLayout) left
				.findViewById(R.id.home_tableLayout_left);
		// Empties the left table and the flipper so the left page is attached exactly once; the
		// right table is cleared only when index 9 is reached.
		tablelayout.removeAllViews();
		flipper.removeAllViews();
		flipper.addView(left);

		TableRow row = null;
		for (int i = 0; i < listHome.size(); i++) {
			// Index 9 starts the second page, so rows from here go into the right table.
			if (i == 9) {
				tablelayout = (TableLayout) right
						.findViewById(R.id.home_tableLayout_right);
				tablelayout.removeAllViews();
			}

			if (i % 3 == 0) {
				row = new TableRow(this);
				TableLayout.LayoutParams layout = new TableLayout.LayoutParams(
						TableLayout.LayoutParams.MATCH_PARENT,
						TableLayout.LayoutParams.WRAP_CONTENT, 1);
				// Gives every row a 10 dp top margin except the first row of each page, which
				// starts at index 0 or 9.
				if (i / 3 > 0 && i != 9) {
					layout.setMargins(0, dip2px(this, 10), 0, 0);
				}
				row.setLayoutParams(layout);
				tablelayout.addView(row);
			}

			LinearLayout ll = new LinearLayout(this);
			ll.setOrientation(LinearLayout.VERTICAL);
			TableRow.LayoutParams paramsCell = new TableRow.LayoutParams(
					LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, 1);
			ll.setLayoutParams(paramsCell);
			// Real items get a 60 dp icon button and a label that share one listener. Blank
			// padding cells get an empty label of the same size, so the columns stay aligned.
			if (listHome.get(i).title != 0) {
				Button btnCell = new Button(this);
				LinearLayout.LayoutParams paramsButton = new LinearLayout.LayoutParams(
						dip2px(this, 60), dip2px(this, 60));
				paramsButton.gravity = Gravity.CENTER_HORIZONTAL;
				btnCell.setLayoutParams(paramsButton);
				btnCell.setBackgroundResource(listHome.get(i).icon);
				if (listHome.get(i).listener != null) {
					btnCell.setOnClickListener(listHome.get(i).listener);
				}
				
				ll.addView(btnCell);

				TextView textviewCell = new TextView(this);
				LinearLayout.LayoutParams paramsText = new LinearLayout.LayoutParams(
						dip2px(this, 90), dip2px(this, 40));
				paramsText.gravity = Gravity.CENTER_HORIZONTAL;
				paramsText.setMargins(0, dip2px(this, 5), 0, dip2px(this, 5));
				textviewCell.setLayoutParams(paramsText);
				textviewCell.setGravity(Gravity.CENTER_HORIZONTAL);
				// White labels for the two models with the home_bg background, black for all
				// others.
				if(model == 510 || model == 121){
					textviewCell.setTextColor(Color.WHITE);
				}else{
					textviewCell.setTextColor(Color.BLACK);
				}
				
				textviewCell.setText(listHome.get(i).title);
				if (listHome.get(i).listener != null) {
					textviewCell.setOnClickListener(listHome.get(i).listener);
				}

				// Keeps the cells with the online or lock titles; the flag 1 reply branch changes
				// btn_lock and tv_lock.
				if (listHome.get(i).title == R.string.online) {
					button_onoroffline = btnCell;
					button_onoroffline_text = textviewCell;
				} else if (listHome.get(i).title == R.string.lock) {
					btn_lock = btnCell;
					tv_lock = textviewCell;
				}
				ll.addView(textviewCell);
			} else {
				TextView textviewCell = new TextView(this);
				LinearLayout.LayoutParams paramsText = new LinearLayout.LayoutParams(
						dip2px(this, 90), dip2px(this, 40));
				paramsText.gravity = Gravity.CENTER_HORIZONTAL;
				paramsText.setMargins(0, dip2px(this, 5), 0, dip2px(this, 5));
				textviewCell.setLayoutParams(paramsText);
				textviewCell.setGravity(Gravity.CENTER_HORIZONTAL);

				ll.addView(textviewCell);
			}
			
			row.addView(ll);
		}
		// The right page is attached only above nine items, so the flipper has one or two
		// children; initViewFlipper, run next in onResume, sizes the dots from that count.
		if(listHome.size() > 9)
			flipper.addView(right);
	}

	/**
	 * Walks from the end, so list.remove(i) never skips the element that shifts down into i.
	 */
	private void removeHiddenItems(List<HomeItem> list) {
		for (int i = list.size() - 1; i >= 0; i--) {
			if (list.get(i).title == R.string.parking
					|| list.get(i).title == R.string.mileage_count
					|| list.get(i).title == R.string.DeviceInfo
					|| list.get(i).title == R.string.DeviceMessage
					|| list.get(i).title == R.string.Navigation
					|| list.get(i).title == R.string.AlarmSetting
					|| list.get(i).title == R.string.Electronic) {
				list.remove(i);
			}
		}
	}

	/**
	 * Runs intView on the looper of the thread that built the activity, which is the UI thread;
	 * any exception is logged and swallowed.
	 */
	private Handler initViewHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			try {
				super.handleMessage(msg);
				intView();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	};

	/**
	 * Receives the poll thread's empty messages and sends GetDeviceStatus from the UI thread with
	 * flag 0 and this activity as listener. It passes device id, time zone, alarm filter and
	 * language code.
	 */
	private Handler gethandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			try {
				super.handleMessage(msg);
				WebService web = new WebService(Home.this, 0, null,
						"GetDeviceStatus");
				HashMap<String, Object> params = new HashMap<String, Object>();
				params.put("DeviceID", AppData.GetInstance(Home.this)
						.getSelectedDevice());
				params.put("TimeZones", AppData.GetInstance(Home.this)
						.getTimeZone());
				params.put("FilterWarn", AppData.GetInstance(Home.this).getAlarmSet());
				params.put("Language", getResources().getConfiguration().locale.getLanguage());
				web.addWebServiceListener(Home.this);
				web.SyncGet(params);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	};

	@Override
	protected void onResume() {
		super.onResume();

		// intView must run before initViewFlipper, since the dot count comes from the flipper
		// children that intView sets.
		intView();
		initViewFlipper();

		textView_Title.setText(AppData.GetInstance(Home.this)
				.getSelectedDeviceName());

		// Posts immediately, then every ten seconds, but only while the selected device id is
		// above zero. An interrupt from onPause ends the loop, whether it arrives during the sleep
		// or just before the next one.
		getThread = new Thread(new Runnable() {
			public void run() {
				try {
					while (true) {
						if (AppData.GetInstance(Home.this).getSelectedDevice() > 0) {
							gethandler.sendEmptyMessage(0);
						}
						Thread.sleep(10 * 1000);
					}
				} catch (InterruptedException e) { 
				}
			}
		});
		getThread.start();
	}

	@Override
	protected void onPause() {
		super.onPause();
		if (getThread != null) {
			getThread.interrupt();
		}
	}

	@Override
	public void onWebServiceReceive(String Tag, int FlagId, String Data) {
		try {
			// Flag 0 is the status poll reply.
			if (FlagId == 0) {
				JSONObject json = new JSONObject(Data);
				int State = json.getInt("state");
				if (State == 0) {
					new Location();

					String code = "";
					String extra = "";
					String statusText = "";
					// status is either a plain code or "code-extra"; for example "3-2h" gives code
					// 3 and extra "2h", which is shown after the localized word. A code not listed
					// leaves statusText empty.
					if (json.getString("status").indexOf("-") >= 0) {
						String[] s = json.getString("status").split("-");
						code = s[0];
						if (s.length > 1) {
							extra = s[1];
						}

					} else {
						code = json.getInt("status") + "";
					}
					switch (Integer.parseInt(code)) {
					case 0:
						statusText = getResources().getString(
								R.string.notenabled) + " " + extra;
						break;
					case 1:
						statusText = getResources().getString(
								R.string.movement) + " " + extra;
						break;
					case 2:
						statusText = getResources().getString(
								R.string.stationary) + " " + extra;
						break;
					case 3:
						// Status 3 reads as dormant for three models and as offline for the rest;
						// code 10 is always dormant.
						if (model == 106 || model == 196 || model == 107) {
							statusText = getResources().getString(
									R.string.dormant) + " " + extra;
						} else {
							statusText = getResources().getString(
									R.string.offline) + " " + extra;
						}
						break;
					case 4:
						statusText = getResources().getString(
								R.string.arrears) + " " + extra;
						break;
					case 10:
						statusText = getResources().getString(
								R.string.dormant) + " " + extra;
						break;
					}
					
					// isHidden keeps its value when the field is absent; any value other than "0"
					// sets it true.
					if(json.has("yinshen"))
					{
						isHidden = !json.getString("yinshen").equals("0");
					}
					
					final String status = AppData.GetInstance(Home.this)
							.getSelectedDeviceName() + " " + statusText;
					textView_Title.setText(status);
					// Titles under 15 characters use 21 dp text and longer ones 14 sp. For
					// example, an 8-character name plus a space and a 5-character status is 14
					// characters and gets 21 dp.
					if(status.length()<15){
						textView_Title.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 21);
					}else{
						textView_Title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
					}
					// A non-empty warnTxt shows the alarm bar with warnTime in front of it; an
					// empty one hides the bar. getString throws for a missing key, which ends
					// processing through the JSONException catch.
					if (json.getString("warnTxt") != null
							&& json.getString("warnTxt").length() > 0) {
						linearlayout_alarm.setVisibility(View.VISIBLE);
						textView_alarm.setText(json.getString("warnTime") + " " + json.getString("warnTxt"));
					} else {
						linearlayout_alarm.setVisibility(View.GONE);
					}
				} else if (State == 3001){
					logout();
				}
			}
			else if(FlagId == 2){
				// A flag 2 reply of "1" flips isHidden; any other reply leaves it unchanged.
				if(Data.equals("1"))
				{
					isHidden = !isHidden;
				}
			} else if (FlagId == 1) {
				// The negative codes map to error toasts. Any other reply toggles the lock cell
				// between lock and unlock, based on the text currently shown under the button.
				if (Data.equals("-1")) {
					Toast.makeText(Home.this, R.string.device_notexist,
							Toast.LENGTH_LONG).show();
				} else if (Data.equals("-2")) {
					Toast.makeText(Home.this, R.string.device_offline,
							Toast.LENGTH_LONG).show();
				} else if (Data.equals("-3")) {
					Toast.makeText(Home.this, R.string.command_send_failed,
							Toast.LENGTH_LONG).show();
				} else if (Data.equals("-4")) {
					Toast.makeText(Home.this, R.string.command_invalid,
							Toast.LENGTH_LONG).show();
				}else if (Data.equals("-5")) {
					Toast.makeText(Home.this, R.string.commandsave,
							Toast.LENGTH_LONG).show();
				} else {
					if (tv_lock.getText().toString()
							.equals(getString(R.string.lock))) {
						btn_lock.setBackgroundResource(R.drawable.ic_unlock);
						tv_lock.setText(R.string.unlock);
					} else {
						btn_lock.setBackgroundResource(R.drawable.ic_lock);
						tv_lock.setText(R.string.lock);
					}
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back presses always return true, so the activity never closes on Back. The first press
		// opens the exit dialog and repeated key events are ignored. Other keys go to the system.
		if ((keyCode == KeyEvent.KEYCODE_BACK)
				&& event.getRepeatCount() == 0) {
			dialog();
		}
		return keyCode == KeyEvent.KEYCODE_BACK || super.onKeyDown(keyCode, event);
	}

	/**
	 * Exit confirmation. Confirming stops the Alert service when push is off, then ends the whole
	 * process, which also ends the polling thread. Cancel only dismisses the dialog.
	 */
	protected void dialog() {
		AlertDialog.Builder dialog = new AlertDialog.Builder(Home.this);
		dialog.setMessage(R.string.sure_to_exit);
		dialog.setTitle(R.string.notice);
		dialog.setPositiveButton(R.string.confirm,
				new android.content.DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();

						if (!AppData.GetInstance(Home.this).isPush()) {
							Intent intent = new Intent(Home.this,
									Alert.class);
							// Setting the package limits the stop request to this app's own Alert
							// service.
							intent.setPackage(getPackageName());
							stopService(intent);
						}

						android.os.Process.killProcess(android.os.Process
								.myPid());
						System.exit(0);
					}
				});
		dialog.setNegativeButton(R.string.cancel,
				new android.content.DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
		dialog.create().show();
	}

	/**
	 * Clears the login flag first. With push on, it sends ExitAndroid with the user id for login
	 * type 0 and the device id otherwise, and opens Login once any reply arrives. Without push, it
	 * stops Alert and opens Login at once. finish removes Home in both cases.
	 */
	private void logout() {
		AppData.GetInstance(Home.this).setLogin(false);
		if (AppData.GetInstance(Home.this).isPush()) {
			WebService web = new WebService(this, 1, false, "ExitAndroid");
			HashMap<String, Object> params = new HashMap<String, Object>();
			if (AppData.GetInstance(Home.this).getLoginType() == 0) {
				params.put("ID", AppData.GetInstance(Home.this).getUserId());
			} else {
				params.put("ID", AppData.GetInstance(Home.this).getSelectedDevice());
			}
			params.put("TypeID", AppData.GetInstance(Home.this).getLoginType());
			web.addWebServiceListener(new WebServiceListener() {

				@Override
				public void onWebServiceReceive(String Tag,
						int FlagId, String Data) {
					Intent intent = new Intent();
					intent.setClass(Home.this, Login.class);
					startActivity(intent);
					finish();
				}
			});
			web.SyncGetReturnByThread(params);
		} else {
			Intent intent = new Intent(Home.this, Alert.class);
			intent.setPackage(getPackageName());
			stopService(intent);

			Intent intent2 = new Intent();
			intent2.setClass(Home.this, Login.class);
			startActivity(intent2);
			finish();
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Passes every touch to the detector, whose result becomes this method's return value.
		return detector.onTouchEvent(event);
	}

	/**
	 * Returning true claims the gesture from its down event, which GestureDetector needs in order
	 * to report the later fling.
	 */
	@Override
	public boolean onDown(MotionEvent e) {
		return true;
	}

	/**
	 * Uses only the horizontal distance from down to up and ignores velocity. For example, down at
	 * x=400 and up at x=250 gives 150, above 100, so the next page slides in from the right; -150
	 * shows the previous page. Since the flipper wraps, two pages alternate in either direction.
	 */
	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
			float velocityY) {
		float offsetX = e1.getX() - e2.getX();

		if (offsetX > FLING_MIN_DISTANCE) { // 如果靠左的距离大于滑动距离，使用左划动画
			// Stops any automatic flipping so the page changes only on the fling.
			flipper.stopFlipping();
			flipper.setInAnimation(AnimationUtils.loadAnimation(this,
					R.anim.push_left_in));
			flipper.setOutAnimation(AnimationUtils.loadAnimation(this,
					R.anim.push_left_out));
			flipper.showNext();
			setViewFlipperIndexRound();
			return true;

		} else if (offsetX < -FLING_MIN_DISTANCE) { // 如果靠左距离小于滑动距离，使用右划动画
			flipper.stopFlipping();
			flipper.setInAnimation(AnimationUtils.loadAnimation(this,
					R.anim.push_right_in));
			flipper.setOutAnimation(AnimationUtils.loadAnimation(this,
					R.anim.push_right_out));
			flipper.showPrevious();
			setViewFlipperIndexRound();
			return true;
		}
		return false;
	}

	@Override
	public void onLongPress(MotionEvent e) {
	}

	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
			float distanceY) {
		return false;
	}

	@Override
	public void onShowPress(MotionEvent e) {
	}

	@Override
	public boolean onSingleTapUp(MotionEvent e) {
		return false;
	}

	// 初始化viewFlipper的圆点视图
	private void initViewFlipper() {
		// Removes the old dots before creating one per current page; the first dot starts
		// selected.
		viewFlipper_roundLayout.removeAllViews();
		imageViews = new ImageView[flipper.getChildCount()];
		for (int i = 0; i < imageViews.length; i++) {
			ImageView imageView = new ImageView(this);
			imageViews[i] = imageView;
			if (i == 0) { // 默认选中第一张图片
				imageViews[i].setBackgroundResource(R.drawable.solid_point);
			} else {
				imageViews[i].setBackgroundResource(R.drawable.hollow_point);
			}
			viewFlipper_roundLayout.addView(imageViews[i]);
		}
	}

	// 设置viewFlipper的圆点索引
	private void setViewFlipperIndexRound() {
		// Marks the dot of the displayed page solid and every other dot hollow.
		int position = flipper.getDisplayedChild();
		for (int i = 0; i < imageViews.length; i++) {
			imageViews[position].setBackgroundResource(R.drawable.solid_point);
			if (position != i) {
				imageViews[i].setBackgroundResource(R.drawable.hollow_point);
			}
		}
	}

	
}
