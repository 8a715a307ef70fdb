/*
 * Hosts four tabs (home, device list, monitoring, messages), each built from the same indicator
 * layout and backed by its own activity. After building the tabs it asks for notification
 * permission on Android 13 and later. While resumed it listens for the "com.fw.gps.device"
 * broadcast and jumps back to the first tab when one arrives. The receiver is registered in
 * onResume and unregistered in onPause, so those two calls must stay paired. Back opens an exit
 * confirmation instead of closing the activity.
 */
package com.fw.gps.aikashenghuogoogle.activity;

import android.Manifest;
import android.app.AlertDialog;
import android.app.TabActivity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TabHost;
import android.widget.TabHost.TabSpec;
import android.widget.TextView;

import com.fw.gps.aikashenghuogoogle.R;

public class Main extends TabActivity {
	
	private TabHost tabhost;
	/**
	 * Request code passed to requestPermissions; it comes back as requestCode in
	 * onRequestPermissionsResult.
	 */
	private int REQUEST_PERMISSION = 1;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.main);
		
		tabhost = getTabHost();
		
		// Each tab inflates its own indicator view from main_tab_item_view and sets its text and
		// icon; the tag strings such as "tab_home" identify the tabs inside the host.
		View view1=LayoutInflater.from(this).inflate(R.layout.main_tab_item_view,null);
		TextView tv1=(TextView) view1.findViewById(R.id.tab_item_view_textview);
		ImageView iv1=(ImageView) view1.findViewById(R.id.tab_item_view_imageview);
		tv1.setText(R.string.Home);
		iv1.setImageResource(R.drawable.main_tab_home);
		Intent intent1=new Intent().setClass(this, Home.class);
		TabSpec spec1=tabhost.newTabSpec("tab_home").setIndicator(view1).setContent(intent1);
		tabhost.addTab(spec1);
		
		View view2=LayoutInflater.from(this).inflate(R.layout.main_tab_item_view,null);
		TextView tv2=(TextView) view2.findViewById(R.id.tab_item_view_textview);
		ImageView iv2=(ImageView) view2.findViewById(R.id.tab_item_view_imageview);
		tv2.setText(R.string.DeviceList);
		iv2.setImageResource(R.drawable.main_tab_list);
		Intent intent2=new Intent().setClass(this, DeviceList.class);
		TabSpec spec2=tabhost.newTabSpec("tab_list").setIndicator(view2).setContent(intent2);
		tabhost.addTab(spec2);
		
		View view3=LayoutInflater.from(this).inflate(R.layout.main_tab_item_view,null);
		TextView tv3=(TextView) view3.findViewById(R.id.tab_item_view_textview);
		ImageView iv3=(ImageView) view3.findViewById(R.id.tab_item_view_imageview);
		tv3.setText(R.string.Monitoring);
		iv3.setImageResource(R.drawable.main_tab_tracking);
		Intent intent3=new Intent();
		intent3.setClass(this,Monitoring.class );
		TabSpec spec3=tabhost.newTabSpec("tab_monitoring").setIndicator(view3).setContent(intent3);
		tabhost.addTab(spec3);
		
		View view4=LayoutInflater.from(this).inflate(R.layout.main_tab_item_view,null);
		TextView tv4=(TextView) view4.findViewById(R.id.tab_item_view_textview);
		ImageView iv4=(ImageView) view4.findViewById(R.id.tab_item_view_imageview);
		tv4.setText(R.string.Message);
		iv4.setImageResource(R.drawable.main_tab_message);
		Intent intent4=new Intent().setClass(this, Message.class);
		TabSpec spec4=tabhost.newTabSpec("tab_message").setIndicator(view4).setContent(intent4);
		tabhost.addTab(spec4);
		
        tabhost.setOnTabChangedListener(new TabHost.OnTabChangeListener() {

			@Override
			public void onTabChanged(String tabId) {

			}
		});

		mayRequestPermissions();
	}

	private void mayRequestPermissions() {
		// Runtime permissions exist only from API 23, so older versions return at once. From 23 to
		// 32 nothing is requested, because the only permission asked for, POST_NOTIFICATIONS,
		// applies from API 33.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {

			return;
		} else {
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
				// If the permission is already granted, the system prompt is skipped.
				if (checkSelfPermission(Manifest.permission.POST_NOTIFICATIONS)== PackageManager.PERMISSION_GRANTED){
					return;
				}
				requestPermissions(new String[]{Manifest.permission.POST_NOTIFICATIONS},REQUEST_PERMISSION);
			}
		}
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		// 请求被中断时结果数组为空
		if (grantResults.length > 0) {
			int grantResult = grantResults[0];
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The repeat-count check opens the dialog once per press, not
		// once per auto-repeat. Returning true consumes Back, so Back never closes the activity
		// directly; other keys go to the system.
		if ((keyCode == KeyEvent.KEYCODE_BACK) && (event.getRepeatCount() == 0))
			dialog();
		return keyCode == KeyEvent.KEYCODE_BACK || super.onKeyDown(keyCode, event);
	}
	
	@Override
	protected void onPause()
	{
		super.onPause();
		// Must match the registration in onResume, because unregistering a receiver that is not
		// registered throws IllegalArgumentException.
		unregisterReceiver(deviceReceiver);
	}
	@Override
	protected void onResume()
	{
		super.onResume();
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.fw.gps.device");
		// From API 26 the overload with flags is used; RECEIVER_EXPORTED lets broadcasts from
		// other apps reach the receiver too.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			registerReceiver(deviceReceiver,filter, Context.RECEIVER_EXPORTED);
		}else{
			registerReceiver(deviceReceiver,filter);
		}

	}
	private BroadcastReceiver deviceReceiver = new BroadcastReceiver()
	{
		public void onReceive(Context context, Intent intent)
		{
			// Index 0 is the home tab, the first one added in onCreate.
			if (intent.getAction().equals("com.fw.gps.device"))
				tabhost.setCurrentTab(0);
		}
	};

	protected void dialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(R.string.sure_to_exit);
		builder.setTitle(R.string.notice);
		builder.setPositiveButton(R.string.confirm,
				new android.content.DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						// Confirming kills the whole process rather than finishing the activity,
						// which ends every tab's activity at once.
						android.os.Process
								.killProcess(android.os.Process.myPid());
					}
				});
		builder.setNegativeButton(R.string.cancel,
				new android.content.DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						// Cancel only closes the dialog and leaves the activity as it was.
						dialog.dismiss();
					}
				});
		builder.create().show();
	}
}
