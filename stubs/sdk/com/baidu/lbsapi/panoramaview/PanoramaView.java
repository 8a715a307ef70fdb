// Stand-in for the Baidu panorama SDK (not served by Maven Central): only what the app calls.
package com.baidu.lbsapi.panoramaview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import java.util.Locale;

/**
 * A plain view in place of the street panorama: it keeps the position and heading it is given
 * and reports each load as begun and ended (the end with the position as JSON).
 */
public class PanoramaView extends FrameLayout {
	public enum ImageDefinition {
		ImageDefinitionMiddle
	}

	private boolean showTopoLink;
	private ImageDefinition imageLevel;
	private PanoramaViewListener listener;
	private double lng, lat;
	private float heading;

	public PanoramaView(Context context) {
		super(context);
	}

	public PanoramaView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setShowTopoLink(boolean show) {
		showTopoLink = show;
	}

	public void setPanoramaImageLevel(ImageDefinition level) {
		imageLevel = level;
	}

	public void setPanoramaViewListener(PanoramaViewListener listener) {
		this.listener = listener;
	}

	/** Longitude first, as in the SDK. */
	public void setPanorama(double lng, double lat) {
		this.lng = lng;
		this.lat = lat;
		// Both callbacks fire at once on the calling thread, unlike the SDK, which reports them
		// after loading.
		if (listener != null) {
			listener.onLoadPanoramaBegin();
			listener.onLoadPanoramaEnd(String.format(Locale.US, "{\"X\":%f,\"Y\":%f}", lng, lat));
		}
	}

	public void setPanoramaHeading(float heading) {
		this.heading = heading;
	}

	/** Nothing is drawn, so there is nothing to pause, resume or free. */
	public void onPause() {
	}

	public void onResume() {
	}

	public void destroy() {
	}
}
