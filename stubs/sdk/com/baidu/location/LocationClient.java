// Stand-in for the Baidu location SDK (not served by Maven Central): only what the app calls.
package com.baidu.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;

import com.fw.map.utils.CoordinateUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Reports the last fix that Android's LocationManager has (GPS, else network), converted to the
 * option's coordinate type, on the main thread: once at start, then every scanSpan ms until stop.
 * With no fix known nothing is reported.
 */
public class LocationClient {
	private static boolean agreePrivacy;

	private final Context context;
	private final Handler handler = new Handler(Looper.getMainLooper());
	private final List<BDLocationListener> listeners = new ArrayList<BDLocationListener>();
	private LocationClientOption option = new LocationClientOption();
	private final Runnable report = new Runnable() {
		public void run() {
			BDLocation location = lastLocation();
			if (location != null)
				for (BDLocationListener listener : listeners)
					listener.onReceiveLocation(location);
			if (option.scanSpan >= 1000)
				handler.postDelayed(this, option.scanSpan);
		}
	};

	/** Like the SDK, refuses to be made before privacy consent is given. */
	public LocationClient(Context context) throws Exception {
		if (!agreePrivacy)
			throw new Exception("LocationClient: privacy not agreed");
		this.context = context;
	}

	public static void setAgreePrivacy(boolean agree) {
		agreePrivacy = agree;
	}

	public void registerLocationListener(BDLocationListener listener) {
		listeners.add(listener);
	}

	public void setLocOption(LocationClientOption option) {
		this.option = option;
	}

	public void start() {
		handler.removeCallbacks(report);
		handler.post(report);
	}

	public void stop() {
		handler.removeCallbacks(report);
	}

	private BDLocation lastLocation() {
		LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		Location fix = null;
		try {
			fix = manager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
			if (fix == null)
				fix = manager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
		} catch (SecurityException e) {
			return null;
		}
		if (fix == null)
			return null;
		// Only the device's last known fix is read, unlike the SDK, which locates the device
		// itself.
		double[] p = { fix.getLongitude(), fix.getLatitude() };
		if ("gcj02".equals(option.coorType) || "bd09ll".equals(option.coorType))
			p = CoordinateUtils.wgs84togcj02(p[0], p[1]);
		if ("bd09ll".equals(option.coorType))
			p = CoordinateUtils.gcj02tobd09(p[0], p[1]);
		return new BDLocation(p[1], p[0], fix.getAccuracy());
	}
}
