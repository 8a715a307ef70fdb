package standin;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.Arrays;
import java.util.List;
import java.util.Map;

/**
 * Stand-in server methods for alarm messages.
 * An alarm of the data: {"id", "deviceID", "type" (1 displacement, 2 offline, 3 speeding, 4 vibration),
 * "text", "time" (UTC "yyyy-MM-dd HH:mm:ss"), "address"}.
 * FilterWarn: the alarm types the user turned off, comma-separated, such as "2,4"; "" lets every alarm through.
 */
public class Alarms {

	private final StandInServer server;

	Alarms(StandInServer server) {
		this.server = server;
	}

	/**
	 * The alarms, newest first, of a user's devices and those of the users below it (TypeID 0, ID
	 * the user) or of one device (TypeID other than 0, ID the device); without the types that
	 * FilterWarn turns off, when it is sent.
	 */
	public String GetWarnList(Map<String, String> p) throws Exception {
		JSONArray arr = new JSONArray();
		JSONArray alarms = server.list("alarms");
		for (int i = 0; i < alarms.length(); i++) {
			JSONObject alarm = alarms.getJSONObject(i);
			if (concerns(alarm, p) && passes(alarm, p.get("FilterWarn"))) {
				arr.put(item(alarm, p));
			}
		}
		JSONArray newest = new JSONArray();
		for (int i = arr.length() - 1; i >= 0; i--) {
			newest.put(arr.get(i));
		}
		return StandInServer.arr(newest);
	}

	/** Deletes the alarms that GetWarnList gives for the same ID and TypeID. */
	public String ClearWarn(Map<String, String> p) throws Exception {
		JSONArray alarms = server.list("alarms");
		for (int i = alarms.length() - 1; i >= 0; i--) {
			if (concerns(alarms.getJSONObject(i), p)) {
				alarms.remove(i);
			}
		}
		return StandInServer.state(0).toString();
	}

	/** A field (warnTxt or warnTime) of DeviceID's newest alarm that FilterWarn lets through, or "". */
	static String newest(StandInServer server, Map<String, String> p, String field) throws Exception {
		JSONArray alarms = server.list("alarms");
		for (int i = alarms.length() - 1; i >= 0; i--) {
			JSONObject alarm = alarms.getJSONObject(i);
			if (alarm.getString("deviceID").equals(p.get("DeviceID")) && passes(alarm, p.get("FilterWarn"))) {
				return new Alarms(server).item(alarm, p).getString(field);
			}
		}
		return "";
	}

	private boolean concerns(JSONObject alarm, Map<String, String> p) throws Exception {
		int id = Integer.parseInt(p.get("ID"));
		if (!"0".equals(p.get("TypeID"))) {
			return alarm.getInt("deviceID") == id;
		}
		return new Accounts(server).owns(id, server.find("devices", "id", alarm.getInt("deviceID")));
	}

	private static boolean passes(JSONObject alarm, String filterWarn) throws Exception {
		List<String> off = Arrays.asList((filterWarn == null ? "" : filterWarn).split(","));
		return !off.contains(String.valueOf(alarm.getInt("type")));
	}

	/** An alarm as the lists show it, its time in the TimeZones parameter's hours. */
	private JSONObject item(JSONObject alarm, Map<String, String> p) throws Exception {
		JSONObject device = server.find("devices", "id", alarm.getInt("deviceID"));
		return new JSONObject().put("id", alarm.getInt("id")).put("deviceID", alarm.getInt("deviceID"))
				.put("name", device.getString("name")).put("type", alarm.getInt("type"))
				.put("warnTxt", alarm.getString("text"))
				.put("warnTime", StandInServer.localTime(alarm.getString("time"), p))
				.put("address", alarm.optString("address"));
	}
}
