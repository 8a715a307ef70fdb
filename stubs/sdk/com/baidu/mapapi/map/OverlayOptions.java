// Stand-in for the Baidu map SDK (not served by Maven Central): only what the app calls.
package com.baidu.mapapi.map;

/** What BaiduMap.addOverlay is given. */
public abstract class OverlayOptions {
	abstract Overlay newOverlay();
}
