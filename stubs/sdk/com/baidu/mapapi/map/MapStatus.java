// Stand-in for the Baidu map SDK (not served by Maven Central): only what the app calls.
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.model.LatLngBounds;

/** Where the map looks: centre, zoom, rotation and the visible bounds. */
public class MapStatus {
	public final float rotate;
	public final LatLng target;
	public final float zoom;
	public final LatLngBounds bound;

	MapStatus(float rotate, LatLng target, float zoom, LatLngBounds bound) {
		this.rotate = rotate;
		this.target = target;
		this.zoom = zoom;
		this.bound = bound;
	}

	/** A wanted status; what it leaves unset (null target, NaN zoom) stays as it is. */
	public static class Builder {
		private LatLng target;
		private float zoom = Float.NaN;

		public Builder target(LatLng target) {
			this.target = target;
			return this;
		}

		public Builder zoom(float zoom) {
			this.zoom = zoom;
			return this;
		}

		public MapStatus build() {
			return new MapStatus(0, target, zoom, null);
		}
	}
}
