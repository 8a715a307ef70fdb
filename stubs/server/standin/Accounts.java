package standin;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.Map;

/** Stand-in server methods for users and their devices. */
public class Accounts {

	private final StandInServer server;

	Accounts(StandInServer server) {
		this.server = server;
	}

	/** The devices of a user (ID) and, with IsAll, of the users below it. */
	public String GetDeviceList(Map<String, String> p) throws Exception {
		int userId = Integer.parseInt(p.get("ID"));
		boolean all = "true".equals(p.get("IsAll"));
		JSONArray arr = new JSONArray();
		JSONArray devices = server.list("devices");
		for (int i = 0; i < devices.length(); i++) {
			JSONObject device = devices.getJSONObject(i);
			int owner = device.getInt("userID");
			if (owner == userId || all && isBelow(owner, userId)) {
				arr.put(deviceItem(device));
			}
		}
		if (arr.length() == 0) {
			return StandInServer.state(2002).toString();
		}
		return StandInServer.state(0).put("arr", arr).toString();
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

		reply.put("warnTxt", "");
		reply.put("warnTime", "");

		reply.put("dataContext", new Commands(server).lockData(device));
		return reply.toString();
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
		JSONObject item = new JSONObject();
		for (String key : new String[] { "id", "name", "sn", "model", "voice", "voiceSK", "voiceCX", "sendCommand", "status" }) {
			item.put(key, device.get(key));
		}
		return item;
	}
}
