package com.fw.gps.aikashenghuogoogle.util;

import android.content.Context;

import com.fw.gps.aikashenghuogoogle.model.UserModel;

import org.json.JSONArray;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The app's Application: it holds the device list of the logged-in user and UserList's account
 * tree for every screen.
 */
public class Application extends android.app.Application {

	/**
	 * Set in onCreate and null before it runs, so a static caller made earlier than that gets
	 * null.
	 */
	private static Context instance;
	/** Switches the map layer's debug logs. */
	public static boolean isLog = false;

	private static JSONArray deviceListArray = new JSONArray();

	/**
	 * Static, so both outlive any screen; clear them together, as the tests' loginAccount does.
	 */
	public static List<UserModel> UserList = new ArrayList<UserModel>();
	public static Map<Integer, UserModel> UserMap = new HashMap<Integer, UserModel>();

	@Override
	public void onCreate() {
		super.onCreate();
		instance = this;
	}

	public static Context getInstance() {
		return instance;
	}

	public static JSONArray GetDeviceListArray() {
		return deviceListArray;
	}

	/** Takes the "arr" of a GetDeviceList reply; the raw reply is not needed again. */
	public static void SetDeviceListArray(JSONArray array, String result) {
		deviceListArray = array;
	}
}
