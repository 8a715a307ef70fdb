/*
 * Hosts one inner map fragment at a time inside R.id.fMapView and forwards the IFMapView calls to
 * it: a Baidu map for type 1 and a Google map for types 2 to 4. Markers and polygons are kept in
 * hashMapOverlay by overlay id, and the open pop marker in popMarker, so restoreOverlay can redraw
 * them each time a new inner map reports it has loaded. The inner map's status and event callbacks
 * are relayed to the listeners set on this view. A broadcast receiver, registered in onResume and
 * unregistered in onPause, turns the my-location layer on or off as location providers change. Map
 * and tile types persist in the "config" preferences, and the static YWMapType lets other code
 * pick the matching coordinate system.
 */
package com.fw.map;

import android.app.AlertDialog;
import android.app.Fragment;
import android.app.FragmentTransaction;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.location.LocationManager;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.fw.gps.aikashenghuogoogle.R;
import com.fw.gps.aikashenghuogoogle.util.Application;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;

public class FMapView extends FMapFragment implements IFMapView {

	/**
	 * Makes onFMapLoadedListener fire only for the first inner map that loads; later loads after a
	 * type switch still restore overlays but do not call it again.
	 */
	private boolean firstLoad = true;

	/**
	 * Last known center and zoom. The inner map's status callback updates it, and it is replayed
	 * onto each new inner map so a type switch keeps the same view.
	 */
	private FMapStatus mapStatus;
	private int mapType, tileType;
	private IFMapView mapView;
	private Receiver gpsReceiver;
	private String GPS_ACTION = LocationManager.PROVIDERS_CHANGED_ACTION;
	private Context context = Application.getInstance();
	/**
	 * Overlays the caller has set, keyed by overlay id; they outlive any one inner map and are
	 * what restoreOverlay replays. Putting a second overlay with the same id replaces the first.
	 */
	private ConcurrentMap<String, FOverlay> hashMapOverlay = new ConcurrentHashMap<String, FOverlay>();
	private OnFMapStatusChangedListener onFMapStatusChangedListener;
	private OnFMapLoadedListener onFMapLoadedListener;
	private OnFMyLocationListener onFMyLocationListener;
	private OnPopClickListener onPopClickListener;
	private OnGeocodeListener onGeocodeListener;
	/**
	 * Marker whose pop is open, or null; restoreOverlay opens it again after a map switch.
	 */
	private FMarker popMarker;
	/**
	 * The requested states, kept so they can be applied to a newly loaded map and again when a
	 * location provider comes back.
	 */
	private boolean enableMyLocation, enableMyLocationCompass;
	private SharedPreferences sp = context.getSharedPreferences("config",
			Context.MODE_PRIVATE);
	/**
	 * Map type cached for the static helpers; 0 means not yet read, so they load it from
	 * preferences on first use.
	 */
	private static int YWMapType;
	private GGMapView ggMapView;
	private BDMapView bdMapView;

	public static FMapView newInstance() {
		return new FMapView();
	}

	/**
	 * Starts at zoom 2.8 on a WGS84 center and reads the saved map and tile types, defaulting both
	 * to 1 when none are stored.
	 */
	public FMapView() {
		mapStatus = new FMapStatus();
		mapStatus.setZoom(2.8f);
		mapStatus.setCenter(new FLatLon(FLatLon.WGS84, 27.4545, 104.011));
		mapType = sp.getInt("FMapView.MapType", 1);
		tileType = sp.getInt("FMapView.TileType", 1);
	}

	/**
	 * Saves the pair under the keys the constructor reads, so the next FMapView created starts
	 * with this type, and updates the cached static type at once; a map already shown is not
	 * changed.
	 */
	public static void setYWMapType(int MapType, int TileType) {
		SharedPreferences sp = Application.getInstance()
				.getSharedPreferences("config", Context.MODE_PRIVATE);
		sp.edit().putInt("FMapView.MapType", MapType).commit();
		sp.edit().putInt("FMapView.TileType", TileType).commit();
		YWMapType = MapType;
	}

	/**
	 * Names the coordinate family for the cached type, for example type 3 gives "Google" and type
	 * 5 gives "TDT"; any other value falls to the default branch.
	 */
	public static String getYWCoorType() {
		// Preferences are read only while the cache is unset, so if the stored value is itself 0
		// the read repeats on every call.
		if (YWMapType == 0) {
			SharedPreferences sp = Application.getInstance()
					.getSharedPreferences("config", Context.MODE_PRIVATE);
			YWMapType = sp.getInt("FMapView.MapType", 1);
		}

		switch (YWMapType) {
		case 1:
			return "BaiDu";
		case 2:
		case 3:
		case 4:
			return "Google";
		case 5:
			return "TDT";
		case 0:
		default:
			return "";
		}
	}

	/**
	 * Wraps the point in an FLatLon whose system follows the map type: BD09 for type 1, GCJ02 for
	 * types 2 to 4, and WGS84 for type 5. For type 0 or any unknown type it returns null, so callers
	 * must check for null.
	 */
	public static FLatLon getYWLatLon(double lat, double lon) {
		// Same lazy load as getYWCoorType, sharing the same static cache.
		if (YWMapType == 0) {
			SharedPreferences sp = Application.getInstance()
					.getSharedPreferences("config", Context.MODE_PRIVATE);
			YWMapType = sp.getInt("FMapView.MapType", 1);
		}

		switch (YWMapType) {
		case 1:
			return new FLatLon(FLatLon.BD09, lat, lon);
		case 2:
		case 3:
		case 4:
			return new FLatLon(FLatLon.GCJ02, lat, lon);
		case 5:
			return new FLatLon(FLatLon.WGS84, lat, lon);
		case 0:
		default:
			return null;
		}
	}

	/**
	 * Inflates only the container; initNewMap adds the inner map fragment into R.id.fMapView
	 * later.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fmapview, container, false);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// On a first creation mapView is still null, so this only records the status, and the
		// following setMapType then needs the fragment manager that now exists.
		setMapStatus(mapStatus);
		setMapType(mapType, tileType);
	}

	@Override
	public void setOnFMapStatusChangedListener(
			OnFMapStatusChangedListener onFMapStatusChangedListener) {
		this.onFMapStatusChangedListener = onFMapStatusChangedListener;
	}

	@Override
	public void setOnFMapLoadedListener(
			OnFMapLoadedListener onFMapLoadedListener) {
		this.onFMapLoadedListener = onFMapLoadedListener;
	}

	@Override
	public void setOnFMyLocationListener(
			OnFMyLocationListener onFMyLocationListener) {
		this.onFMyLocationListener = onFMyLocationListener;
	}

	@Override
	public void setOnPopClickListener(OnPopClickListener onPopClickListener) {
		this.onPopClickListener = onPopClickListener;
	}

	@Override
	public void setOnGeocodeListener(OnGeocodeListener onGeocodeListener) {
		this.onGeocodeListener = onGeocodeListener;
	}

	/**
	 * Item positions map to (type, tile) pairs: 0 gives (1,1), 1 gives (1,2), 2 gives (2,1), 3
	 * gives (2,2), 4 gives (3,1), 5 gives (3,2), 6 gives (4,1) and 7 gives (4,2). The chosen
	 * position is saved on its own key so the list reopens with it checked.
	 */
	public void showMapChangePop() {
		final String[] data = { "百度平面", "百度卫星", "谷歌平面", "谷歌卫星", "高德平面",
				"高德卫星", "谷歌中国平面", "谷歌中国卫星" };
		new AlertDialog.Builder(getActivity())
				.setTitle("地图选择")
				.setSingleChoiceItems(data,
						sp.getInt("FMapView.MapType.Position", 0),
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								sp.edit()
										.putInt("FMapView.MapType.Position",
												which).commit();
								// This status is filled with the current bounds but is never
								// passed anywhere. The switch only persists the pair and calls
								// setMapType; the static type follows it.
								FMapStatus status = new FMapStatus();
								switch (which) {
								case 0:
									status.setNortheast(mapStatus
											.getNortheast());
									status.setSouthwest(mapStatus
											.getSouthwest());
									sp.edit()
											.putInt("FMapView.MapType", 1)
											.commit();
									sp.edit()
											.putInt("FMapView.TileType", 1)
											.commit();
									setMapType(1, 1);
									break;
								case 1:
									status.setNortheast(mapStatus
											.getNortheast());
									status.setSouthwest(mapStatus
											.getSouthwest());
									sp.edit()
											.putInt("FMapView.MapType", 1)
											.commit();
									sp.edit()
											.putInt("FMapView.TileType", 2)
											.commit();
									setMapType(1, 2);
									break;
								case 2:
									status.setNortheast(mapStatus
											.getNortheast());
									status.setSouthwest(mapStatus
											.getSouthwest());
									sp.edit()
											.putInt("FMapView.MapType", 2)
											.commit();
									sp.edit()
											.putInt("FMapView.TileType", 1)
											.commit();
									setMapType(2, 1);
									break;
								case 3:
									status.setNortheast(mapStatus
											.getNortheast());
									status.setSouthwest(mapStatus
											.getSouthwest());
									sp.edit()
											.putInt("FMapView.MapType", 2)
											.commit();
									sp.edit()
											.putInt("FMapView.TileType", 2)
											.commit();
									setMapType(2, 2);
									break;
								case 4:
									status.setNortheast(mapStatus
											.getNortheast());
									status.setSouthwest(mapStatus
											.getSouthwest());
									sp.edit()
											.putInt("FMapView.MapType", 3)
											.commit();
									sp.edit()
											.putInt("FMapView.TileType", 1)
											.commit();
									setMapType(3, 1);
									break;
								case 5:
									status.setNortheast(mapStatus
											.getNortheast());
									status.setSouthwest(mapStatus
											.getSouthwest());
									sp.edit()
											.putInt("FMapView.MapType", 3)
											.commit();
									sp.edit()
											.putInt("FMapView.TileType", 2)
											.commit();
									setMapType(3, 2);
									break;
								case 6:
									status.setNortheast(mapStatus
											.getNortheast());
									status.setSouthwest(mapStatus
											.getSouthwest());
									sp.edit()
											.putInt("FMapView.MapType", 4)
											.commit();
									sp.edit()
											.putInt("FMapView.TileType", 1)
											.commit();
									setMapType(4, 1);
									break;
								case 7:
									status.setNortheast(mapStatus
											.getNortheast());
									status.setSouthwest(mapStatus
											.getSouthwest());
									sp.edit()
											.putInt("FMapView.MapType", 4)
											.commit();
									sp.edit()
											.putInt("FMapView.TileType", 2)
											.commit();
									setMapType(4, 2);
									break;
								}
								// Runs after setMapType has updated mapType, so the static helpers
								// see the newly chosen type.
								YWMapType = mapType;
								dialog.dismiss();
							}
						}).setPositiveButton("取消", null).create().show();
	}

	/**
	 * Merges the given status with the stored one in both directions: a null center or a zoom of 0
	 * or less is filled from the stored status, otherwise the stored one takes the new value.
	 * Example: zoom 15 with no center keeps the old center, stores zoom 15 and clears the stored
	 * bounds. The merged argument then goes to the inner map if one exists.
	 */
	@Override
	public void setMapStatus(FMapStatus mapStatus) {
		if (mapStatus.getCenter() == null)
			mapStatus.setCenter(this.mapStatus.getCenter());
		else
			this.mapStatus.setCenter(mapStatus.getCenter());

		if (mapStatus.getZoom() <= 0)
			mapStatus.setZoom(this.mapStatus.getZoom());
		else {
			this.mapStatus.setZoom(mapStatus.getZoom());
			// A new zoom makes the stored bounds stale, so they are dropped.
			this.mapStatus.setNortheast(null);
			this.mapStatus.setSouthwest(null);
		}
		if (Application.isLog)
			Log.i("MapView", "FMapView.setMapStatus:" + mapStatus.toString());
		if (mapView != null) {
			mapView.setMapStatus(mapStatus);
		}
	}

	/**
	 * A different type removes the old fragment in the same transaction that adds the new one; the
	 * same type only changes tiles on the current map. The comparison uses the old mapType,
	 * because the fields are updated only after the transaction is committed.
	 */
	@Override
	public void setMapType(int type, int type_tile) {
		FragmentTransaction fragmentTransaction = getFragmentManager()
				.beginTransaction();
		if (mapView != null) {
			if (mapType != type) {
				fragmentTransaction.remove((Fragment) mapView);
				mapView.removeAll();
				for (Map.Entry<String, FOverlay> entry : hashMapOverlay.entrySet()) {
					// Drops the object each overlay holds from the old map, so restoreOverlay can
					// draw it again on the new one.
					entry.getValue().setObject(null);
				}
				initNewMap(type, fragmentTransaction);
			} else
				mapView.setMapType(type, type_tile);
		} else {
			initNewMap(type, fragmentTransaction);
		}
		fragmentTransaction.commit();
		// The loaded callbacks created in initNewMap read tileType when they run, so they pick up
		// the value stored here.
		mapType = type;
		tileType = type_tile;
	}

	public int getMapType() {
		return mapType;
	}

	public int getTileType() {
		return tileType;
	}

	/**
	 * Type 1 creates a Baidu map; types 2 to 4 (Google, Gaode, Google China: all GCJ-02, as
	 * getYWLatLon has them) a Google map. For any other type mapView is left unchanged.
	 */
	private void initNewMap(final int type, FragmentTransaction fragmentTransaction) {
		switch (type) {
		case 1:
			bdMapView = BDMapView.newInstance();
			bdMapView.removeAll();
			bdMapView
					.setOnFMapStatusChangedListener(new OnFMapStatusChangedListener() {

						@Override
						public void OnFMapStatusChanged(FMapStatus status) {
							// Keeps the stored status in step with what the map shows, so a later
							// switch restores the same view.
							mapStatus = status;
							if (onFMapStatusChangedListener != null)
								onFMapStatusChangedListener
										.OnFMapStatusChanged(status);
						}
					});
			bdMapView
					.setOnFMapLoadedListener(new OnFMapLoadedListener() {

						@Override
						public void OnFMapLoaded() {
							// On load the stored status and type are reapplied, my-location only
							// if a provider is on, then the overlays and the open pop, and last
							// the one-time caller notification.
							if (mapStatus != null)
								bdMapView.setMapStatus(mapStatus);
							bdMapView.setMapType(type, tileType);
							if (checkGPS(false)) {
								bdMapView.setMyLocationEnabled(enableMyLocation);
								bdMapView
										.setMyLocationCompassEnable(enableMyLocationCompass);
							}
							restoreOverlay();
							if (firstLoad) {
								firstLoad = false;
								if (onFMapLoadedListener != null)
									onFMapLoadedListener.OnFMapLoaded();
							}
						}

					});
			bdMapView.setOnFMyLocationListener(new OnFMyLocationListener() {

				@Override
				public void onReceiveLocation(FLatLon latLon) {
					if (onFMyLocationListener != null)
						onFMyLocationListener.onReceiveLocation(latLon);
				}
			});
			bdMapView.setOnPopClickListener(new OnPopClickListener() {

				@Override
				public void OnPopClick(FMarker marker) {
					if (onPopClickListener != null)
						onPopClickListener.OnPopClick(marker);
				}
			});
			bdMapView.setOnGeocodeListener(new OnGeocodeListener() {

				@Override
				public void OnGeocode(String msg) {
					if (onGeocodeListener != null)
						onGeocodeListener.OnGeocode(msg);
				}
			});
			// The fragment's own toString serves as its tag.
			fragmentTransaction.add(R.id.fMapView, bdMapView, bdMapView
					.toString());
			// Also set before loading, and again in the loaded callback once the map can use it.
			bdMapView.setMapStatus(mapStatus);
			mapView = bdMapView;
			break;
		case 2:
		case 3:
		case 4:
			ggMapView = GGMapView.newInstance();
			ggMapView.removeAll();
			ggMapView
					.setOnFMapStatusChangedListener(new OnFMapStatusChangedListener() {

						@Override
						public void OnFMapStatusChanged(FMapStatus status) {
							mapStatus = status;
							if (onFMapStatusChangedListener != null)
								onFMapStatusChangedListener
										.OnFMapStatusChanged(status);
						}
					});
			ggMapView
					.setOnFMapLoadedListener(new OnFMapLoadedListener() {

						@Override
						public void OnFMapLoaded() {
							// The Google branch applies the type before the status, the reverse of
							// the Baidu branch.
							ggMapView.setMapType(type, tileType);
							if (mapStatus != null)
								ggMapView.setMapStatus(mapStatus);
							if (checkGPS(false)) {
								ggMapView.setMyLocationEnabled(enableMyLocation);
								ggMapView
										.setMyLocationCompassEnable(enableMyLocationCompass);
							}
							restoreOverlay();
							if (firstLoad) {
								firstLoad = false;
								if (onFMapLoadedListener != null)
									onFMapLoadedListener.OnFMapLoaded();
							}
						}
					});
			ggMapView.setOnFMyLocationListener(new OnFMyLocationListener() {

				@Override
				public void onReceiveLocation(FLatLon latLon) {
					if (onFMyLocationListener != null)
						onFMyLocationListener.onReceiveLocation(latLon);
				}
			});
			ggMapView.setOnPopClickListener(new OnPopClickListener() {

				@Override
				public void OnPopClick(FMarker marker) {
					if (onPopClickListener != null)
						onPopClickListener.OnPopClick(marker);
				}
			});
			ggMapView.setOnGeocodeListener(new OnGeocodeListener() {

				@Override
				public void OnGeocode(String msg) {
					if (onGeocodeListener != null)
						onGeocodeListener.OnGeocode(msg);
				}
			});
			fragmentTransaction.add(R.id.fMapView, ggMapView, ggMapView
					.toString());
			ggMapView.setMapStatus(mapStatus);
			mapView = ggMapView;
			break;
		}
	}

	/**
	 * Matches the exact class, so only FMarker and FPolygon instances are replayed; the pop is
	 * shown last, after its marker is on the map.
	 */
	private void restoreOverlay() {
		if (mapView != null) {
			for (Map.Entry<String, FOverlay> entry : hashMapOverlay.entrySet()) {
				Class<?> clazz = entry.getValue().getClass();
				if (clazz == FMarker.class) {
					mapView.setMarker((FMarker) entry.getValue());
				} else if (clazz == FPolygon.class) {
					mapView.setPolygon((FPolygon) entry.getValue());
				}
			}
			if (popMarker != null)
				mapView.showPop(popMarker);
		}
	}

	@Override
	public void setZoom(float zoomLevel) {
		if (mapView != null)
			mapView.setZoom(zoomLevel);
	}

	/**
	 * Null until an inner map exists, unlike the mapStatus field, which always holds a value.
	 */
	@Override
	public FMapStatus getMapStatus() {
		if (mapView != null)
			return mapView.getMapStatus();
		return null;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		if (mapView != null) {
			mapView.removeAll();
			mapView.onDestroy();
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		if (mapView != null)
			mapView.onPause();
		context.unregisterReceiver(gpsReceiver);
	}

	@Override
	public void onResume() {
		super.onResume();
		if (mapView != null)
			mapView.onResume();

		// The receiver is registered on every resume and unregistered in onPause.
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction(GPS_ACTION);
		if (gpsReceiver == null) {
			gpsReceiver = new Receiver();
		}
		context.registerReceiver(gpsReceiver, intentFilter);
	}

	@Override
	public float getMaxZoomLevel() {
		if (mapView != null)
			return mapView.getMaxZoomLevel();
		// -1 means no inner map exists yet; getMinZoomLevel does the same.
		return -1;
	}

	@Override
	public float getMinZoomLevel() {
		if (mapView != null)
			return mapView.getMinZoomLevel();
		return -1;
	}

	/**
	 * The wish is stored even when location is off, so the loaded callback or Receiver can apply
	 * it later; passing true makes checkGPS show a toast when both providers are off.
	 */
	@Override
	public void setMyLocationEnabled(boolean enabled) {
		this.enableMyLocation = enabled;
		if (checkGPS(true)) {
			if (mapView != null)
				mapView.setMyLocationEnabled(enableMyLocation);
		}
	}

	@Override
	public void setMyLocationCompassEnable(boolean enabled) {
		this.enableMyLocationCompass = enabled;
		if (mapView != null)
			mapView.setMyLocationCompassEnable(enableMyLocationCompass);
	}

	/**
	 * On a provider change, shows my location again if the user requested it and a provider is on,
	 * and hides it when both are off.
	 */
	class Receiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().matches(GPS_ACTION)) {
				if (mapView != null) {
					if (checkGPS(false)) {
						mapView.setMyLocationEnabled(enableMyLocation);
					} else {
						mapView.setMyLocationEnabled(false);
					}
				}
			}
		}

	}

	/**
	 * Returns true when either GPS or network location is enabled. When showToast is true and both are
	 * off, a toast also tells the user.
	 */
	private boolean checkGPS(boolean showToast) {
		final LocationManager manager = (LocationManager) context
				.getSystemService(Context.LOCATION_SERVICE);
		boolean gps = manager.isProviderEnabled(LocationManager.GPS_PROVIDER);
		boolean network = manager
				.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
		if (!gps && !network) {// 检查是否打开
			if (showToast) {
				Toast.makeText(context, R.string.checkGPS_PS,
						Toast.LENGTH_LONG).show();
			}
			return false;
		} else
			return true;
	}

	@Override
	public void setMarker(FMarker marker) {
		// Stored first, so the marker is drawn on the next restoreOverlay even if no map exists
		// yet.
		hashMapOverlay.put(marker.getOverlayId(), marker);
		if (mapView != null)
			mapView.setMarker(marker);
	}

	@Override
	public void removeMarker(FMarker marker) {
		// Only markers whose id was stored are removed from the inner map; a marker never passed
		// to setMarker is ignored.
		FOverlay overlay = hashMapOverlay.get(marker.getOverlayId());
		if (overlay != null) {
			if (mapView != null)
				mapView.removeMarker(marker);
			hashMapOverlay.remove(marker.getOverlayId());
		}
	}

	@Override
	public void setPolygon(FPolygon polygon) {
		hashMapOverlay.put(polygon.getOverlayId(), polygon);
		if (mapView != null)
			mapView.setPolygon(polygon);
	}

	@Override
	public void removePolygon(FPolygon polygon) {
		if (hashMapOverlay.get(polygon.getOverlayId()) != null) {
			if (mapView != null)
				mapView.removePolygon(polygon);
			hashMapOverlay.remove(polygon.getOverlayId());
		}
	}

	@Override
	public void removeAll() {
		if (mapView != null)
			mapView.removeAll();
		// Clearing the store as well keeps removed overlays from coming back on the next map
		// switch.
		hashMapOverlay.clear();
	}

	@Override
	public void showAll(List<FLatLon> points) {
		if (mapView != null)
			mapView.showAll(points);
	}

	@Override
	public void showPop(FMarker marker) {
		if (mapView != null)
			mapView.showPop(marker);
		// Remembered even with no inner map, so restoreOverlay opens it when a map loads.
		popMarker = marker;
	}

	@Override
	public void hiddenPop() {
		if (mapView != null)
			mapView.hiddenPop();
		popMarker = null;
	}

	@Override
	public void getGeocode(FLatLon latLon) {
		if (mapView != null)
			mapView.getGeocode(latLon);
	}

	@Override
	public boolean isSupoortSmoothMove() {
		if (mapView != null)
			return mapView.isSupoortSmoothMove();
		// Reports false while no inner map exists.
		return false;
	}
}
