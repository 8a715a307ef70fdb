package standin;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.Map;

/** Stand-in server methods for users and their devices. */
public class Accounts {

	private static final String[] USER_KEYS = { "userID", "userName", "parentID", "loginName" };

	private final StandInServer server;

	Accounts(StandInServer server) {
		this.server = server;
	}

	/**
	 * LoginType 0: an account by LoginName and Password; otherwise a device by its plate (carNum)
	 * or IMEI (sn) and its Password. state 1001 refuses them.
	 */
	public String Login(Map<String, String> p) throws Exception {
		String name = p.get("LoginName");
		if ("0".equals(p.get("LoginType"))) {
			JSONObject user = server.find("users", "loginName", name);
			if (user == null || !user.getString("password").equals(p.get("Password"))) {
				return StandInServer.state(1001).toString();
			}
			return StandInServer.state(0).put("userID", user.getInt("userID"))
					.put("timeZone", user.getString("timeZone")).put("velocityUnit", user.getInt("velocityUnit")).toString();
		}
		JSONObject device = server.find("devices", "carNum", name);
		if (device == null) {
			device = server.find("devices", "sn", name);
		}
		if (device == null || !device.getString("password").equals(p.get("Password"))) {
			return StandInServer.state(1001).toString();
		}
		JSONObject owner = server.find("users", "userID", device.getInt("userID"));
		return StandInServer.state(0).put("deviceInfo", deviceItem(device))
				.put("timeZone", owner.getString("timeZone")).put("velocityUnit", owner.getInt("velocityUnit")).toString();
	}

	/** A user (UserID) first, then the users right below it, for UserList's tree. */
	public String GetUserDevices(Map<String, String> p) throws Exception {
		JSONObject user = server.find("users", "userID", p.get("UserID"));
		if (user == null) {
			return StandInServer.state(2002).toString();
		}
		JSONArray userList = new JSONArray().put(StandInServer.pick(user, USER_KEYS));
		JSONArray users = server.list("users");
		for (int i = 0; i < users.length(); i++) {
			if (users.getJSONObject(i).getInt("parentID") == user.getInt("userID")) {
				userList.put(StandInServer.pick(users.getJSONObject(i), USER_KEYS));
			}
		}
		return StandInServer.state(0).put("userState", 0).put("userList", userList).toString();
	}

	/** Logs an app out of push (ID, TypeID); the app only waits for the reply. */
	public String ExitAndroid(Map<String, String> p) {
		return "1";
	}

	/**
	 * The devices of a user (TypeID 0 or none: ID is the user) and, with IsAll, of the users below
	 * it; or one device (another TypeID: ID is the device).
	 */
	public String GetDeviceList(Map<String, String> p) throws Exception {
		int id = Integer.parseInt(p.get("ID"));
		boolean user = p.get("TypeID") == null || "0".equals(p.get("TypeID"));
		boolean all = "true".equals(p.get("IsAll"));
		JSONArray arr = new JSONArray();
		JSONArray devices = server.list("devices");
		for (int i = 0; i < devices.length(); i++) {
			JSONObject device = devices.getJSONObject(i);
			if (!user ? device.getInt("id") == id : all ? owns(id, device) : device.getInt("userID") == id) {
				arr.put(deviceItem(device));
			}
		}
		return StandInServer.arr(arr);
	}

	/**
	 * The selected device's status for Home's title; the newest alarm that FilterWarn lets through
	 * (warnTxt, warnTime) for its banner; WLLock's lock data (dataContext).
	 */
	public String GetDeviceStatus(Map<String, String> p) throws Exception {
		JSONObject device = server.device(p);
		if (device == null) {
			return StandInServer.state(2002).toString();
		}
		JSONObject reply = StandInServer.state(0);
		reply.put("status", device.get("status"));
		reply.put("yinshen", "0");

		reply.put("warnTxt", Alarms.newest(server, p, "warnTxt"));
		reply.put("warnTime", Alarms.newest(server, p, "warnTime"));

		reply.put("dataContext", new Commands(server).lockData(device));
		return reply.toString();
	}

	/**
	 * Monitoring's map: the devices of a user (TypeID 0: ID is the user, with the users below it)
	 * or one device (ID), each at its newest position, in the MapType's coordinates.
	 */
	public String GetMonitoring(Map<String, String> p) throws Exception {
		int id = Integer.parseInt(p.get("ID"));
		boolean user = "0".equals(p.get("TypeID"));
		JSONArray arr = new JSONArray();
		JSONArray devices = server.list("devices");
		for (int i = 0; i < devices.length(); i++) {
			JSONObject device = devices.getJSONObject(i);
			boolean mine = user ? owns(id, device) : device.getInt("id") == id;
			JSONObject position = server.newestPosition(device.getInt("id"));
			if (mine && position != null) {
				double[] latLng = StandInServer.toMapType(position, p.get("MapType"));
				arr.put(StandInServer.pick(device, "id", "name", "status").put("lat", latLng[0]).put("lng", latLng[1])
						.put("course", position.getInt("course")).put("time", StandInServer.localTime(position.getString("time"), p)));
			}
		}
		return StandInServer.arr(arr);
	}

	/** Whether a device is the user's or that of a user below it. */
	boolean owns(int userId, JSONObject device) throws Exception {
		int owner = device.getInt("userID");
		return owner == userId || isBelow(owner, userId);
	}

	/** Whether a user is below another in the account tree. */
	boolean isBelow(int userId, int ancestorId) throws Exception {
		JSONObject user = server.find("users", "userID", userId);
		while (user != null && user.getInt("parentID") != 0) {
			if (user.getInt("parentID") == ancestorId) {
				return true;
			}
			user = server.find("users", "userID", user.getInt("parentID"));
		}
		return false;
	}

	/** A device as the device list shows it. */
	static JSONObject deviceItem(JSONObject device) throws Exception {
		return StandInServer.pick(device, "id", "name", "sn", "model", "voice", "voiceSK", "voiceCX", "sendCommand", "status");
	}
}
