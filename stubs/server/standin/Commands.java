package standin;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.Iterator;
import java.util.Map;

/** Stand-in server methods for commands, their responses and the device settings. */
public class Commands {

	/** A device that is online answers a command this long after it was sent. */
	static final long ANSWER_MILLIS = 1500;

	private final StandInServer server;

	Commands(StandInServer server) {
		this.server = server;
	}

	/** The settings the device holds (the "settings" entry of DeviceID), every key as a string. */
	public String GetDeviceSetInfo(Map<String, String> p) throws Exception {
		JSONObject settings = server.find("settings", "deviceID", p.get("DeviceID"));
		if (settings == null) {
			return StandInServer.state(2002).toString();
		}
		JSONObject reply = StandInServer.state(0);
		for (Iterator<String> keys = settings.keys(); keys.hasNext(); ) {
			String key = keys.next();
			if (!key.equals("deviceID")) {
				reply.put(key, String.valueOf(settings.get(key)));
			}
		}
		return reply.toString();
	}

	/**
	 * Stores a command and returns its id; a device that never came online (status 0) gives -2,
	 * an offline one (status 3) keeps the command unsent and gives -5. A sent command's value is
	 * kept as the device's setting of that name; LOCK1/LOCK0 set the lock flag.
	 */
	public String SendCommandByAPP(Map<String, String> p) throws Exception {
		JSONObject device = server.device(p);
		if (device == null) {
			return "-1";
		}
		String type = p.get("CommandType");
		if (type == null || type.isEmpty()) {
			return "-4";
		}
		String status = String.valueOf(device.get("status")).split("-")[0];
		if (status.equals("0")) {
			return "-2";
		}
		String paramter = p.get("Paramter") == null ? "" : p.get("Paramter");
		boolean online = !status.equals("3");
		int id = server.nextId("commands");
		server.list("commands").put(new JSONObject().put("id", id).put("deviceID", device.getInt("id"))
				.put("commandType", type).put("paramter", paramter)
				.put("sendDate", StandInServer.format(System.currentTimeMillis())).put("isSend", online ? 1 : 0));
		if (online) {
			JSONObject lock = server.find("locks", "deviceID", device.getInt("id"));
			if (lock != null && type.startsWith("LOCK")) {
				lock.put("lock", type.substring(4));
			} else {
				settings(device.getInt("id")).put(type, paramter);
			}
		}
		server.commandSent(device, type, paramter);
		return online ? String.valueOf(id) : "-5";
	}

	/** Whether the device has answered the command CommandID yet. */
	public String GetResponse(Map<String, String> p) throws Exception {
		JSONObject command = server.find("commands", "id", p.get("CommandID"));
		if (command == null) {
			return StandInServer.state(2002).toString();
		}
		return StandInServer.state(0).put("isResponse", answered(command) ? 1 : 0).toString();
	}

	/** The commands of DeviceID, newest first, one page of PageCount at PageNo. */
	public String GetCommandList(Map<String, String> p) throws Exception {
		JSONArray mine = new JSONArray();
		JSONArray commands = server.list("commands");
		for (int i = commands.length() - 1; i >= 0; i--) {
			if (p.get("DeviceID").equals(String.valueOf(commands.getJSONObject(i).get("deviceID")))) {
				mine.put(commands.getJSONObject(i));
			}
		}
		int count = Integer.parseInt(p.get("PageCount"));
		int from = (Integer.parseInt(p.get("PageNo")) - 1) * count;
		if (from >= mine.length()) {
			return StandInServer.state(2002).toString();
		}
		JSONArray arr = new JSONArray();
		for (int i = from; i < Math.min(from + count, mine.length()); i++) {
			JSONObject command = mine.getJSONObject(i);
			boolean answered = answered(command);
			String sendDate = command.getString("sendDate");
			arr.put(new JSONObject().put("id", command.getInt("id")).put("commandName", command.getString("commandType"))
					.put("sendDate", StandInServer.localTime(sendDate, p))
					.put("responseDate", answered ? StandInServer.format(StandInServer.parseTime(sendDate)
							+ ANSWER_MILLIS + StandInServer.zoneMillis(p)) : "")
					.put("isResponse", answered ? 1 : 0).put("isSend", command.getInt("isSend"))
					.put("responseText", answered ? command.getString("commandType") + " OK" : "")
					.put("sendInfos", command.getString("paramter")));
		}
		return StandInServer.state(0).put("resSize", mine.length()).put("commandArr", arr).toString();
	}

	/** Deletes every command of DeviceID: 1. */
	public String DelDeviceAllCommand(Map<String, String> p) throws Exception {
		if (server.device(p) == null) {
			return "0";
		}
		remove("commands", p.get("DeviceID"));
		return "1";
	}

	/** Deletes the device DeviceID with every row of it in the other lists: 1, or 0 when there is none. */
	public String DelDevice(Map<String, String> p) throws Exception {
		JSONArray devices = server.list("devices");
		for (int i = 0; i < devices.length(); i++) {
			if (p.get("DeviceID").equals(String.valueOf(devices.getJSONObject(i).get("id")))) {
				devices.remove(i);
				for (String list : new String[] { "settings", "locks", "commands", "details", "uploads", "photos",
						"voices", "positions", "fences", "obd", "trips", "alarms" }) {
					remove(list, p.get("DeviceID"));
				}
				return "1";
			}
		}
		return "0";
	}

	/** Changes the password of the user (TypeID 0) or device (TypeID 1) ID when OldPass is right. */
	public String UpdatePassword(Map<String, String> p) throws Exception {
		JSONObject owner = "0".equals(p.get("TypeID")) ? server.find("users", "userID", p.get("ID"))
				: server.find("devices", "id", p.get("ID"));
		if (owner == null) {
			return StandInServer.state(2002).toString();
		}
		if (!owner.getString("password").equals(p.get("OldPass"))) {
			return StandInServer.state(2003).toString();
		}
		owner.put("password", p.get("NewPass"));
		return StandInServer.state(0).toString();
	}

	/** WLLock's "x-battery-lockflag" for a device that has lock data, else "". */
	String lockData(JSONObject device) throws Exception {
		JSONObject lock = server.find("locks", "deviceID", device.getInt("id"));
		return lock == null ? "" : "0-" + lock.getInt("battery") + "-" + lock.getString("lock");
	}

	private boolean answered(JSONObject command) throws Exception {
		return command.getInt("isSend") == 1
				&& System.currentTimeMillis() >= StandInServer.parseTime(command.getString("sendDate")) + ANSWER_MILLIS;
	}

	private JSONObject settings(int deviceId) throws Exception {
		JSONObject settings = server.find("settings", "deviceID", deviceId);
		if (settings == null) {
			settings = new JSONObject().put("deviceID", deviceId);
			server.list("settings").put(settings);
		}
		return settings;
	}

	private void remove(String list, String deviceId) throws Exception {
		JSONArray items = server.list(list);
		for (int i = items.length() - 1; i >= 0; i--) {
			if (deviceId.equals(String.valueOf(items.getJSONObject(i).get("deviceID")))) {
				items.remove(i);
			}
		}
	}
}
