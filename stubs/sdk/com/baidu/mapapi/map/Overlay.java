// Stand-in for the Baidu map SDK (not served by Maven Central): only what the app calls.
package com.baidu.mapapi.map;

/** Something on a BaiduMap; a line is a plain Overlay that keeps its options. */
public class Overlay {
	BaiduMap map;
	final OverlayOptions options;

	Overlay(OverlayOptions options) {
		this.options = options;
	}

	public void remove() {
		if (map != null)
			map.removeOverlay(this);
		map = null;
	}
}
