/*
 * Reuses Message's listing with this screen's layout and a back button that just finishes. It
 * makes the request ask about the selected device, sending its ID with TypeID 1, instead of
 * another owner. Every other part of the screen comes from Message.
 */
package com.fw.gps.aikashenghuogoogle.activity;

import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;

import com.fw.gps.aikashenghuogoogle.R;
import com.fw.gps.aikashenghuogoogle.util.AppData;

import java.util.HashMap;

/** Home's DeviceMessage item: the alarm messages of the selected device, as Message lists them. */
public class DeviceMessage extends Message {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		findViewById(R.id.button_back).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	@Override
	protected int layout() {
		return R.layout.devicemessage;
	}

	@Override
	protected void putOwner(HashMap<String, Object> params) {
		params.put("ID", AppData.GetInstance(this).getSelectedDevice());
		params.put("TypeID", 1);
	}
}
