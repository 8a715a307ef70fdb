// Stand-in for the Baidu map SDK (not served by Maven Central): only what the app calls.
package com.baidu.mapapi.map.offline;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Offline maps over a small fixed city list. Nothing is fetched: a started city advances 20% a
 * second until it is complete, and each step is reported as a type 0 state on the main thread.
 */
public class MKOfflineMap {
	static final int DOWNLOADING = 1, SUSPENDED = 3, FINISHED = 4;

	private static final Object[][] CITIES = { { "Beijing", 131, 63201280 }, { "Shanghai", 289, 52428800 },
			{ "Guangzhou", 257, 41943040 }, { "Shenzhen", 340, 36700160 } };

	private final Handler handler = new Handler(Looper.getMainLooper());
	/** Kept for the process, as the SDK keeps them on the device. */
	private static final Map<Integer, MKOLUpdateElement> downloads = new LinkedHashMap<Integer, MKOLUpdateElement>();
	private MKOfflineMapListener listener;

	public boolean init(MKOfflineMapListener listener) {
		this.listener = listener;
		return true;
	}

	public ArrayList<MKOLSearchRecord> getOfflineCityList() {
		ArrayList<MKOLSearchRecord> list = new ArrayList<MKOLSearchRecord>();
		for (Object[] city : CITIES) {
			MKOLSearchRecord record = new MKOLSearchRecord();
			record.cityName = (String) city[0];
			record.cityID = (Integer) city[1];
			record.size = (Integer) city[2];
			list.add(record);
		}
		return list;
	}

	/** Null when no city was started, as the SDK does. */
	public ArrayList<MKOLUpdateElement> getAllUpdateInfo() {
		return downloads.isEmpty() ? null : new ArrayList<MKOLUpdateElement>(downloads.values());
	}

	public MKOLUpdateElement getUpdateInfo(int cityID) {
		return downloads.get(cityID);
	}

	public boolean start(final int cityID) {
		MKOLUpdateElement e = downloads.get(cityID);
		if (e == null) {
			for (MKOLSearchRecord record : getOfflineCityList()) {
				if (record.cityID == cityID) {
					e = new MKOLUpdateElement();
					e.cityID = cityID;
					e.cityName = record.cityName;
				}
			}
			if (e == null)
				return false;
			downloads.put(cityID, e);
		}
		e.status = DOWNLOADING;
		step(e);
		return true;
	}

	private void step(final MKOLUpdateElement e) {
		if (listener != null)
			listener.onGetOfflineMapState(0, e.cityID);
		handler.postDelayed(new Runnable() {
			public void run() {
				if (e.status != DOWNLOADING || downloads.get(e.cityID) != e)
					return;
				e.ratio = Math.min(100, e.ratio + 20);
				if (e.ratio == 100)
					e.status = FINISHED;
				if (e.status == DOWNLOADING)
					step(e);
				else if (listener != null)
					listener.onGetOfflineMapState(0, e.cityID);
			}
		}, 1000);
	}

	public boolean pause(int cityID) {
		MKOLUpdateElement e = downloads.get(cityID);
		if (e == null || e.status != DOWNLOADING)
			return false;
		e.status = SUSPENDED;
		if (listener != null)
			listener.onGetOfflineMapState(0, cityID);
		return true;
	}

	public boolean remove(int cityID) {
		return downloads.remove(cityID) != null;
	}

	public void destroy() {
		handler.removeCallbacksAndMessages(null);
		listener = null;
	}
}
