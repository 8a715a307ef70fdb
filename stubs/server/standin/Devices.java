package standin;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/** Stand-in server methods for device details, user info and photos. */
public class Devices {

	/** The placeholder images that a photo the device takes is given in turn. */
	private static final String[] PHOTO_FILES = { "photo1.png", "photo2.png", "photo3.png", "photo4.png" };

	private final StandInServer server;

	Devices(StandInServer server) {
		this.server = server;
	}

	/** DeviceInfo's fields: the device's own (name, sn, carNum) and its entry in "details". */
	public String GetDeviceDetail(Map<String, String> p) throws Exception {
		JSONObject device = server.device(p);
		JSONObject detail = server.find("details", "deviceID", p.get("DeviceID"));
		if (device == null || detail == null) {
			return StandInServer.state(2002).toString();
		}
		JSONObject reply = StandInServer.state(0);
		reply.put("name", device.get("name"));
		reply.put("sn", device.get("sn"));
		reply.put("carNum", device.get("carNum"));
		for (String key : detail.keySet()) {
			if (!key.equals("deviceID")) {
				reply.put(key, detail.get(key));
			}
		}
		reply.put("timezoneList", server.list("timezones"));
		return reply.toString();
	}

	/** Saves DeviceInfo's edit: 2003 when another device has the plate, 2005 when saved. */
	public String UpdateDevice2021(Map<String, String> p) throws Exception {
		JSONObject device = server.device(p);
		JSONObject detail = server.find("details", "deviceID", p.get("DeviceID"));
		if (device == null || detail == null) {
			return StandInServer.state(2002).toString();
		}
		String carNum = p.get("CarNum");
		JSONArray devices = server.list("devices");
		for (int i = 0; i < devices.length(); i++) {
			JSONObject other = devices.getJSONObject(i);
			if (other != device && !carNum.isEmpty() && carNum.equals(other.optString("carNum"))) {
				return StandInServer.state(2003).toString();
			}
		}
		device.put("name", p.get("DeviceName"));
		device.put("carNum", carNum);
		detail.put("phone", p.get("PhoneNumbe"));
		detail.put("userName", p.get("CarUserName"));
		detail.put("cellPhone", p.get("CellPhone"));
		detail.put("Icon", Integer.parseInt(p.get("Icon")));
		if (!p.get("TimeZone").isEmpty()) {
			detail.put("timezone", p.get("TimeZone"));
		}
		return StandInServer.state(2005).toString();
	}

	/** UserInfo's account details. */
	public String GetUserInfo(Map<String, String> p) throws Exception {
		JSONObject user = server.find("users", "userID", p.get("UserID"));
		if (user == null) {
			return StandInServer.state(2002).toString();
		}
		JSONObject reply = StandInServer.state(0);
		reply.put("name", user.get("userName"));
		for (String key : new String[] { "loginName", "contact", "phone", "email", "address" }) {
			reply.put(key, user.get(key));
		}
		return reply.toString();
	}

	/** UserInfo's counts: the devices of the user and the users below it, and how many of them are online. */
	public String GetUserInfo2020(Map<String, String> p) throws Exception {
		if (server.find("users", "userID", p.get("UserID")) == null) {
			return StandInServer.state(2002).toString();
		}
		List<Integer> users = new ArrayList<Integer>();
		users.add(Integer.parseInt(p.get("UserID")));
		JSONArray all = server.list("users");
		for (int n = 0; n < users.size(); n++) {
			for (int i = 0; i < all.length(); i++) {
				if (all.getJSONObject(i).getInt("parentID") == users.get(n)) {
					users.add(all.getJSONObject(i).getInt("userID"));
				}
			}
		}
		int count = 0, online = 0;
		JSONArray devices = server.list("devices");
		for (int i = 0; i < devices.length(); i++) {
			JSONObject device = devices.getJSONObject(i);
			if (users.contains(device.getInt("userID"))) {
				count++;
				// status codes 0, 3, 4 and 10 are offline, as the app's icons read them
				String status = device.getString("status").split("-")[0];
				if (!status.equals("0") && !status.equals("3") && !status.equals("4") && !status.equals("10")) {
					online++;
				}
			}
		}
		JSONObject reply = StandInServer.state(0);
		reply.put("deviceCount", String.valueOf(count));
		reply.put("todayDeviceCount", String.valueOf(online));
		return reply.toString();
	}

	/** The device's photos, newest first, each at the URL where this server serves its file. */
	public String GetDevicePhoto(Map<String, String> p) throws Exception {
		List<JSONObject> found = new ArrayList<JSONObject>();
		JSONArray photos = server.list("photos");
		for (int i = 0; i < photos.length(); i++) {
			if (String.valueOf(photos.getJSONObject(i).get("deviceID")).equals(p.get("DeviceID"))) {
				found.add(photos.getJSONObject(i));
			}
		}
		if (found.isEmpty()) {
			return StandInServer.state(2002).toString();
		}
		found.sort((a, b) -> b.optString("createTime").compareTo(a.optString("createTime")));
		JSONArray arr = new JSONArray();
		for (JSONObject photo : found) {
			arr.put(new JSONObject().put("id", photo.getInt("id")).put("url", server.fileUrl(photo.getString("file")))
					.put("createTime", StandInServer.localTime(photo.getString("createTime"), p)));
		}
		return StandInServer.state(0).put("photos", arr).toString();
	}

	/** Removes a photo: "1" when it was there. */
	public String DelDevicePhoto(Map<String, String> p) throws Exception {
		JSONArray photos = server.list("photos");
		for (int i = 0; i < photos.length(); i++) {
			if (String.valueOf(photos.getJSONObject(i).get("id")).equals(p.get("PhotoID"))) {
				photos.remove(i);
				return "1";
			}
		}
		return "0";
	}

	/** Keeps PhotoUpload's image (Photo, base64) for the device, in "uploads". */
	public String UploadDevicePhoto(Map<String, String> p) throws Exception {
		if (server.device(p) == null) {
			return StandInServer.state(2002).toString();
		}
		String photo = p.get("Photo");
		if (photo == null || java.util.Base64.getDecoder().decode(photo).length == 0) {
			return StandInServer.state(2001).toString();
		}
		server.list("uploads").put(new JSONObject().put("id", server.nextId("uploads"))
				.put("deviceID", Integer.parseInt(p.get("DeviceID"))).put("photo", photo)
				.put("createTime", StandInServer.format(System.currentTimeMillis())));
		return StandInServer.state(0).toString();
	}

	/** PHOTO takes one photo, PIC as many as its parameter says: each becomes a new photo of the device. */
	public void commandSent(JSONObject device, String type, String paramter) throws Exception {
		int count = type.equals("PHOTO") ? 1 : type.equals("PIC") ? Integer.parseInt(paramter) : 0;
		for (int i = 0; i < count; i++) {
			int id = server.nextId("photos");
			server.list("photos").put(new JSONObject().put("id", id).put("deviceID", device.getInt("id"))
					.put("file", PHOTO_FILES[id % PHOTO_FILES.length])
					.put("createTime", StandInServer.format(System.currentTimeMillis())));
		}
	}
}
