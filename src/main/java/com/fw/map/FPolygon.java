package com.fw.map;

import java.util.ArrayList;
import java.util.List;

/**
 * A line through the points (a track). With the texture enabled, Baidu draws it dotted with the
 * green arrow texture instead of the colour and width.
 */
public class FPolygon extends FOverlay {
	private List<FLatLon> points = new ArrayList<FLatLon>();
	private boolean enableTexture;
	/**
	 * color and witdh are both 0 until set.
	 */
	private int color;
	private int witdh;

	public List<FLatLon> getPoints() {
		return points;
	}

	/**
	 * Keeps the caller's list itself, not a copy; later changes to that list change these points.
	 */
	public void setPoints(List<FLatLon> points) {
		this.points = points;
	}

	public boolean isEnableTexture() {
		return enableTexture;
	}

	public void setEnableTexture(boolean enableTexture) {
		this.enableTexture = enableTexture;
	}

	public int getColor() {
		return color;
	}

	public void setColor(int color) {
		this.color = color;
	}

	public int getWitdh() {
		return witdh;
	}

	public void setWitdh(int witdh) {
		this.witdh = witdh;
	}
}
