// Stand-in for the Baidu map SDK (not served by Maven Central): only what the app calls.
package com.baidu.mapapi.map.offline;

public interface MKOfflineMapListener {
	/** type 0: progress of the city whose id is state; type 6: new offline maps (state: count). */
	void onGetOfflineMapState(int type, int state);
}
