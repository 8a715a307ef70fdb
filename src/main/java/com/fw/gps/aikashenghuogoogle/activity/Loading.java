/*
 * Splash screen: shows the loading layout full-screen with no title bar, then after one second
 * posts a message whose handler opens Login and finishes this activity, so Back does not return
 * here.
 */
package com.fw.gps.aikashenghuogoogle.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.Menu;
import android.view.Window;
import android.view.WindowManager;

import com.fw.gps.aikashenghuogoogle.R;

public class Loading extends Activity {

	protected static final int MSG_INIT_OK = 0;

	public Handler mHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			Intent	intent = new Intent();
			intent.setClass(Loading.this, Login.class);
			Loading.this.startActivity(intent);
			Loading.this.finish();
		};
			};

	Runnable timeOutTask = new Runnable() {//延时执行
		@Override
		public void run() {
			android.os.Message msg = android.os.Message.obtain();
			msg.what = MSG_INIT_OK;
			mHandler.sendMessage(msg);
		}
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);// 即：将标题栏取消
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);// 设置全屏
		setContentView(R.layout.loading);

		// timeOutTask runs after 1000 ms and only relays MSG_INIT_OK; handleMessage ignores what,
		// so any message reaching mHandler starts Login.
		mHandler.postDelayed(timeOutTask, 1000);
    }

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Returns true without inflating anything, so the menu has no items.
		return true;
	}
}
