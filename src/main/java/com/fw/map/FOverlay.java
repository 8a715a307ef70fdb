package com.fw.map;

import android.view.View;

import java.util.UUID;

/**
 * Something drawn on a map. The overlay id is the key a map keeps it under, so it is unique and
 * never null; object is the map SDK's own marker or line made for it.
 */
public class FOverlay {
	/** Icon centred on the point and turned by the angle. */
	public static final int Type_Marker_Circle = 1;
	/** Pin standing on the point (bottom middle). */
	public static final int Type_Marker_Triangle = 2;
	/** Icon with the title beside it (fmapview_google_marker), centred. */
	public static final int Type_Marker_Rectangle_Circle = 3;
	/** Icon with the title beside it (fmapview_google_marker), standing on the point. */
	public static final int Type_Marker_Rectangle_Triangle = 4;

	/**
	 * Random per instance, so an update must reuse the same FOverlay. A new object with equal
	 * contents is a second overlay.
	 */
	private final String overlayId = UUID.randomUUID().toString();
	/**
	 * Null until a map has drawn this overlay.
	 */
	private Object object;
	/**
	 * This class has no setter, so it stays Type_Marker_Circle unless changed from outside it.
	 */
	private int type = Type_Marker_Circle;
	private View markerView;

	public String getOverlayId() {
		return overlayId;
	}

	public Object getObject() {
		return object;
	}

	public void setObject(Object object) {
		this.object = object;
	}

	public int getType() {
		return type;
	}

	public View getMarkerView() {
		return markerView;
	}

	public void setMarkerView(View markerView) {
		this.markerView = markerView;
	}
}
