// Stand-in for the Baidu location SDK (not served by Maven Central): only what the app calls.
package com.baidu.location;

public class LocationClientOption {
	/**
	 * Never read here, whereas the SDK turns GPS on with it.
	 */
	boolean openGps;
	/** "bd09ll", "gcj02" or "wgs84" (the default here). */
	String coorType = "wgs84";
	/** Milliseconds between fixes; under 1000 gives one fix only. */
	int scanSpan;

	public void setOpenGps(boolean openGps) {
		this.openGps = openGps;
	}

	public void setCoorType(String coorType) {
		this.coorType = coorType;
	}

	public void setScanSpan(int scanSpan) {
		this.scanSpan = scanSpan;
	}
}
