/*
 * Holds one map marker's icon, position, labels, heading and device status values, plus an
 * optional click listener, as plain properties that the map views read and set. Angle, battery,
 * charging and model start at -1 and keep that value until their setters are called.
 */
package com.fw.map;

public class FMarker extends FOverlay {
	private int drawable;
	private FLatLon postion;
	private String title;
	private String popText;
	private String PopTitle;
	/**
	 * Public as well as settable through setOnMarkerClickListener; nothing in this class calls it.
	 */
	public OnMarkerClickListener onMarkerClickListener;

	/**
	 * Icon currently drawn, kept apart from the requested drawable and reachable only through
	 * protected accessors.
	 */
	private int nowDrawable;

	private float angle = -1;
	private int battery = -1;//电池电量
	private int charging = -1;//充电状
	private int model = -1;//模式

	protected int getNowDrawable() {
		return nowDrawable;
	}

	protected void setNowDrawable(int nowDrawable) {
		this.nowDrawable = nowDrawable;
	}

	public float getAngle() {
		return angle;
	}

	public void setAngle(float angle) {
		this.angle = angle;
	}

	public void setOnMarkerClickListener(
			OnMarkerClickListener onMarkerClickListener) {
		this.onMarkerClickListener = onMarkerClickListener;
	}

	public int getDrawable() {
		return drawable;
	}

	public void setDrawable(int drawable) {
		this.drawable = drawable;
	}

	public FLatLon getPostion() {
		return postion;
	}

	public void setPostion(FLatLon postion) {
		this.postion = postion;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getPopText() {
		return popText;
	}

	public void setPopText(String popText) {
		this.popText = popText;
	}

	public String getPopTitle() {
		return PopTitle;
	}

	public void setPopTitle(String popTitle) {
		PopTitle = popTitle;
	}

	public int getCharging() {
		return charging;
	}

	public void setCharging(int charging) {
		this.charging = charging;
	}

	public int getmodel() {
		return model;
	}

	public void setmodel(int model) {
		this.model = model;
	}

	public int getBattery() {
		return battery;
	}

	public void setBattery(int battery) {
		this.battery = battery;
	}

	public interface OnMarkerClickListener {
		void OnMarkerClick(FMarker marker);
	}
}
