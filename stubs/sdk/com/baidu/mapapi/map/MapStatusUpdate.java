// Stand-in for the Baidu map SDK (not served by Maven Central): only what the app calls.
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLngBounds;

/** A change of status, made by MapStatusUpdateFactory and applied by BaiduMap.setMapStatus. */
public class MapStatusUpdate {
	MapStatus status;
	float zoom = Float.NaN;
	LatLngBounds bounds;
}
