package com.fw.gps.aikashenghuogoogle.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class Alert extends Service {

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
}
