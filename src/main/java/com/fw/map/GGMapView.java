/*
 * Shows a Google map inside a fragment and implements IFMapView on top of it: the fragment embeds
 * a MapFragment and, once the map is ready, registers itself for camera, location, marker,
 * info-window and load callbacks. Callers add, update and remove markers and polylines by overlay
 * id; hashMapOverlay maps each id to its FOverlay, whose getObject() holds the native Marker or
 * Polyline, and hashMapMarker maps native markers back to their FMarker for clicks and info
 * windows. Camera state flows both ways: setMapStatus moves the camera with the camera listener
 * detached for about 100 ms, and onCameraChange rebuilds mapStatus from the visible region and
 * notifies the listener. Location fixes are tagged WGS-84 and drawn in GCJ-02, and can drive a
 * compass marker. Methods that check googleMap for null skip map work until onMapReady;
 * setMapStatus and setMyLocationEnabled store their values so onMapReady can apply them.
 */
package com.fw.map;

import android.app.FragmentTransaction;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.fw.gps.aikashenghuogoogle.R;
import com.fw.gps.aikashenghuogoogle.util.Application;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapFragment;
import com.google.android.gms.maps.MapsInitializer;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;

import java.io.IOException;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;

/**
 * 类说明：谷歌地图
 */
public class GGMapView extends FMapFragment implements IFMapView,
        GoogleMap.OnMyLocationChangeListener, GoogleMap.OnCameraChangeListener,
        GoogleMap.OnMarkerClickListener, GoogleMap.OnInfoWindowClickListener,
        GoogleMap.OnMapLoadedCallback {
    /**
     * Assigned only in onMapReady, so it stays null until the asynchronous map arrives.
     */
    private GoogleMap googleMap;
    /**
     * Keyed by overlay id, so one id maps to one overlay; storing a new overlay under an existing
     * id replaces the old entry.
     */
    private ConcurrentMap<String, FOverlay> hashMapOverlay;// 图层原始数据
    /**
     * Reverse lookup from native Marker to FMarker, read by onMarkerClick, onInfoWindowClick and
     * the info-window renderer; entries are added only when setMarker creates a new native marker.
     */
    private ConcurrentMap<Marker, FMarker> hashMapMarker;// marker点数据
    /**
     * Marker whose info window showPop last opened; setMarker re-shows the pop when it updates
     * this marker, and removeAll and onInfoWindowClick reset it to null.
     */
    private Marker popMarker;
    private boolean enableMyLocation;// 开启定位功能
    private boolean enableMyLocationCompass;// 开启指南针
    private SensorManager mSensorManager;
    /**
     * Created on the first location fix after the compass is enabled, and removed when the compass
     * is disabled.
     */
    private Marker markerCompass;

    private IFMapView.OnFMapStatusChangedListener onFMapStatusChangedListener;
    private IFMapView.OnFMapLoadedListener onFMapLoadedListener;
    private IFMapView.OnFMyLocationListener onFMyLocationListener;
    private IFMapView.OnPopClickListener onPopClickListener;
    private IFMapView.OnGeocodeListener onGeocodeListener;

    /**
     * Holds the last camera state, either requested through setMapStatus or read back in
     * onCameraChange or getMapStatus; a value set before the map is ready is applied in
     * onMapReady.
     */
    private FMapStatus mapStatus;// 界面状态
    private Context context;
    /**
     * Previous orientation reading, compared with each new one to filter small changes.
     */
    private Double lastX = 0.0;
    /**
     * Heading in whole degrees, truncated from the sensor value when it moves enough between
     * readings.
     */
    private int mCurrentDirection = 0;
    private SensorEventListener mSensorEventListener = new SensorEventListener() {
        @Override
        public void onSensorChanged(SensorEvent sensorEvent) {
            // For the orientation sensor, values[DATA_X] is the azimuth in degrees.
            double x = sensorEvent.values[SensorManager.DATA_X];
            // The threshold compares consecutive readings: with lastX 100.0, a reading of 100.6
            // leaves the heading alone, while 101.5 sets it to 101.
            if (Math.abs(x - lastX) > 1.0) {
                mCurrentDirection = (int) x;
            }
            // Updated on every event, so many steps under 1 degree each never change
            // mCurrentDirection.
            lastX = x;
        }

        @Override
        public void onAccuracyChanged(Sensor sensor, int i) {

        }
    };
    private Timer onMapStatusSettingTimer;// 计时器
    /**
     * Created on the fragment's thread, so messages from the timer thread are handled there; any
     * message re-attaches this fragment as the camera listener.
     */
    private Handler onMapStatusSettingTimerHandler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            googleMap.setOnCameraChangeListener(GGMapView.this);
        }
    };

    /**
     * Receives the address line produced by getGeocode's worker thread and passes it to the
     * listener on this handler's thread; any exception from the listener is caught and printed.
     */
    private Handler geocodeHandler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            try {
                super.handleMessage(msg);
                if (onGeocodeListener != null)
                    onGeocodeListener.OnGeocode((String) msg.obj);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };


    public static GGMapView newInstance() {
        // Takes no arguments; all setup happens in the constructor and in the fragment lifecycle.
        return new GGMapView();
    }

    public GGMapView() {
        super();
        // Uses the application context, so the constructor works before the fragment is attached
        // to an activity.
        context = Application.getInstance();
        // Initializing the maps library here lets BitmapDescriptorFactory and CameraUpdateFactory
        // be used even before a map instance exists.
        MapsInitializer.initialize(context);
        hashMapOverlay = new ConcurrentHashMap<>();
        hashMapMarker = new ConcurrentHashMap<>();
        // The sensor manager is kept for the whole lifetime; the compass listener is registered
        // and unregistered on it.
        mSensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
    }

    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState) {
        // The layout provides the R.id.ggMapView slot that onActivityCreated fills with the
        // MapFragment.
        return inflater.inflate(R.layout.fmapview_google,
                container, false);
    }

    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // A new MapFragment is placed into the container, and the map is requested from it
        // asynchronously.
        MapFragment mapFragment = new MapFragment();
        FragmentTransaction fragmentTransaction = this.getFragmentManager()
                .beginTransaction();
        fragmentTransaction.replace(R.id.ggMapView, mapFragment);
        fragmentTransaction.commit();
        // The callback runs once the map is ready; until then googleMap is null.
        mapFragment.getMapAsync(new OnMapReadyCallback() {
            @Override
            public void onMapReady(GoogleMap map) {
                // Every listener below is this fragment; the built-in location button and zoom
                // controls are hidden.
                googleMap = map;

                googleMap.setInfoWindowAdapter(new CustomInfoWindowAdapter());
                googleMap.setOnMyLocationChangeListener(GGMapView.this);
                googleMap.setOnCameraChangeListener(GGMapView.this);
                googleMap.getUiSettings().setMyLocationButtonEnabled(false);
                googleMap.getUiSettings().setZoomControlsEnabled(false);
                googleMap.setOnMarkerClickListener(GGMapView.this);
                googleMap.setOnInfoWindowClickListener(GGMapView.this);
                googleMap.setOnMapLoadedCallback(GGMapView.this);

                // Applies state that callers set before the map existed: the stored location flag
                // and any stored camera status.
                setMyLocationEnabled(enableMyLocation);
                if (mapStatus != null) {
                    setMapStatus(mapStatus);
                }
            }
        });
    }

    /**
     * 开启定位功能
     *
     * @param enabled true开启,fals关闭
     */
    public void setMyLocationEnabled(boolean enabled) {
        // The flag is always stored; the map is changed only once it exists and, from Android M
        // on, only when both fine and coarse location are granted (&& binds tighter than ||).
        // Without permission nothing happens, and onResume tries again.
        this.enableMyLocation = enabled;
        if (googleMap != null) {
            if (
                    Build.VERSION.SDK_INT < Build.VERSION_CODES.M ||
                            context.checkSelfPermission(android.Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
                                    &&
                                    context.checkSelfPermission(android.Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED
                    )
                googleMap.setMyLocationEnabled(this.enableMyLocation);

        }
    }

    /**
     * 启用或禁用文本指南罗盘
     *
     * @param enable true:启用
     */
    public void setMyLocationCompassEnable(boolean enable) {
        // Kept so onPause and onResume know whether to unregister and re-register the sensor
        // listener.
        enableMyLocationCompass = enable;
        // Enabling registers the sensor right away, but the marker appears only at the next
        // location fix.
        if (enable) {
            mSensorManager.registerListener(mSensorEventListener, mSensorManager.getDefaultSensor(Sensor.TYPE_ORIENTATION), SensorManager.SENSOR_DELAY_GAME);
        } else {
            // Disabling removes the compass marker at once and clears the field, so a later enable
            // builds a new one.
            if (markerCompass != null) {
                markerCompass.remove();
                markerCompass = null;
            }
            mSensorManager.unregisterListener(mSensorEventListener);
        }
    }

    @Override
    public void setOnFMapStatusChangedListener(
            IFMapView.OnFMapStatusChangedListener listener) {
        this.onFMapStatusChangedListener = listener;
    }

    @Override
    public void setOnFMapLoadedListener(
            IFMapView.OnFMapLoadedListener listener) {
        this.onFMapLoadedListener = listener;
    }

    @Override
    public void setOnFMyLocationListener(IFMapView.OnFMyLocationListener listener) {
        this.onFMyLocationListener = listener;
    }

    @Override
    public void setOnPopClickListener(IFMapView.OnPopClickListener listener) {
        this.onPopClickListener = listener;
    }

    @Override
    public void setOnGeocodeListener(IFMapView.OnGeocodeListener listener) {
        this.onGeocodeListener = listener;
    }

    /**
     * 设置状态（坐标，中心点，缩放级别）
     *
     * @param status
     */
    @Override
    public void setMapStatus(FMapStatus status) {
        // Only logs when Application.isLog is set; status must not be null because toString is
        // called on it.
        if (Application.isLog)
            Log.i("MapView", "GGMapView.setMapStatus:" + status.toString());
        // Stored before the null check so onMapReady can replay a status set too early.
        this.mapStatus = status;
        if (googleMap != null) {
            // Detaching the camera listener stops this programmatic move from reaching
            // onCameraChange, which would overwrite mapStatus with the visible region and report
            // it to the listener as a map change.
            googleMap.setOnCameraChangeListener(null);

            // 判断矩形的范围
            if (status.getNortheast() != null && status.getSouthwest() != null) {
                // Bounds take priority over center and zoom; with padding 0 the two corners are
                // placed at the map edges.
                LatLngBounds.Builder builder = new LatLngBounds.Builder();
                builder.include(new LatLng(status.getNortheast().getGCJ02Lat(), status.getNortheast().getGCJ02Lon()));
                builder.include(new LatLng(status.getSouthwest().getGCJ02Lat(), status.getSouthwest().getGCJ02Lon()));
                CameraUpdate update = CameraUpdateFactory.newLatLngBounds(builder.build(), 0);
                googleMap.moveCamera(update);
            }
            // 判断中心和zoom
            else if (status.getCenter() != null && status.getZoom() > 0) {
                CameraUpdate update = CameraUpdateFactory.newLatLngZoom(
                        new LatLng(status.getCenter().getGCJ02Lat(),
                                status.getCenter().getGCJ02Lon()),
                        status.getZoom());
                googleMap.moveCamera(update);
            }
            // 判断中心
            else if (status.getCenter() != null) {
                CameraUpdate update = CameraUpdateFactory.newLatLng(new LatLng(status.getCenter().getGCJ02Lat(), status.getCenter().getGCJ02Lon()));
                googleMap.moveCamera(update);
            }
            // zoom
            else if (status.getZoom() > 0) {
                // Zoom only: the current camera target stays and only the zoom changes.
                CameraUpdate update = CameraUpdateFactory.newLatLngZoom(
                        googleMap.getCameraPosition().target,
                        status.getZoom());
                googleMap.moveCamera(update);
            }

            // Cancelling the previous timer drops its pending task, so after rapid calls the
            // listener comes back about 100 ms after the last one.
            if (onMapStatusSettingTimer != null) {
                onMapStatusSettingTimer.cancel();
            }

            onMapStatusSettingTimer = new Timer();
            final Timer timer = onMapStatusSettingTimer;
            // The timer runs on its own thread. The map may only be touched on the main thread, so
            // the task sends a message to the handler, which re-attaches the listener there. The
            // task ends only its own timer; the field may already hold a newer one.
            onMapStatusSettingTimer.schedule(new TimerTask() {
                @Override
                public void run() {
                    onMapStatusSettingTimerHandler.sendEmptyMessage(0);
                    timer.cancel();
                }
            }, 100);
        }
    }

    /**
     * 设置地图显示样式
     *
     * @param mapType      普通地图、卫星地图、地形图
     * @param mapTrafficId 普通地图、卫星地图
     */
    public void setMapType(int mapType, int mapTrafficId) {
        // A mapTrafficId of 2 selects the hybrid layer; any other value selects the normal map.
        if (mapTrafficId == 2) {
            googleMap.setMapType(GoogleMap.MAP_TYPE_HYBRID);
        } else {
            googleMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);
        }
    }

    /**
     * 地图界面缩放
     *
     * @param zoom 大小
     */
    @Override
    public void setZoom(float zoom) {
        // The requested zoom is clamped to the map's min and max levels. If the clamped value
        // equals the current zoom, the camera is not moved and mapStatus is left unchanged.
        if (zoom > googleMap.getMaxZoomLevel())
            zoom = googleMap.getMaxZoomLevel();
        else if (zoom < googleMap.getMinZoomLevel())
            zoom = googleMap.getMinZoomLevel();
        // Exact float comparison; for example, with max 21 a request of 25 becomes 21, and if the
        // camera is already at 21 nothing moves.
        if (zoom != googleMap.getCameraPosition().zoom) {
            CameraUpdate update = CameraUpdateFactory.newLatLngZoom(
                    googleMap.getCameraPosition().target, zoom);
            googleMap.moveCamera(update);
            // The camera listener stays attached here, so the move is also reported through
            // onCameraChange.
            if (mapStatus == null) mapStatus = new FMapStatus();
            mapStatus.setZoom(zoom);
        }
    }

    /**
     * 获取地图状态（坐标，中心点，缩放级别）
     */
    @Override
    public FMapStatus getMapStatus() {
        // Before the map exists this just returns the stored status, which may be null.
        if (googleMap != null) {
            // The cached status is rebuilt from the live camera when it lacks a center or a
            // corner, or when both corner latitudes read as 0 in WGS-84; otherwise it is returned
            // unchanged.
            if (mapStatus == null || mapStatus.getCenter() == null || mapStatus.getNortheast() == null || mapStatus.getSouthwest() == null || (mapStatus.getNortheast().getWGS84Lat() == 0 && mapStatus.getSouthwest().getWGS84Lat() == 0)) {
                // Corners come from the visible region and the center from the camera target, all
                // tagged GCJ-02 because that is what the map uses.
                FLatLon latLonNortheast = new FLatLon(FLatLon.GCJ02,
                        googleMap.getProjection().getVisibleRegion().latLngBounds.northeast.latitude, googleMap
                        .getProjection().getVisibleRegion().latLngBounds.northeast.longitude);
                FLatLon latLonSouthwest = new FLatLon(FLatLon.GCJ02,
                        googleMap.getProjection().getVisibleRegion().latLngBounds.southwest.latitude, googleMap
                        .getProjection().getVisibleRegion().latLngBounds.southwest.longitude);
                FLatLon latLon = new FLatLon(FLatLon.GCJ02, googleMap
                        .getCameraPosition().target.latitude, googleMap
                        .getCameraPosition().target.longitude);
                if (mapStatus == null) mapStatus = new FMapStatus();
                mapStatus.setZoom(googleMap.getCameraPosition().zoom);
                mapStatus.setCenter(latLon);
                mapStatus.setNortheast(latLonNortheast);
                mapStatus.setSouthwest(latLonSouthwest);
            }
        }
        return mapStatus;
    }

    @Override
    public float getMaxZoomLevel() {
        // Needs the map to be ready; it calls googleMap directly.
        return googleMap.getMaxZoomLevel();
    }

    @Override
    public float getMinZoomLevel() {
        return googleMap.getMinZoomLevel();
    }

    /**
     * 销毁地图
     */
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * 地图停止
     */
    public void onPause() {
        super.onPause();
        // Turns off only the map's location layer; enableMyLocation keeps its value so onResume
        // can restore it.
        if (googleMap != null)
            googleMap.setMyLocationEnabled(false);
        // The sensor is released only while the compass is on, and onResume registers it again.
        if (this.enableMyLocationCompass) {
            mSensorManager.unregisterListener(mSensorEventListener);
        }
    }

    /**
     * 地图展开
     */
    public void onResume() {
        super.onResume();
        if (googleMap != null)
        {
            // Same permission test as setMyLocationEnabled, so without location permission the
            // layer stays off after resume.
            if (
                    Build.VERSION.SDK_INT < Build.VERSION_CODES.M ||
                            context.checkSelfPermission(android.Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
                                    &&
                                    context.checkSelfPermission(android.Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED
                    ){
                googleMap.setMyLocationEnabled(this.enableMyLocation);
            }
        }
        // Re-registers the orientation listener that onPause released.
        if (this.enableMyLocationCompass) {
            mSensorManager.registerListener(mSensorEventListener, mSensorManager.getDefaultSensor(Sensor.TYPE_ORIENTATION), SensorManager.SENSOR_DELAY_GAME);
        }
    }

    public void setMarker(FMarker fMarker) {
        // Nothing happens before the map is ready; the FMarker is not stored either.
        if (googleMap != null) {
            // The cast assumes this overlay id belongs to a marker, so marker and polygon ids must
            // not overlap.
            FMarker old = (FMarker) hashMapOverlay.get(fMarker
                    .getOverlayId());
            // 存在且已经有Marker对象
            if (old != null && old.getObject() != null) {

                // Update path: the existing native marker is changed in place, so hashMapMarker
                // and popMarker still point at the same Marker object.
                Marker tempMarker = (Marker) old.getObject();
                // 图标
                if (fMarker.getType() == FOverlay.Type_Marker_Circle
                        || fMarker.getType() == FOverlay.Type_Marker_Triangle) {
                    // 修改了图标
                    if (fMarker.getDrawable() != old
                            .getNowDrawable()) {
                        tempMarker.setIcon(BitmapDescriptorFactory
                                .fromResource(fMarker.getDrawable()));
                    }
                    // 修改了角度
                    if (fMarker.getAngle() != -1f)
                        tempMarker.setRotation(fMarker.getAngle());

                } else if (fMarker.getType() == FOverlay.Type_Marker_Rectangle_Circle
                        || fMarker.getType() == FOverlay.Type_Marker_Rectangle_Triangle) {
                    // 修改了图标
                    if (fMarker.getDrawable() != old
                            .getNowDrawable()) {
                        // Reuses the view inflated when the marker was created, swaps only its
                        // image and renders it again; the title text in the view is not changed on
                        // this path.
                        View marker = old.getMarkerView();
                        // 图标
                        ImageView imageView = (ImageView) marker
                                .findViewById(R.id.imageView_map_item);
                        imageView.setImageResource(fMarker.getDrawable());
                        tempMarker.setIcon(BitmapDescriptorFactory
                                .fromBitmap(convertViewToBitmap(marker)));
                    }

                    // Passes the inflated view on to the new FMarker so the next update can find
                    // it again.
                    fMarker.setMarkerView(old.getMarkerView());
                }
                // popText
                if (fMarker.getPopText() != null
                        && fMarker.getPopText().length() > 0)
                    tempMarker.setTitle(fMarker.getPopText());
                // 坐标
                tempMarker.setPosition(new LatLng(
                        fMarker.getPostion().getGCJ02Lat(), fMarker
                        .getPostion().getGCJ02Lon()));
                // The new FMarker takes over the existing native marker.
                fMarker.setObject(tempMarker);
            } else {
                MarkerOptions markerOptions = new MarkerOptions();
                // 坐标
                markerOptions.position(new LatLng(fMarker.getPostion().getGCJ02Lat(), fMarker.getPostion().getGCJ02Lon()));
                // Circle icons are centered on the point; the info window sits at the top center
                // of the icon.
                if (fMarker.getType() == FOverlay.Type_Marker_Circle) {
                    // 图标
                    markerOptions.icon(
                            BitmapDescriptorFactory.fromResource(
                                    fMarker.getDrawable()
                                    )
                            ).anchor(0.5f,0.5f)
                            .infoWindowAnchor(0.5f,0);
                    // 角度
                    if (fMarker.getAngle() != -1f) {
                        // Rotation is applied only to circle markers on creation; triangle markers
                        // are created without it.
                        markerOptions.rotation(fMarker.getAngle());
                    }
                }
                // 三角标
                else if (fMarker.getType() == FOverlay.Type_Marker_Triangle) {
                    // 图标
                    markerOptions.icon(
                            BitmapDescriptorFactory.fromResource(
                                    fMarker.getDrawable()
                                    )
                            ).anchor(0.5f,1)
                            .infoWindowAnchor(0.5f,0);
                } else if (fMarker.getType() == FOverlay.Type_Marker_Rectangle_Circle) {
                    // 矩形圆角
                    View marker = LayoutInflater.from(getActivity()).inflate(
                            R.layout.fmapview_google_marker, null);
                    TextView textView = (TextView) marker
                            .findViewById(R.id.textView_map_item);
                    ImageView imageView = (ImageView) marker
                            .findViewById(R.id.imageView_map_item);

                    Drawable drawable = context.getResources().getDrawable(fMarker.getDrawable());
                    imageView.setImageDrawable(drawable);

                    textView.setText(fMarker.getTitle());
                    fMarker.setMarkerView(marker);
                    Bitmap bitmap = convertViewToBitmap(marker);

                    // The x anchor puts the point under the middle of the icon, not the middle of
                    // the whole bitmap: an icon 40 px wide in a 200 px bitmap gives 20 / 200 =
                    // 0.1.
                    markerOptions
                            .icon(BitmapDescriptorFactory.fromBitmap(bitmap))
                            .anchor(drawable.getIntrinsicWidth()/2.0f/bitmap
                                    .getWidth(), 0.5f)
                            .infoWindowAnchor(drawable.getIntrinsicWidth()/2.0f/bitmap
                                    .getWidth(), 0);

                } else if (fMarker.getType() == FOverlay.Type_Marker_Rectangle_Triangle) {
                    // 矩形三角
                    View marker = LayoutInflater.from(getActivity()).inflate(
                            R.layout.fmapview_google_marker, null);
                    TextView textView = (TextView) marker
                            .findViewById(R.id.textView_map_item);
                    ImageView imageView = (ImageView) marker
                            .findViewById(R.id.imageView_map_item);

                    Drawable drawable = context.getResources().getDrawable(fMarker.getDrawable());
                    imageView.setImageDrawable(drawable);

                    textView.setText(fMarker.getTitle());
                    fMarker.setMarkerView(marker);
                    Bitmap bitmap = convertViewToBitmap(marker);
                    // Same x anchor as the rounded-rectangle case, but y = 1 places the bottom
                    // edge on the point.
                    markerOptions
                            .icon(BitmapDescriptorFactory.fromBitmap(bitmap))
                            .anchor(drawable.getIntrinsicWidth()/2.0f/bitmap
                                 .getWidth(), 1)
                            .infoWindowAnchor(drawable.getIntrinsicWidth()/2.0f/bitmap
                                    .getWidth(), 0);
                }
                // popText
                if (fMarker.getPopText() != null && fMarker.getPopText().length() > 0)
                    markerOptions.title(fMarker.getPopText());
                // An FMarker of any other type gets a marker with the default icon.
                Marker tempMarker = googleMap.addMarker(markerOptions);

                // Save in the collection Marker
                hashMapMarker.put(tempMarker, fMarker);
                fMarker.setObject(tempMarker);
            }
            // Saved so the next call can tell whether the icon resource changed.
            fMarker.setNowDrawable(fMarker.getDrawable());
            // Replaces any earlier FMarker stored under this id.
            hashMapOverlay.put(fMarker.getOverlayId(), fMarker);

            // On the update path the native marker is the same object, so an open pop follows the
            // marker to its new position; a newly created marker never matches.
            if (popMarker == fMarker.getObject()) {
                // Rejoin the pop position
                showPop(fMarker);
            }
        }
    }

    public void removeMarker(FMarker fMarker) {
        // An unknown id, or an overlay whose object is not exactly a Marker, is ignored.
        FOverlay tempOverlay = hashMapOverlay.get(fMarker
                .getOverlayId());
        if (tempOverlay != null && tempOverlay.getObject() != null
                && tempOverlay.getObject().getClass() == Marker.class) {
            Marker tempMarker = (Marker) tempOverlay.getObject();
            // Delete point
            tempMarker.remove();
            // Both lookups are cleared so later clicks and renders no longer find this marker.
            hashMapMarker.remove(tempMarker);
            // Delete the raw data
            hashMapOverlay.remove(fMarker.getOverlayId());
        }
    }

    public void setPolygon(FPolygon polygon) {
        if (googleMap != null) {
            // The cast assumes this overlay id belongs to a polygon.
            FPolygon tempPolygon = (FPolygon) hashMapOverlay.get(polygon
                    .getOverlayId());
            // 存在且已经有Polyline
            if (tempPolygon != null && tempPolygon.getObject() != null) {
                // The old line is removed and a new one drawn below, instead of changing the
                // points of the existing line.
                Polyline tempPolyline = (Polyline) tempPolygon.getObject();
                tempPolyline.remove();
            }

            // The points are joined in order as an open polyline; it is closed only when the last
            // point repeats the first.
            PolylineOptions polylineOptions = new PolylineOptions();
            for (int i = 0; i < polygon.getPoints().size(); i++) {
                polylineOptions.add(new LatLng(polygon.getPoints()
                        .get(i).getGCJ02Lat(), polygon.getPoints().get(i)
                        .getGCJ02Lon()));
            }
            polylineOptions.color(polygon.getColor());
            polylineOptions.width(polygon.getWitdh());
            Polyline tempPolyline = googleMap.addPolyline(polylineOptions);
            polygon.setObject(tempPolyline);
        }

        // Stored even when the map is not ready, in which case the overlay has no native line and
        // removePolygon only drops the entry.
        hashMapOverlay.put(polygon.getOverlayId(), polygon);
    }

    public void removePolygon(FPolygon polygon) {
        FOverlay tempOverlay = hashMapOverlay.get(polygon
                .getOverlayId());

        // An unknown id does nothing; the entry is removed before the line, so a missing line
        // still clears the data.
        if (tempOverlay != null) {
            // Delete the raw data
            hashMapOverlay.remove(polygon.getOverlayId());

            if (tempOverlay.getObject() != null) {
                Polyline tempPolyline = (Polyline) tempOverlay.getObject();
                tempPolyline.remove();
            }
        }
    }

    public void removeAll() {
        if (googleMap != null) {
            // clear() removes every marker and line from the map, including the compass marker and
            // the open pop, so neither is kept.
            googleMap.clear();
            markerCompass = null;
            popMarker = null;
        }
        // Both lookups are cleared even when the map is not ready.
        hashMapOverlay.clear();
        hashMapMarker.clear();
    }

    /**
     * 转化viewbitmap
     *
     * @param view
     * @return
     */
    public static Bitmap convertViewToBitmap(View view) {
        // UNSPECIFIED lets the view take its natural size, since a view that is not attached has
        // not been measured or laid out.
        view.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        /* Assign the size and layout of the View */
        view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
        // The returned bitmap is the view's drawing cache, built from the layout just applied.
        view.buildDrawingCache();
        return view.getDrawingCache();
    }

    /**
     * 显示取多有点
     */
    public void showAll(List<FLatLon> latLons) {
        // Needs at least two points; fewer, or no map, leaves the camera alone.
        if (googleMap != null && latLons.size() >= 2) {
            LatLngBounds.Builder build = new LatLngBounds.Builder();
            for (int i = 0; i < latLons.size(); i++) {
                build.include(new LatLng(latLons.get(i).getGCJ02Lat(), latLons.get(i).getGCJ02Lon()));
            }

            // Fits every point with 100 px of padding on each side.
            CameraUpdate update = CameraUpdateFactory.newLatLngBounds(
                    build.build(), 100);
            googleMap.moveCamera(update);
        }
    }

    public void showPop(FMarker fMarker) {
        // 从hashMapOverlay中获得FOverlay
        FOverlay tempOverlay = hashMapOverlay.get(fMarker.getOverlayId());
        // 判断是否一个Marker
        if (tempOverlay != null && tempOverlay.getObject() != null
                && tempOverlay.getObject().getClass() == Marker.class) {
            // 获取Marker
            Marker tempMarker = (Marker) tempOverlay.getObject();
            // 取消之前Pop
            if (popMarker != null && popMarker != tempMarker)
                popMarker.hideInfoWindow();
            // 记录当前Pop
            popMarker = tempMarker;
            // The info window appears only through the adapter below, so its content depends on
            // the marker's title.
            popMarker.showInfoWindow();
        }
    }

    public void hiddenPop() {
        // popMarker is kept, so a later setMarker on that marker opens the pop again.
        if (popMarker != null )
            popMarker.hideInfoWindow();
    }

    @Override
    public void onMapLoaded() {
        // Forwards the map's load event to the listener, if one is set.
        if (onFMapLoadedListener != null)
            onFMapLoadedListener.OnFMapLoaded();
    }

    // Location Changed
    @Override
    public void onMyLocationChange(Location location) {
        // Rejects null fixes and fixes within 1e-8 degrees of (0, 0) on both axes: (0.000000005,
        // 0.0) is dropped, while (0.0, 12.3) passes.
        if (location != null && (location.getLongitude() != 0 || location.getLatitude() != 0)
                && !(location.getLongitude() < 0.00000001 && location.getLatitude() < 0.00000001 && location.getLongitude() > -0.00000001 && location.getLatitude() > -0.00000001)
                ) {
            // The device's fix is WGS-84; the map shows GCJ-02.
            FLatLon fix = new FLatLon(FLatLon.WGS84, location.getLatitude(), location.getLongitude());

            // Display compass
            if (enableMyLocationCompass) {
                if (markerCompass == null) {
                    MarkerOptions options = new MarkerOptions();
                    options.position(new LatLng(fix.getGCJ02Lat(), fix.getGCJ02Lon()));
                    // Locales whose language contains "zh" get the Chinese compass image; all
                    // others get the English one.
                    if (this.getResources().getConfiguration().locale.getLanguage().indexOf("zh") > -1)
                        options.icon(BitmapDescriptorFactory.fromResource(R.drawable.map_compass));
                    else
                        options.icon(BitmapDescriptorFactory.fromResource(R.drawable.map_compass_en));

                    options.anchor(0.5f, 0.5f);
                    // The compass is turned by the negative camera bearing, so it keeps pointing
                    // to map north when the map rotates; the sensor heading is not used here.
                    options.rotation(-googleMap.getCameraPosition().bearing);
                    markerCompass = googleMap.addMarker(options);
                } else {
                    markerCompass.setPosition(new LatLng(fix.getGCJ02Lat(), fix.getGCJ02Lon()));
                    markerCompass.setRotation(-googleMap.getCameraPosition().bearing);
                }
            }

            // Location Changed
            if (this.onFMyLocationListener != null) {
                // The listener gets the fix in its original WGS-84 form.
                this.onFMyLocationListener.onReceiveLocation(fix);
            }
        }
    }

    @Override
    public void onCameraChange(CameraPosition cameraPosition) {
        // Keeps the compass aligned when the user rotates the map.
        if (markerCompass != null)
            markerCompass.setRotation(-cameraPosition.bearing);

        // Map State Changed
        FLatLon latLonNortheast = new FLatLon(FLatLon.GCJ02,
                googleMap.getProjection().getVisibleRegion().latLngBounds.northeast.latitude, googleMap
                .getProjection().getVisibleRegion().latLngBounds.northeast.longitude);
        FLatLon latLonSouthwest = new FLatLon(FLatLon.GCJ02,
                googleMap.getProjection().getVisibleRegion().latLngBounds.southwest.latitude, googleMap
                .getProjection().getVisibleRegion().latLngBounds.southwest.longitude);

        FLatLon latLon= new FLatLon(FLatLon.GCJ02, cameraPosition.target.latitude, cameraPosition.target.longitude);
        if (mapStatus == null) mapStatus = new FMapStatus();
        mapStatus.setZoom(cameraPosition.zoom);
        mapStatus.setCenter(latLon);
        mapStatus.setNortheast(latLonNortheast);
        mapStatus.setSouthwest(latLonSouthwest);
        if (Application.isLog)
            Log.i("MapView", "GGMapView.OnFMapStatusChanged:" + mapStatus.toString());
        if (onFMapStatusChangedListener != null) {
            onFMapStatusChangedListener
                    .OnFMapStatusChanged(mapStatus);
        }
    }

    // Marker Listener
    public boolean onMarkerClick(Marker marker) {
        // The compass marker is not in hashMapMarker, so tapping it calls no FMarker listener.
        FMarker tempMarker = hashMapMarker.get(marker);
        if (tempMarker != null
                && tempMarker.onMarkerClickListener != null) {
            tempMarker.onMarkerClickListener.OnMarkerClick(tempMarker);
        }
        // Returning false lets the map run its default tap behavior, which centers the marker and
        // opens its info window.
        return false;
    }

    // Marker Pop Listener
    public void onInfoWindowClick(Marker marker) {
        // Close Pop
        marker.hideInfoWindow();
        if (popMarker != null)
            popMarker.hideInfoWindow();
        popMarker = null;
        // Event
        if (this.onPopClickListener != null) {
            // The FMarker passed on may be null if the marker is not in hashMapMarker.
            this.onPopClickListener.OnPopClick(hashMapMarker.get(marker));
        }
    }

    @Override
    public void getGeocode(final FLatLon latLon) {
        // Reverse geocoding blocks, so each call starts its own thread and sends the result back
        // through geocodeHandler.
        new Thread(new Runnable() {
            public void run() {
                Geocoder gc = new Geocoder(context);
                try {
                    List<Address> locationList = gc.getFromLocation(
                            latLon.getGCJ02Lat(), latLon.getGCJ02Lon(), 5);
                    // No result or an IOException sends no message, so the listener is not called
                    // at all.
                    if (locationList != null && locationList.size() > 0) {
                        Message msg = new Message();
                        msg.obj = locationList.get(0).getAddressLine(0);
                        geocodeHandler.sendMessage(msg);
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }

    @Override
    public boolean isSupoortSmoothMove() {
        // Always reports that smooth moves are supported.
        return true;
    }

    /**
     * 类说明：自定义InfoWindow
     */
    class CustomInfoWindowAdapter implements GoogleMap.InfoWindowAdapter {

        /**
         * Inflated once and reused for every info window; render overwrites its contents each
         * time.
         */
        private final View mWindow;

        CustomInfoWindowAdapter() {
            mWindow = LayoutInflater.from(getActivity()).inflate(
                    R.layout.fmapview_pop_view, null);
        }

        @Override
        public View getInfoWindow(Marker marker) {
            // A marker with a non-empty title gets the custom window; returning null falls back to
            // getInfoContents, which also returns null, so the map uses its default window.
            if (marker.getTitle() != null && marker.getTitle().length() > 0) {
                render(marker, mWindow);
                return mWindow;
            } else
                return null;

        }

        @Override
        public View getInfoContents(Marker marker) {
            return null;
        }

        private void render(Marker marker, View view) {
            // The marker's title is shown even when the marker has no FMarker.
            TextView textView = (TextView) view.findViewById(R.id.textcache);
            textView.setText(marker.getTitle());
            FMarker tempMarker = hashMapMarker.get(marker);
            if (tempMarker != null) {
                //Show text
                if (tempMarker.getmodel() == 510 || tempMarker.getmodel() == 121) {
                    view.findViewById(R.id.rlpopTitle).setVisibility(View.VISIBLE);
                } else {
                    view.findViewById(R.id.rlpopTitle).setVisibility(View.GONE);
                }
                ((TextView) view.findViewById(R.id.popTitle)).setText(tempMarker.getPopTitle());

                // Display battery
                TextView textView_Battery = (TextView) view
                        .findViewById(R.id.textView_Battery);
                ImageView imageView_Battery = (ImageView) view
                        .findViewById(R.id.imageView_Battery);
                // A battery value of -1 or lower hides the battery row. Charging shows the
                // charging icon, red below 20 and green otherwise.
                if (tempMarker.getBattery() > -1) {

                    if (tempMarker.getCharging() == 1) {
                        imageView_Battery
                                .setImageResource(R.mipmap.ic_charging_normal);

                        textView_Battery.setText(context.getResources().getString(
                                R.string.charging)
                                + " " + tempMarker.getBattery() + "%");
                        if (tempMarker.getBattery() < 20) {
                            textView_Battery
                                    .setTextColor(android.graphics.Color.RED);
                        } else
                            textView_Battery
                                    .setTextColor(android.graphics.Color.GREEN);
                    } else if (tempMarker.getBattery() > 80) {
                        imageView_Battery
                                .setImageResource(R.mipmap.ic_power6_normal);
                        textView_Battery.setText(tempMarker.getBattery() + "%");
                        textView_Battery
                                .setTextColor(android.graphics.Color.BLACK);
                    } else if (tempMarker.getBattery() > 60) {
                        imageView_Battery
                                .setImageResource(R.mipmap.ic_power5_normal);
                        textView_Battery.setText(tempMarker.getBattery() + "%");
                        textView_Battery
                                .setTextColor(android.graphics.Color.BLACK);
                    } else if (tempMarker.getBattery() > 40) {
                        imageView_Battery
                                .setImageResource(R.mipmap.ic_power4_normal);
                        textView_Battery.setText(tempMarker.getBattery() + "%");
                        textView_Battery
                                .setTextColor(android.graphics.Color.BLACK);
                    } else if (tempMarker.getBattery() >= 20) {
                        imageView_Battery
                                .setImageResource(R.mipmap.ic_power3_normal);
                        textView_Battery.setText(tempMarker.getBattery() + "%");
                        textView_Battery
                                .setTextColor(android.graphics.Color.BLACK);
                    } else if (tempMarker.getBattery() > 10) {
                        imageView_Battery
                                .setImageResource(R.mipmap.ic_power2_normal);
                        textView_Battery.setText(context.getResources().getString(
                                R.string.charge_alert)
                                + " " + tempMarker.getBattery() + "%");
                        textView_Battery
                                .setTextColor(android.graphics.Color.RED);
                    } else if (tempMarker.getBattery() > 5) {
                        imageView_Battery
                                .setImageResource(R.mipmap.ic_power1_normal);
                        textView_Battery.setText(context.getResources().getString(
                                R.string.charge_alert)
                                + " " + tempMarker.getBattery() + "%");
                        textView_Battery
                                .setTextColor(android.graphics.Color.RED);
                    } else {
                        imageView_Battery
                                .setImageResource(R.mipmap.ic_power0_normal);
                        textView_Battery.setText(context.getResources().getString(
                                R.string.charge_alert)
                                + " " + tempMarker.getBattery() + "%");
                        textView_Battery
                                .setTextColor(android.graphics.Color.RED);
                    }

                    // The battery row is shown only when a level is known.
                    view.findViewById(R.id.linearLayout_Battery).setVisibility(
                            View.VISIBLE);
                } else {
                    view.findViewById(R.id.linearLayout_Battery).setVisibility(
                            View.GONE);
                }
            }

        }

    }

}
