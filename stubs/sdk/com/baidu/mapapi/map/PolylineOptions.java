// Stand-in for the Baidu map SDK (not served by Maven Central): only what the app calls.
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

import java.util.List;

/** A line through points, plain (colour, width) or dotted with a texture. */
public class PolylineOptions extends OverlayOptions {
	List<LatLng> points;
	boolean dottedLine;
	BitmapDescriptor customTexture;
	int width, zIndex, color;

	public PolylineOptions points(List<LatLng> points) {
		this.points = points;
		return this;
	}

	public PolylineOptions dottedLine(boolean dottedLine) {
		this.dottedLine = dottedLine;
		return this;
	}

	public PolylineOptions customTexture(BitmapDescriptor texture) {
		customTexture = texture;
		return this;
	}

	public PolylineOptions width(int width) {
		this.width = width;
		return this;
	}

	public PolylineOptions zIndex(int zIndex) {
		this.zIndex = zIndex;
		return this;
	}

	public PolylineOptions color(int color) {
		this.color = color;
		return this;
	}

	@Override
	Overlay newOverlay() {
		return new Overlay(this);
	}
}
