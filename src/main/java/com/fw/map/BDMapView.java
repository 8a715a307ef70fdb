/*
 * Shows a Baidu map SDK map inside a fragment and serves the IFMapView calls on it.
 * onActivityCreated places a child MapFragment in the layout and polls it with a Timer until its
 * map is ready. loadhandler then wires the SDK listeners, reapplies the stored location setting
 * and FMapStatus, and reports that the map has loaded. Overlays are kept in two maps, by overlay
 * id and by SDK Marker, so they can be updated in place, removed and matched to clicks. Location
 * fixes, orientation-sensor headings and reverse-geocode results run on their own callbacks and
 * reach the caller through the registered listeners; methods that use baiduMap without a null
 * check need the map to have loaded first.
 */
package com.fw.map;

import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.InfoWindow;
import com.baidu.mapapi.map.MapFragment;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.MyLocationConfiguration;
import com.baidu.mapapi.map.MyLocationData;
import com.baidu.mapapi.map.Overlay;
import com.baidu.mapapi.map.PolylineOptions;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.model.LatLngBounds;
import com.baidu.mapapi.search.core.SearchResult;
import com.baidu.mapapi.search.geocode.GeoCodeResult;
import com.baidu.mapapi.search.geocode.GeoCoder;
import com.baidu.mapapi.search.geocode.OnGetGeoCoderResultListener;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeOption;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeResult;
import com.fw.gps.aikashenghuogoogle.R;
import com.fw.gps.aikashenghuogoogle.util.Application;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;

/**
 * Most SDK calls are guarded by a baiduMap null check, because baiduMap stays null until the load
 * timer finds it. Calls made before that are either dropped or stored and replayed by loadhandler.
 */
public class BDMapView extends FMapFragment implements IFMapView {

    /**
     * Non-null only while the load poll is running. It is cancelled and cleared either by the poll
     * once the map is ready or by onDestroy.
     */
    private Timer timerLoad;
    /**
     * mapView and baiduMap are copied from the child MapFragment by the load timer. They stay null
     * until both are available.
     */
    private MapView mapView;
    private BaiduMap baiduMap;
    /**
     * A single InfoWindow, created by the first showPop and then moved and re-shown for every
     * later pop.
     */
    private InfoWindow infoWindow;

    /**
     * Returns a new, unconfigured instance. The map itself only exists after onActivityCreated and
     * the load poll have run.
     */
    public static BDMapView newInstance() {
        return new BDMapView();
    }

    /**
     * The inflated layout supplies the R.id.bdMapView container that onActivityCreated fills with
     * the SDK MapFragment.
     */
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fmapview_baidu, container, false);
    }

    /**
     * The child fragment that owns the SDK MapView. It is added through the FragmentManager
     * returned by getFragmentManager, not a child manager.
     */
    private MapFragment mapFragment;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The replace transaction is committed asynchronously, so the MapFragment's view and map
        // are not ready on return. That is why the timer below polls for them instead of reading
        // them here.
        mapFragment = new MapFragment();
        FragmentManager fm = getFragmentManager();
        FragmentTransaction fragmentTransaction = fm.beginTransaction();
        fragmentTransaction.replace(R.id.bdMapView, mapFragment);
        fragmentTransaction.commit();

        timerLoad = new Timer();
        // Polls every 100 ms, starting after 100 ms, on the Timer's own thread. Once both the view
        // and the map are non-null it stops itself and hands setup to loadhandler, which runs on
        // the thread that created this fragment.
        timerLoad.schedule(new TimerTask() {
            @Override
            public void run() {
                mapView = mapFragment.getMapView();
                baiduMap = mapFragment.getBaiduMap();
                if (mapView != null && baiduMap != null) {
                    timerLoad.cancel();
                    timerLoad = null;
                    loadhandler.sendEmptyMessage(0);
                }
            }
        }, 100, 100);
    }

    /**
     * Created on the first enable and kept afterwards. Disabling only stops it, and onResume
     * restarts it while enableMyLocation is set.
     */
    LocationClient mLocClient;

    /**
     * Remembered so that loadhandler and onResume can apply it again when the map or activity
     * becomes ready.
     */
    private boolean enableMyLocation;

    /**
     * Enabling starts a location client that delivers BD09 fixes every 10 s. Each fix updates the
     * map's location layer and, if the compass is on, the compass marker, and it is passed to
     * onFMyLocationListener. Disabling stops the client and hides the layer. Any exception during
     * client setup is only printed.
     */
    public void setMyLocationEnabled(boolean enabled) {
        enableMyLocation = enabled;
        if (enabled) {
            if (mLocClient == null) {
                try {
                    // Privacy consent is set before the LocationClient is constructed.
                    LocationClient.setAgreePrivacy(true);
                    mLocClient = new LocationClient(context);
                    mLocClient.registerLocationListener(new BDLocationListener() {
                        @Override
                        public void onReceiveLocation(BDLocation location) {
                            // A fix that is null or sits exactly at 0,0 is dropped before anything
                            // is stored.
                            if (location == null || (location != null && (location.getLongitude() == 0 && location.getLatitude() == 0))) {
                                return;
                            }
                            // Also drops fixes within 1e-8 degrees of 0,0 on both axes. For
                            // example, latitude 5e-9 and longitude -3e-9 fall into the empty
                            // branch and are ignored.
                            if ((location.getLongitude() < 0.00000001 && location.getLatitude() < 0.00000001)
                                    && (location.getLongitude() > -0.00000001 && location.getLatitude() > -0.00000001)) {
                            } else {
                                myLocation = location;
                                if (onFMyLocationListener != null) {
                                    // The fix is reported in BD09 because the client below is set
                                    // to bd09ll coordinates.
                                    FLatLon latLng = new FLatLon(FLatLon.BD09, location.getLatitude(), location.getLongitude());
                                    onFMyLocationListener.onReceiveLocation(latLng);
                                }
                                if (baiduMap != null) {
                                    // The heading comes from mCurrentDirection, the last value
                                    // stored by the sensor listener. It stays 0 until the compass
                                    // is enabled and a sensor event has moved the heading by more
                                    // than 1 degree.
                                    MyLocationData locData = new MyLocationData.Builder()
                                            .accuracy(location.getRadius())
                                            .direction(mCurrentDirection).latitude(location.getLatitude())
                                            .longitude(location.getLongitude()).build();
                                    baiduMap.setMyLocationData(locData);
                                    if (enableMyLocationCompass) {
                                        // The compass marker is created on the first fix after the
                                        // compass is enabled, and only moved afterwards. removeAll
                                        // and disabling the compass reset it to null, so the next
                                        // fix creates it again.
                                        if (markerCompass == null) {
                                            BitmapDescriptor bitmapDescriptor = null;
                                            Locale locale = getResources().getConfiguration().locale;
                                            String language = locale.getLanguage();
                                            // Any locale whose language code contains "zh" gets
                                            // map_compass; every other locale gets map_compass_en.
                                            if (language.indexOf("zh") > -1) {
                                                bitmapDescriptor = BitmapDescriptorFactory.fromResource(R.drawable.map_compass);
                                            } else {
                                                bitmapDescriptor = BitmapDescriptorFactory.fromResource(R.drawable.map_compass_en);
                                            }
                                            // The marker is a flat, centred icon whose rotation
                                            // starts at the map's current rotation. The map-status
                                            // listener in loadhandler keeps it in step as the map
                                            // rotates.
                                            MarkerOptions options = new MarkerOptions().position(new LatLng(myLocation.getLatitude(), myLocation.getLongitude())).icon(bitmapDescriptor)
                                                    .zIndex(9)
                                                    .anchor(0.5f, 0.5f)
                                                    .draggable(true)
                                                    .flat(true)
                                                    .rotate(baiduMap.getMapStatus().rotate);
                                            markerCompass = (Marker) baiduMap.addOverlay(options);
                                        } else {
                                            markerCompass.setPosition(new LatLng(myLocation.getLatitude(), myLocation.getLongitude()));
                                            markerCompass.setRotate(baiduMap.getMapStatus().rotate);
                                        }
                                    }

                                }
                            }
                        }
                    });
                    // GPS is on, coordinates are bd09ll, so they can be used on this map without
                    // conversion, and the scan span is 10000 ms between fixes.
                    LocationClientOption option = new LocationClientOption();
                    option.setOpenGps(true);
                    option.setCoorType("bd09ll");
                    option.setScanSpan(10000);
                    mLocClient.setLocOption(option);
                    mLocClient.start();
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
            // This is also reached when the client already exists. When baiduMap is still null,
            // loadhandler calls this method again later to turn the layer on.
            if (baiduMap != null) baiduMap.setMyLocationEnabled(true);
        } else {
            if (mLocClient != null) {
                mLocClient.stop();
            }
            if (baiduMap != null) baiduMap.setMyLocationEnabled(false);
        }
    }

    /**
     * enableMyLocationCompass is read by the location callback, onPause and onResume to decide
     * whether to feed the compass marker and whether the sensor listener should be registered.
     */
    private boolean enableMyLocationCompass;
    private Marker markerCompass;

    @Override
    public void setMyLocationCompassEnable(boolean enabled) {
        enableMyLocationCompass = enabled;
        if (enabled) {
            // If the map is not loaded yet, this configuration is skipped, and loadhandler does
            // not reapply it.
            if (baiduMap != null) baiduMap.setMyLocationConfiguration(new MyLocationConfiguration(MyLocationConfiguration.LocationMode.NORMAL, true, null));

            mSensorManager.registerListener(mSensorEventListener, mSensorManager.getDefaultSensor(Sensor.TYPE_ORIENTATION), SensorManager.SENSOR_DELAY_GAME);
        } else {
            if (markerCompass != null) {
                markerCompass.remove();
                markerCompass = null;
            }

            mSensorManager.unregisterListener(mSensorEventListener);
        }
    }

    /**
     * The last fix accepted by the location listener. The sensor listener reuses its position and
     * radius when only the heading changes.
     */
    private BDLocation myLocation;
    /**
     * lastX is the sensor value at the last redraw, and mCurrentDirection is that value truncated
     * to whole degrees for MyLocationData.
     */
    private Double lastX = 0.0;
    private int mCurrentDirection = 0;

    /**
     * Rebuilds the location data from the stored fix and the new heading. Both myLocation and
     * baiduMap must be present for this, so headings before the first fix are only remembered.
     */
    private SensorEventListener mSensorEventListener = new SensorEventListener() {
        @Override
        public void onSensorChanged(SensorEvent event) {
            // For an orientation sensor, values[DATA_X] is the azimuth in degrees. With lastX at
            // 0, events of 0.6 and then 1.2 give one redraw, at 1.2, with direction 1.
            double x = event.values[SensorManager.DATA_X];
            // The location layer is redrawn only when the heading moves by more than 1 degree
            // since the last redraw. lastX is updated only then, so slow drift below 1 degree
            // per event still adds up to a redraw.
            if (Math.abs(x - lastX) > 1.0) {
                // The cast truncates, so both 1.2 and 1.9 become 1.
                mCurrentDirection = (int) x;
                lastX = x;

                if (myLocation != null && baiduMap != null) {
                    MyLocationData locData = new MyLocationData.Builder()
                            .accuracy(myLocation.getRadius())
                            .direction(mCurrentDirection).latitude(myLocation.getLatitude())
                            .longitude(myLocation.getLongitude()).build();
                    baiduMap.setMyLocationData(locData);
                }
            }
        }

        @Override
        public void onAccuracyChanged(Sensor sensor, int accuracy) {

        }
    };
    /**
     * Runs once, when the load poll first finds the map. It turns on the scale bar, hides the zoom
     * buttons and installs the status and marker-click listeners. It then replays
     * setMyLocationEnabled and any FMapStatus stored before loading, and finally fires
     * OnFMapLoaded. An exception at any step is printed and skips the steps after it, including
     * the loaded callback.
     */
    private Handler loadhandler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            try {
                super.handleMessage(msg);
                mapView.showScaleControl(true);
                mapView.showZoomControls(false);
                baiduMap.setOnMapStatusChangeListener(new BaiduMap.OnMapStatusChangeListener() {
                    @Override
                    public void onMapStatusChangeStart(MapStatus mapStatus) {
                    }

                    @Override
                    public void onMapStatusChangeStart(MapStatus mapStatus, int i) {
                    }

                    // During a gesture only the compass marker's rotation is kept in step. The
                    // full status is recomputed and reported once the change finishes.
                    @Override
                    public void onMapStatusChange(MapStatus mapStatus) {
                        if (markerCompass != null) {
                            markerCompass.setRotate(mapStatus.rotate);
                        }
                    }

                    @Override
                    public void onMapStatusChangeFinish(MapStatus mapStatus) {
                        if (markerCompass != null) {
                            markerCompass.setRotate(mapStatus.rotate);
                        }
                        // This is the path by which user gestures reach
                        // onFMapStatusChangedListener.
                        BDMapView.this.onMapStatusChange(mapStatus);
                    }
                });
                baiduMap.setOnMarkerClickListener(new BaiduMap.OnMarkerClickListener() {
                    @Override
                    public boolean onMarkerClick(final Marker marker) {
                        // The lookup works only for markers created by setMarker, which is the
                        // only place hashMapMarker gets entries. The compass marker and unknown
                        // markers are ignored.
                        FMarker fMarker = hashMapMarker.get(marker);
                        if (fMarker != null) {
                            if (fMarker.onMarkerClickListener != null) {
                                fMarker.onMarkerClickListener.OnMarkerClick(fMarker);
                            }
                        }
                        // Returns false for every marker, handled or not.
                        return false;
                    }
                });
                // Calls made before loading could not reach the map, so the stored flag is applied
                // again now that baiduMap exists.
                setMyLocationEnabled(enableMyLocation);
                if (mapStatus != null) {
                    // Replays a status that setMapStatus stored while baiduMap was null, so an
                    // early center or zoom is not lost.
                    setMapStatus(mapStatus);
                }
                if (onFMapLoadedListener != null) {
                    onFMapLoadedListener.OnFMapLoaded();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };


    private OnFMapStatusChangedListener onFMapStatusChangedListener;

    @Override
    public void setOnFMapStatusChangedListener(OnFMapStatusChangedListener onFMapStatusChangedListener) {
        this.onFMapStatusChangedListener = onFMapStatusChangedListener;
    }

    private OnFMapLoadedListener onFMapLoadedListener;

    @Override
    public void setOnFMapLoadedListener(OnFMapLoadedListener onFMapLoadedListener) {
        this.onFMapLoadedListener = onFMapLoadedListener;
    }

    private OnFMyLocationListener onFMyLocationListener;

    @Override
    public void setOnFMyLocationListener(OnFMyLocationListener onFMyLocationListener) {
        this.onFMyLocationListener = onFMyLocationListener;
    }

    private OnPopClickListener onPopClickListener;

    @Override
    public void setOnPopClickListener(OnPopClickListener onPopClickListener) {
        this.onPopClickListener = onPopClickListener;
    }

    private OnGeocodeListener onGeocodeListener;

    @Override
    public void setOnGeocodeListener(OnGeocodeListener onGeocodeListener) {
        this.onGeocodeListener = onGeocodeListener;
    }

    /**
     * Used only by the zoom conversions. PI times this radius is about 20037508 m, half the
     * equator's length.
     */
    private int EARTH_RADIUS = 6378137;//赤道半径
    private double PI = 3.1415926536;

    @Override
    public void setMapType(int mapType, int tileType) {
        if (tileType == 2) {
            baiduMap.setMapType(BaiduMap.MAP_TYPE_SATELLITE);
        } else {
            baiduMap.setMapType(BaiduMap.MAP_TYPE_NORMAL);
        }
    }

    @Override
    public boolean isSupoortSmoothMove() {
        return true;
    }

    @Override
    public void setZoom(float zoom) {
        float zoomBaidu = gZoomToBZoom(zoom);
        if (zoomBaidu > baiduMap.getMaxZoomLevel()) {
            zoomBaidu = baiduMap.getMaxZoomLevel();
        } else if (zoomBaidu < baiduMap.getMinZoomLevel()) {
            zoomBaidu = baiduMap.getMinZoomLevel();
        }
        if (zoomBaidu != baiduMap.getMapStatus().zoom) {
            baiduMap.setMapStatus(MapStatusUpdateFactory.zoomTo(zoomBaidu));
            if (mapStatus == null) mapStatus = new FMapStatus();
            mapStatus.setZoom(bZoomToGZoom(zoomBaidu));
            // The FMapStatus zoom set just above is written again here from the map's reported
            // status.
            onMapStatusChange(baiduMap.getMapStatus());
        }
    }

    /**
     * Works out the metres per pixel of a 256-pixel-tile scale at the equator, then places that on
     * the SDK scale, where level 19 is one metre per pixel. For gZoom 10: px = 20037508 / (256 *
     * 512) = 152.9, and 19 - log2(152.9) = 11.74. The result is always gZoom + about 1.744.
     */
    private float gZoomToBZoom(float gZoom) {
        double equator = PI * EARTH_RADIUS;
        // 只需要像素的长度就好
        double px = equator / (256 * Math.pow(2, gZoom - 1));
        return (float) (19 - Math.log(px) / Math.log(2));
    }

    /**
     * The exact inverse of gZoomToBZoom. For bZoom 11.74: distance = 2^7.26 = 152.9, px = 20037508
     * / (256 * 152.9) = 512, and log2(512) + 1 = 10.
     */
    private float bZoomToGZoom(float bZoom) {
        double distance = Math.pow(2, 19 - bZoom);
        double equator = PI * EARTH_RADIUS;
        double px = equator / (256 * distance);
        return (float) (Math.log(px) / Math.log(2) + 1);
    }

    /**
     * Rebuilds the cached FMapStatus from an SDK status. It converts the zoom back to the caller's
     * scale, copies the bounds corners and sets the center to the mean of the corners. For
     * example, corners at latitude 40 and 38 give center latitude 39. It then logs the status when
     * Application.isLog is set and notifies onFMapStatusChangedListener.
     */
    private void onMapStatusChange(MapStatus mapStatus) {
        FLatLon northeast = new FLatLon(FLatLon.BD09, mapStatus.bound.northeast.latitude, mapStatus.bound.northeast.longitude);
        FLatLon southwest = new FLatLon(FLatLon.BD09, mapStatus.bound.southwest.latitude, mapStatus.bound.southwest.longitude);
        FLatLon center = new FLatLon(FLatLon.BD09, (mapStatus.bound.northeast.latitude + mapStatus.bound.southwest.latitude) / 2, (mapStatus.bound.northeast.longitude + mapStatus.bound.southwest.longitude) / 2);
        if (this.mapStatus == null) this.mapStatus = new FMapStatus();
        this.mapStatus.setZoom(bZoomToGZoom(mapStatus.zoom));
        this.mapStatus.setNortheast(northeast);
        this.mapStatus.setSouthwest(southwest);
        this.mapStatus.setCenter(center);
        if (Application.isLog) {
            Log.i("MapView", "BDMapView.OnFMapStatusChanged:" + this.mapStatus.toString());
        }
        if (onFMapStatusChangedListener != null) {
            onFMapStatusChangedListener.OnFMapStatusChanged(this.mapStatus);
        }
    }

    /**
     * The status last set by the caller or computed from the map. setMapStatus keeps the caller's
     * own object here rather than a copy.
     */
    private FMapStatus mapStatus;

    @Override
    public FMapStatus getMapStatus() {
        if (baiduMap != null) {
            if (mapStatus == null || mapStatus.getCenter() == null || mapStatus.getNortheast() == null || mapStatus.getSouthwest() == null) {
                onMapStatusChange(baiduMap.getMapStatus());
            }
        }
        return mapStatus;
    }

    @Override
    public void setMapStatus(FMapStatus status) {
        if (Application.isLog) {
            Log.i("MapView", "BDMapView.setMapStatus:" + status.toString());
        }
        mapStatus = status;
        if (baiduMap != null) {
            MapStatus.Builder builder = new MapStatus.Builder();
            if (status.getCenter() != null) {
                builder.target(new LatLng(status.getCenter().getBD09Lat(), status.getCenter().getBD09Lon()));
            }
            if (status.getZoom() > 0) {
                float zoom = gZoomToBZoom(status.getZoom());
                if (zoom > baiduMap.getMaxZoomLevel()) {
                    zoom = baiduMap.getMaxZoomLevel();
                } else if (zoom < baiduMap.getMinZoomLevel()) {
                    zoom = baiduMap.getMinZoomLevel();
                }
                // Writes the clamped zoom back into the caller's object on the caller's scale. A
                // request beyond the SDK's range is therefore stored as the zoom actually applied.
                status.setZoom(bZoomToGZoom(zoom));
                builder.zoom(zoom);
            }
            baiduMap.setMapStatus(MapStatusUpdateFactory.newMapStatus(builder.build()));
        }
    }

    /**
     * Both bounds are returned on the SDK's zoom scale, not converted with bZoomToGZoom, and both
     * need a loaded map.
     */
    @Override
    public float getMaxZoomLevel() {
        return baiduMap.getMaxZoomLevel();
    }

    @Override
    public float getMinZoomLevel() {
        return baiduMap.getMinZoomLevel();
    }

    /**
     * Texture for textured routes. It is created once on first use, shared by every textured line,
     * and recycled in onDestroy.
     */
    BitmapDescriptor mGreenTexture;

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (timerLoad != null) {
            timerLoad.cancel();
            timerLoad = null;
        }
        if (mGreenTexture != null) {
            mGreenTexture.recycle();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (mLocClient != null) {
            mLocClient.stop();
        }
        if (enableMyLocationCompass) {
            mSensorManager.unregisterListener(mSensorEventListener);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (mLocClient != null && enableMyLocation) {
            mLocClient.start();
        }
        if (enableMyLocationCompass) {
            mSensorManager.registerListener(mSensorEventListener, mSensorManager.getDefaultSensor(Sensor.TYPE_ORIENTATION), SensorManager.SENSOR_DELAY_GAME);
        }
    }

    private Context context;

    private SensorManager mSensorManager;

    /**
     * Uses the Application context, so the sensor manager is available before the fragment is
     * attached to an activity.
     */
    public BDMapView() {
        context = Application.getInstance();
        mSensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
    }

    /**
     * hashMapOverlay holds the latest FMarker or FPolygon for each overlay id. hashMapMarker maps
     * SDK markers back to the FMarker that created them, for click dispatch.
     */
    private ConcurrentMap<String, FOverlay> hashMapOverlay = new ConcurrentHashMap<String, FOverlay>();
    private ConcurrentMap<Marker, FMarker> hashMapMarker = new ConcurrentHashMap<Marker, FMarker>();

    @Override
    public void setMarker(FMarker marker) {
        if (baiduMap != null) {
            FMarker old = (FMarker) hashMapOverlay.get(marker.getOverlayId());
            if (old != null && old.getObject() != null) {
                Marker oldMarker = (Marker) old.getObject();
                if (marker.getType() == FOverlay.Type_Marker_Circle
                        || marker.getType() == FOverlay.Type_Marker_Triangle) {
                    // Drawables are compared by resource id with nowDrawable, so an unchanged icon
                    // is not reloaded on each update.
                    if (marker.getDrawable() != old.getNowDrawable()) {
                        oldMarker.setIcon(BitmapDescriptorFactory.fromResource(marker.getDrawable()));
                    }
                    //BD09Angle  是0度指正北方向的，0p的旋转角度是逆时针增大的
                    if (marker.getAngle() != -1) {
                        // The existing comment's angle rule becomes an SDK rotation by taking 360
                        // minus the angle. An angle of 90 gives 270, and 0 gives 360 % 360 = 0. An
                        // angle of -1 leaves the rotation as it is.
                        oldMarker.setRotate((360 - marker.getAngle()) % 360);
                    }
                } else if (marker.getType() == FOverlay.Type_Marker_Rectangle_Circle
                        || marker.getType() == FOverlay.Type_Marker_Rectangle_Triangle) {
                    if (marker.getDrawable() != old.getNowDrawable()) {
                        // 自定义多点覆盖物
                        View view = old.getMarkerView();
                        ImageView image = (ImageView) view.findViewById(R.id.imageView_map_item);
                        image.setImageResource(marker.getDrawable());

                        Bitmap bitmap = convertViewToBitmap(view);
                        oldMarker.setIcon(BitmapDescriptorFactory.fromBitmap(bitmap));
                    }
                    // The view is handed on to the new FMarker so that the next update can find
                    // it.
                    marker.setMarkerView(old.getMarkerView());
                }
                if (marker.getPopText() != null && marker.getPopText().length() > 0) {
                    oldMarker.setTitle(marker.getPopText());
                }
                // Position is always updated, even when nothing else changed.
                oldMarker.setPosition(new LatLng(marker.getPostion().getBD09Lat(), marker.getPostion().getBD09Lon()));
                // hashMapMarker still maps this SDK marker to the FMarker it was created with. It
                // is not updated here.
                marker.setObject(oldMarker);
            } else {
                MarkerOptions options = new MarkerOptions();
                // zIndex 200 draws markers above the lines from setPolygon (100) and the compass
                // marker (9).
                options.zIndex(200);
                options.position(new LatLng(marker.getPostion().getBD09Lat(), marker.getPostion().getBD09Lon()));
                // Circle icons are centred on the point and are the only new markers that get a
                // rotation. Triangle icons are anchored at their bottom centre.
                if (marker.getType() == FOverlay.Type_Marker_Circle) {
                    options.icon(BitmapDescriptorFactory.fromResource(marker.getDrawable()));
                    options.anchor(0.5f, 0.5f);
                    //BD09Angle  是0度指正北方向的，0p的旋转角度是逆时针增大的
                    if (marker.getAngle() != -1) {
                        options.rotate((360 - marker.getAngle()) % 360);
                    }
                } else if (marker.getType() == FOverlay.Type_Marker_Triangle) {
                    options.icon(BitmapDescriptorFactory.fromResource(marker.getDrawable()));
                    options.anchor(0.5f, 1.0f);
                } else if (marker.getType() == FOverlay.Type_Marker_Rectangle_Circle) {
                    View view = LayoutInflater.from(getActivity()).inflate(R.layout.fmapview_google_marker, null);
                    TextView textView = (TextView) view.findViewById(R.id.textView_map_item);
                    ImageView image = (ImageView) view.findViewById(R.id.imageView_map_item);
                    Drawable drawable = context.getResources().getDrawable(marker.getDrawable());
                    image.setImageDrawable(drawable);
                    textView.setText(marker.getTitle());
                    marker.setMarkerView(view);
                    Bitmap bitmap = convertViewToBitmap(view);
                    options.icon(BitmapDescriptorFactory.fromBitmap(bitmap));
                    // The horizontal anchor is half the drawable's width as a fraction of the
                    // rendered bitmap's width. For example, a 40 px icon in a 200 px bitmap gives
                    // 20 / 200 = 0.1, the icon's centre rather than the whole view's.
                    options.anchor((float) drawable.getIntrinsicWidth() / 2 / bitmap.getWidth(), 0.5f);
                } else if (marker.getType() == FOverlay.Type_Marker_Rectangle_Triangle) {
                    View view = LayoutInflater.from(getActivity()).inflate(R.layout.fmapview_google_marker, null);
                    TextView textView = (TextView) view.findViewById(R.id.textView_map_item);
                    ImageView image = (ImageView) view.findViewById(R.id.imageView_map_item);
                    Drawable drawable = context.getResources().getDrawable(marker.getDrawable());
                    image.setImageDrawable(drawable);
                    textView.setText(marker.getTitle());
                    marker.setMarkerView(view);
                    Bitmap bitmap = convertViewToBitmap(view);
                    options.icon(BitmapDescriptorFactory.fromBitmap(bitmap));
                    // Same anchoring as the circle variant, but the vertical anchor is the bottom
                    // edge.
                    options.anchor((float) drawable.getIntrinsicWidth() / 2 / bitmap.getWidth(), 1.0f);
                }
                if (marker.getPopText() != null && marker.getPopText().length() > 0) {
                    options.title(marker.getPopText());
                }
                Marker newMarker = (Marker) baiduMap.addOverlay(options);
                hashMapMarker.put(newMarker, marker);
                marker.setObject(newMarker);
            }
            // Recorded so that the next update can tell whether the icon changed.
            marker.setNowDrawable(marker.getDrawable());
            hashMapOverlay.put(marker.getOverlayId(), marker);

            if (popMarker == marker.getObject()) {
                showPop(marker);
            }

        }

    }

    @Override
    public void removeMarker(FMarker marker) {
        FOverlay old = hashMapOverlay.get(marker.getOverlayId());
        if (old != null && old.getObject() != null && old.getObject().getClass() == Marker.class) {
            Marker oldMarker = (Marker) old.getObject();
            oldMarker.remove();
            hashMapMarker.remove(oldMarker);
            hashMapOverlay.remove(marker.getOverlayId());
        }
    }

    @Override
    public void removeAll() {
        // The compass marker goes with the map overlays, so its reference is dropped and the next
        // location fix creates it again.
        if (baiduMap != null) baiduMap.clear();
        markerCompass = null;
        hashMapOverlay.clear();
        hashMapMarker.clear();
    }

    @Override
    public void setPolygon(FPolygon polygon) {
        if (baiduMap != null) {
            FPolygon old = (FPolygon) hashMapOverlay.get(polygon.getOverlayId());
            if (old != null && old.getObject() != null) {
                ((Overlay) old.getObject()).remove();
            }
            List<LatLng> latLngs = new ArrayList<LatLng>();
            for (int j = 0; j < polygon.getPoints().size(); j++) {
                latLngs.add(new LatLng(polygon.getPoints().get(j).getBD09Lat(), polygon.getPoints().get(j).getBD09Lon()));
            }
            PolylineOptions polylineOptions;
            if (polygon.isEnableTexture()) {
                if (mGreenTexture == null) {
                    mGreenTexture = BitmapDescriptorFactory.fromAsset("map_bd_road_green_arrow.png");
                }
                polylineOptions = new PolylineOptions().points(latLngs).dottedLine(true).customTexture(mGreenTexture).width(15).zIndex(100);
            } else {
                polylineOptions = new PolylineOptions().points(latLngs).color(polygon.getColor()).width(polygon.getWitdh()).zIndex(100);
            }
            polygon.setObject(baiduMap.addOverlay(polylineOptions));
        }
        hashMapOverlay.put(polygon.getOverlayId(), polygon);
    }

    @Override
    public void removePolygon(FPolygon polygon) {
        // The entry is removed first, then its SDK line if one was drawn. An unknown id does
        // nothing.
        FOverlay fPolygon = hashMapOverlay.get(polygon.getOverlayId());
        if (fPolygon != null) {
            hashMapOverlay.remove(polygon.getOverlayId());
            if (fPolygon.getObject() != null) {
                ((Overlay) fPolygon.getObject()).remove();
            }
        }
    }

    /**
     * Measures the view at its natural size with no constraints, lays it out at that size and
     * returns its drawing cache. The bitmap belongs to the view's cache and is not a separate
     * copy.
     */
    public static Bitmap convertViewToBitmap(View view) {
        view.measure(View.MeasureSpec.makeMeasureSpec(0,
                View.MeasureSpec.UNSPECIFIED), View.MeasureSpec.makeMeasureSpec(0,
                View.MeasureSpec.UNSPECIFIED));
        view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
        view.buildDrawingCache();
        return view.getDrawingCache();
    }

    @Override
    public void showAll(List<FLatLon> latLons) {
        if (baiduMap != null) {
            if (latLons.size() >= 2) {
                LatLngBounds.Builder builder = new LatLngBounds.Builder();
                for (int j = 0; j < latLons.size(); j++) {
                    builder = builder.include(new LatLng(latLons.get(j).getBD09Lat(), latLons.get(j).getBD09Lon()));
                }
                LatLngBounds bounds = builder.build();
                baiduMap.setMapStatus(MapStatusUpdateFactory.newLatLngBounds(bounds));
                onMapStatusChange(baiduMap.getMapStatus());
            }
        }
    }

    private Marker popMarker;

    @Override
    public void showPop(FMarker marker) {
        FOverlay poi = hashMapOverlay.get(marker.getOverlayId());
        if (poi != null && poi.getObject() != null && poi.getObject().getClass() == Marker.class) {
            Marker oldpoi = (Marker) poi.getObject();
            if (infoWindow == null) {
                popView = LayoutInflater.from(getActivity()).inflate(R.layout.fmapview_pop_view, null);
                // The tag holds the overlay id rather than the FMarker. The click handler then
                // looks up the current FMarker for that id at click time, after any later updates.
                popView.setTag(marker.getOverlayId());
                // The title row is shown only for model values 510 and 121.
                if (marker.getmodel() == 510 || marker.getmodel() == 121) {
                    popView.findViewById(R.id.rlpopTitle).setVisibility(View.VISIBLE);
                } else {
                    popView.findViewById(R.id.rlpopTitle).setVisibility(View.GONE);
                }
                // A battery value of -1 or below hides the battery row.
                if (marker.getBattery() > -1) {
                    TextView textView_Battery = (TextView) popView.findViewById(R.id.textView_Battery);
                    ImageView imageView_Battery = (ImageView) popView.findViewById(R.id.imageView_Battery);
                    textView_Battery.setText(marker.getBattery() + "%");
                    if (marker.getCharging() == 1) {
                        imageView_Battery.setImageResource(R.mipmap.ic_charging_normal);
                    } else {
                        // First-show bands: more than 80, 60, 40, at least 20, more than 10 and 5
                        // choose icons power6 to power1. The rest use power0. Values below 20 are
                        // shown in red, as on a refresh.
                        if (marker.getBattery() > 80) {
                            imageView_Battery.setImageResource(R.mipmap.ic_power6_normal);
                            textView_Battery.setTextColor(Color.BLACK);
                        } else if (marker.getBattery() > 60) {
                            imageView_Battery.setImageResource(R.mipmap.ic_power5_normal);
                            textView_Battery.setTextColor(Color.BLACK);
                        } else if (marker.getBattery() > 40) {
                            imageView_Battery.setImageResource(R.mipmap.ic_power4_normal);
                            textView_Battery.setTextColor(Color.BLACK);
                        } else if (marker.getBattery() >= 20) {
                            imageView_Battery.setImageResource(R.mipmap.ic_power3_normal);
                            textView_Battery.setTextColor(Color.BLACK);
                        } else if (marker.getBattery() > 10) {
                            imageView_Battery.setImageResource(R.mipmap.ic_power2_normal);
                            textView_Battery.setTextColor(Color.RED);
                        } else if (marker.getBattery() > 5) {
                            imageView_Battery.setImageResource(R.mipmap.ic_power1_normal);
                            textView_Battery.setTextColor(Color.RED);
                        } else {
                            imageView_Battery.setImageResource(R.mipmap.ic_power0_normal);
                            textView_Battery.setTextColor(Color.RED);
                        }
                    }
                    popView.findViewById(R.id.linearLayout_Battery).setVisibility(View.VISIBLE);
                } else {
                    popView.findViewById(R.id.linearLayout_Battery).setVisibility(View.GONE);
                }
                PopViewText = (TextView) popView.findViewById(R.id.textcache);
                PopViewTitle = (TextView) popView.findViewById(R.id.popTitle);
                PopViewTitle.setText(marker.getPopTitle());
                PopViewText.setText(marker.getPopText());

                // A click hides the pop and then passes the FMarker currently stored under the
                // tagged id to onPopClickListener.
                popView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        hiddenPop();
                        if (onPopClickListener != null) {
                            onPopClickListener.OnPopClick((FMarker) hashMapOverlay.get((String) v.getTag()));
                        }
                    }
                });
                // The window is offset by 10 dp, converted to pixels with dip2px.
                infoWindow = new InfoWindow(popView, oldpoi.getPosition(), -dip2px(10));
                baiduMap.showInfoWindow(infoWindow);
            } else {
                // Refresh path. Unlike the first showing, charging adds a charging label and
                // colours the text red below 20 and green otherwise. Values below 20 when not
                // charging also get the charge_alert prefix.
                if (marker.getmodel() == 510 || marker.getmodel() == 121) {
                    popView.findViewById(R.id.rlpopTitle).setVisibility(View.VISIBLE);
                } else {
                    popView.findViewById(R.id.rlpopTitle).setVisibility(View.GONE);
                }
                if (marker.getBattery() > -1) {
                    TextView textView_Battery = (TextView) popView.findViewById(R.id.textView_Battery);
                    ImageView imageView_Battery = (ImageView) popView.findViewById(R.id.imageView_Battery);
                    if (marker.getCharging() == 1) {
                        imageView_Battery.setImageResource(R.mipmap.ic_charging_normal);
                        textView_Battery.setText(getResources().getString(R.string.charging) + " " + marker.getBattery() + "%");
                        // 根据电量显示颜色
                        if (marker.getBattery() < 20) {
                            textView_Battery.setTextColor(Color.RED);
                        } else {
                            textView_Battery.setTextColor(Color.GREEN);
                        }
                    } else {
                        if (marker.getBattery() > 80) {
                            imageView_Battery.setImageResource(R.mipmap.ic_power6_normal);
                            textView_Battery.setTextColor(Color.BLACK);
                            textView_Battery.setText(marker.getBattery() + "%");
                        } else if (marker.getBattery() > 60) {
                            imageView_Battery.setImageResource(R.mipmap.ic_power5_normal);
                            textView_Battery.setTextColor(Color.BLACK);
                            textView_Battery.setText(marker.getBattery() + "%");
                        } else if (marker.getBattery() > 40) {
                            imageView_Battery.setImageResource(R.mipmap.ic_power4_normal);
                            textView_Battery.setTextColor(Color.BLACK);
                            textView_Battery.setText(marker.getBattery() + "%");
                        } else if (marker.getBattery() >= 20) {
                            imageView_Battery.setImageResource(R.mipmap.ic_power3_normal);
                            textView_Battery.setTextColor(Color.BLACK);
                            textView_Battery.setText(marker.getBattery() + "%");
                        } else if (marker.getBattery() > 10) {
                            imageView_Battery.setImageResource(R.mipmap.ic_power2_normal);
                            textView_Battery.setTextColor(Color.RED);
                            textView_Battery.setText(getResources().getString(R.string.charge_alert) + " " + marker.getBattery() + "%");
                        } else if (marker.getBattery() > 5) {
                            imageView_Battery.setImageResource(R.mipmap.ic_power1_normal);
                            textView_Battery.setTextColor(Color.RED);
                            textView_Battery.setText(getResources().getString(R.string.charge_alert) + " " + marker.getBattery() + "%");
                        } else {
                            imageView_Battery.setImageResource(R.mipmap.ic_power0_normal);
                            textView_Battery.setTextColor(Color.RED);
                            textView_Battery.setText(getResources().getString(R.string.charge_alert) + " " + marker.getBattery() + "%");
                        }
                    }
                    popView.findViewById(R.id.linearLayout_Battery).setVisibility(View.VISIBLE);
                } else {
                    popView.findViewById(R.id.linearLayout_Battery).setVisibility(View.GONE);
                }
                PopViewTitle.setText(marker.getPopTitle());
                PopViewText.setText(marker.getPopText());
                popView.setTag(marker.getOverlayId());
                infoWindow.setPosition(oldpoi.getPosition());
                baiduMap.showInfoWindow(infoWindow);
            }
            // Stored only after the window is shown, so a failed lookup leaves the previous anchor
            // in place.
            popMarker = oldpoi;
        }
    }

    private TextView PopViewTitle;
    private TextView PopViewText;
    private View popView = null;

    @Override
    public void hiddenPop() {
        if (infoWindow != null) {
            baiduMap.hideInfoWindow(infoWindow);
            popMarker = null;
        }
    }

    /**
     * Adds 0.5 before truncating, which rounds positive values to the nearest pixel. For example,
     * 10 dp at density 2.0 gives 20.5, which becomes 20.
     */
    public int dip2px(float dpValue) {
        final float scale = getResources().getDisplayMetrics().density;
        return (int) (dpValue * scale + 0.5f);
    }

    /**
     * The inverse rounding: 25 px at density 1.5 gives 16.67 + 0.5, which becomes 17.
     */
    public int px2dip(float pxValue) {
        final float scale = getResources().getDisplayMetrics().density;
        return (int) (pxValue / scale + 0.5f);
    }

    /**
     * Shared by every GeoCoder created in getGeocode. Forward-geocode results are ignored, and
     * failed reverse lookups produce no callback.
     */
    OnGetGeoCoderResultListener listener = new OnGetGeoCoderResultListener() {
        public void onGetGeoCodeResult(GeoCodeResult result) {
            if (result == null || result.error != SearchResult.ERRORNO.NO_ERROR) {

            }
        }

        @Override
        public void onGetReverseGeoCodeResult(ReverseGeoCodeResult result) {
            if (result == null || result.error != SearchResult.ERRORNO.NO_ERROR) {
            } else {
                // The text is the address followed by at most two nearby POIs, each written as
                // name, direction and distance. Distances under 2000 are in metres; larger ones
                // are shown in km, rounded to the nearest.
                StringBuilder Address = new StringBuilder();
                Address.append(result.getAddress());
                if (result.getPoiList() != null && result.getPoiList().size() > 0) {
                    for (int i = 0; i < 2 && i < result.getPoiList().size(); i++) {
                        Address.append(",");
                        // Under 2000 the distance is shown as given. Otherwise it is divided by
                        // 1000 and rounded, so 1999 stays 1999m and 2600 becomes 3km.
                        if (result.getPoiList().get(i).getDistance() < 2000) {
                            Address.append(result.getPoiList().get(i).getName() + result.getPoiList().get(i).getDirection() + result.getPoiList().get(i).getDistance() + "m");
                        } else {
                            Address.append(result.getPoiList().get(i).getName() + result.getPoiList().get(i).getDirection() + Math.round(result.getPoiList().get(i).getDistance() / 1000.0) + "km");
                        }
                    }
                }
                // The string is posted to geocodeHandler, which delivers it on that handler's
                // thread rather than on the SDK callback's thread.
                android.os.Message msg = new android.os.Message();
                msg.obj = Address.toString();
                geocodeHandler.sendMessage(msg);
            }
        }
    };

    @Override
    public void getGeocode(final FLatLon latLng) {
        new Thread(new Runnable() {
            public void run() {
                GeoCoder mSearch = GeoCoder.newInstance();
                mSearch.setOnGetGeoCodeResultListener(listener);
                mSearch.reverseGeoCode(new ReverseGeoCodeOption()
                        .location(new LatLng(latLng.getBD09Lat(), latLng.getBD09Lon())));
            }
        }).start();
    }

    private Handler geocodeHandler = new Handler() {
        // Passes the address string to onGeocodeListener if one is set. Exceptions from the
        // listener are printed, not rethrown.
        public void handleMessage(android.os.Message msg) {
            try {
                super.handleMessage(msg);
                if (onGeocodeListener != null) {
                    onGeocodeListener.OnGeocode((String) msg.obj);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };
}
