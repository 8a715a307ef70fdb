// Stand-in for the Baidu map SDK (not served by Maven Central): only what the app calls.
package com.baidu.mapapi.map;

import android.widget.FrameLayout;

import com.baidu.mapapi.model.LatLng;

/** Places a child view of a MapView at a map position. */
public class MapViewLayoutParams extends FrameLayout.LayoutParams {
	public enum ELayoutMode {
		mapMode
	}

	final LatLng position;
	final int alignX, alignY;
	final ELayoutMode layoutMode;

	MapViewLayoutParams(Builder b) {
		super(WRAP_CONTENT, WRAP_CONTENT);
		position = b.position;
		alignX = b.alignX;
		alignY = b.alignY;
		layoutMode = b.layoutMode;
	}

	public static class Builder {
		private LatLng position;
		private int alignX, alignY;
		private ELayoutMode layoutMode = ELayoutMode.mapMode;

		public Builder position(LatLng position) {
			this.position = position;
			return this;
		}

		public Builder align(int alignX, int alignY) {
			this.alignX = alignX;
			this.alignY = alignY;
			return this;
		}

		public Builder layoutMode(ELayoutMode layoutMode) {
			this.layoutMode = layoutMode;
			return this;
		}

		public MapViewLayoutParams build() {
			return new MapViewLayoutParams(this);
		}
	}
}
