// Stand-in for the Baidu panorama SDK (not served by Maven Central): only what the app calls.
package com.baidu.lbsapi.panoramaview;

public interface PanoramaViewListener {
	void onLoadPanoramaBegin();

	void onLoadPanoramaEnd(String json);

	void onLoadPanoramaError(String error);

	void onDescriptionLoadEnd(String json);

	void onMessage(String message, int type);

	void onCustomMarkerClick(String key);

	void onMoveStart();

	void onMoveEnd();
}
