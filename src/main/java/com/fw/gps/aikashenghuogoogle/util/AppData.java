package com.fw.gps.aikashenghuogoogle.util;

import android.content.Context;
import android.content.SharedPreferences;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The login state and the selected device, kept in the "AppData" SharedPreferences so that they
 * survive a restart of the app. Login sets them; every screen reads them.
 */
public class AppData {

	private static AppData instance;
	private final Context context;
	private final SharedPreferences sp;

	/** The raw GetDevicesHistory reply that DeviceHistory and TravelReport hand to DeviceHistoryView. */
	public String Histroy;

	private AppData(Context context) {
		// Holds the application context, so the singleton keeps no activity alive.
		this.context = context.getApplicationContext();
		sp = this.context.getSharedPreferences("AppData", Context.MODE_PRIVATE);
	}

	public static synchronized AppData GetInstance(Context context) {
		// Compared by identity; a different application context gets a new instance, which drops
		// Histroy.
		if (instance == null || instance.context != context.getApplicationContext()) {
			instance = new AppData(context);
		}
		return instance;
	}

	private void put(String key, int value) {
		// commit writes before returning, so a value is stored as soon as its setter returns; each
		// setter is a separate write.
		sp.edit().putInt(key, value).commit();
	}

	private void put(String key, String value) {
		sp.edit().putString(key, value).commit();
	}

	private void put(String key, boolean value) {
		sp.edit().putBoolean(key, value).commit();
	}

	/** The server as host:port, typed in Login; WebService posts to it. */
	public String getServer() { return sp.getString("Server", ""); }
	public void setServer(String server) { put("Server", server); }

	/** 0 for an account login, anything else for a login by plate or IMEI. */
	public int getLoginType() { return sp.getInt("LoginType", 0); }
	public void setLoginType(int loginType) { put("LoginType", loginType); }

	/**
	 * false until Login sets it.
	 */
	public boolean isLogin() { return sp.getBoolean("Login", false); }
	public void setLogin(boolean login) { put("Login", login); }

	public int getUserId() { return sp.getInt("UserId", 0); }
	public void setUserId(int userId) { put("UserId", userId); }

	/** The user that logged in, the root of UserList's tree. */
	public int getOUserId() { return sp.getInt("OUserId", 0); }
	public void setOUserId(int oUserId) { put("OUserId", oUserId); }

	public String getUserPass() { return sp.getString("UserPass", ""); }
	public void setUserPass(String userPass) { put("UserPass", userPass); }

	public String getTimeZone() { return sp.getString("TimeZone", "8"); }
	public void setTimeZone(String timeZone) { put("TimeZone", timeZone); }

	/** The alarm types turned off, sent as FilterWarn. */
	public String getAlarmSet() { return sp.getString("AlarmSet", ""); }
	public void setAlarmSet(String alarmSet) { put("AlarmSet", alarmSet); }

	/** Whether Alert plays a sound and vibrates for a new alarm, as AlarmSet chose. */
	public boolean isAlertSound() { return sp.getBoolean("AlertSound", true); }
	/**
	 * Both default to on until AlarmSet turns them off.
	 */
	public void setAlertSound(boolean alertSound) { put("AlertSound", alertSound); }

	public boolean isAlertVibration() { return sp.getBoolean("AlertVibration", true); }
	public void setAlertVibration(boolean alertVibration) { put("AlertVibration", alertVibration); }

	/** 0 for km, anything else for miles. */
	public int getVelocityUnit() { return sp.getInt("VelocityUnit", 0); }
	public void setVelocityUnit(int velocityUnit) { put("VelocityUnit", velocityUnit); }

	public boolean isPush() { return sp.getBoolean("Push", false); }
	public void setPush(boolean push) { put("Push", push); }

	/**
	 * 0 until a device has been selected.
	 */
	public int getSelectedDevice() { return sp.getInt("SelectedDevice", 0); }
	public void setSelectedDevice(int deviceId) { put("SelectedDevice", deviceId); }

	public String getSelectedDeviceName() { return sp.getString("SelectedDeviceName", ""); }
	public void setSelectedDeviceName(String name) { put("SelectedDeviceName", name); }

	/** The device's command flags, such as "1-1-1-1-1-1-1-1-1-1". */
	public String getCommand() { return sp.getString("Command", ""); }
	public void setCommand(String command) { put("Command", command); }

	public int getSelectedDeviceModel() { return sp.getInt("SelectedDeviceModel", 0); }
	public void setSelectedDeviceModel(int model) { put("SelectedDeviceModel", model); }

	public int getSelectedDeviceVoice() { return sp.getInt("SelectedDeviceVoice", 0); }
	public void setSelectedDeviceVoice(int voice) { put("SelectedDeviceVoice", voice); }

	public int getSelectedDeviceVoiceSK() { return sp.getInt("SelectedDeviceVoiceSK", 0); }
	public void setSelectedDeviceVoiceSK(int voiceSK) { put("SelectedDeviceVoiceSK", voiceSK); }

	public int getSelectedDevicevoiceCX() { return sp.getInt("SelectedDeviceVoiceCX", 0); }
	public void setSelectedDevicevoiceCX(int voiceCX) { put("SelectedDeviceVoiceCX", voiceCX); }

	public String getSelectedDeviceSN() { return sp.getString("SelectedDeviceSN", ""); }
	public void setSelectedDeviceSN(String sn) { put("SelectedDeviceSN", sn); }

	public int getSelectedDeviceICON() { return sp.getInt("SelectedDeviceICON", 0); }
	public void setSelectedDeviceICON(int icon) { put("SelectedDeviceICON", icon); }

	/** Login's remembered account or plate; the password is UserPass. */
	public String getLoginName() { return sp.getString("LoginName", ""); }
	public void setLoginName(String loginName) { put("LoginName", loginName); }

	public boolean isRemember() { return sp.getBoolean("Remember", false); }
	public void setRemember(boolean remember) { put("Remember", remember); }

	/** Selects a device of a GetDeviceList reply, with the values that the screens read. */
	public void selectDevice(JSONObject device) throws JSONException {
		// Each field is written on its own, so a missing key throws partway through, leaving the
		// new device's earlier fields beside the old device's later ones.
		setSelectedDevice(device.getInt("id"));
		setSelectedDeviceName(device.getString("name"));
		setCommand(device.getString("sendCommand"));
		setSelectedDeviceModel(device.getInt("model"));
		setSelectedDeviceVoice(device.getInt("voice"));
		setSelectedDeviceSN(device.getString("sn"));
		setSelectedDeviceVoiceSK(device.getInt("voiceSK"));
		setSelectedDevicevoiceCX(device.getInt("voiceCX"));
	}
}
