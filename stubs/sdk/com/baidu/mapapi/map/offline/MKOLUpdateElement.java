// Stand-in for the Baidu map SDK (not served by Maven Central): only what the app calls.
package com.baidu.mapapi.map.offline;

/** A downloaded or downloading city map: ratio in percent, status 1 downloading, 3 suspended. */
public class MKOLUpdateElement {
	public int cityID;
	public String cityName;
	public int ratio;
	public boolean update;
	public int status;
}
