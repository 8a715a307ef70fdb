// Stand-in for the Baidu map SDK (not served by Maven Central): only what the app calls.
package com.baidu.mapapi.map.offline;

/** A city that has an offline map; size in bytes. */
public class MKOLSearchRecord {
	public String cityName;
	public int cityID;
	public int size;
}
