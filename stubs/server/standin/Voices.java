package standin;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in server methods for voice messages: the devices' recordings in the "voices" list, each
 * with a sound file of stubs/server/files. A recording command makes the device "record" at once:
 * a new voice appears, with a short sample as its sound.
 */
public class Voices {

	/** The sound of a voice that a recording command makes. */
	static final String RECORDED = "voice3.wav";

	private final StandInServer server;

	Voices(StandInServer server) {
		this.server = server;
	}

	/** A device's voices, newest first, a page (PageNo from 1, PageCount a page) at a time. */
	public String GetVoiceList(Map<String, String> p) throws Exception {
		return page(voices(p, Long.MIN_VALUE, Long.MAX_VALUE), p);
	}

	/** As GetVoiceList, only those made from StartTime to EndTime (in the TimeZones hours). */
	public String GetVoiceListBySearchTime(Map<String, String> p) throws Exception {
		long zone = StandInServer.zoneMillis(p);
		return page(voices(p, StandInServer.parseTime(p.get("StartTime")) - zone,
				StandInServer.parseTime(p.get("EndTime")) - zone), p);
	}

	/** A device's voices after the one VoiceId names, oldest first. */
	public String GetVoiceNew(Map<String, String> p) throws Exception {
		int after = Integer.parseInt(p.get("VoiceId"));
		List<JSONObject> found = voices(p, Long.MIN_VALUE, Long.MAX_VALUE);
		Collections.reverse(found);
		JSONArray arr = new JSONArray();
		for (JSONObject voice : found) {
			if (voice.getInt("id") > after) {
				arr.put(item(voice, p));
			}
		}
		return StandInServer.arr(arr);
	}

	/** Deletes the voices of a device that VoiceIDs (comma-separated) names: "1" when some were. */
	public String DelManyVoice(Map<String, String> p) throws Exception {
		List<String> ids = Arrays.asList(p.get("VoiceIDs").split(","));
		return remove(p, ids) > 0 ? "1" : "0";
	}

	/** Deletes every voice of a device: "1", or "0" for a device that does not exist. */
	public String DelDeviceAllVoice(Map<String, String> p) throws Exception {
		if (server.device(p) == null) {
			return "0";
		}
		remove(p, null);
		return "1";
	}

	/** A recording command (REC, SREC, 808LY with its seconds) gives the device a new voice. */
	public void commandSent(JSONObject device, String type, String paramter) throws Exception {
		if (!type.equals("REC") && !type.equals("SREC") && !type.equals("808LY")) {
			return;
		}
		JSONObject voice = new JSONObject();
		voice.put("id", server.nextId("voices"));
		voice.put("deviceID", device.getInt("id"));
		voice.put("file", RECORDED);
		voice.put("length", paramter == null || paramter.isEmpty() ? 3 : Integer.parseInt(paramter));
		voice.put("source", "1");
		voice.put("haveRead", 0);
		voice.put("createTime", StandInServer.format(System.currentTimeMillis()));
		server.list("voices").put(voice);
	}

	/** The voices of the DeviceID device made from one UTC time to another, newest first. */
	private List<JSONObject> voices(Map<String, String> p, long from, long to) throws Exception {
		List<JSONObject> found = new ArrayList<JSONObject>();
		JSONArray voices = server.list("voices");
		for (int i = 0; i < voices.length(); i++) {
			JSONObject voice = voices.getJSONObject(i);
			long time = StandInServer.parseTime(voice.getString("createTime"));
			if (String.valueOf(voice.get("deviceID")).equals(p.get("DeviceID")) && time >= from && time <= to) {
				found.add(voice);
			}
		}
		Collections.sort(found, (a, b) -> {
			try {
				int order = Long.compare(StandInServer.parseTime(b.getString("createTime")),
						StandInServer.parseTime(a.getString("createTime")));
				return order != 0 ? order : Integer.compare(b.getInt("id"), a.getInt("id"));
			} catch (Exception e) {
				throw new RuntimeException(e);
			}
		});
		return found;
	}

	private String page(List<JSONObject> found, Map<String, String> p) throws Exception {
		int size = Integer.parseInt(p.get("PageCount"));
		int start = (Integer.parseInt(p.get("PageNo")) - 1) * size;
		JSONArray arr = new JSONArray();
		for (int i = start; i < Math.min(start + size, found.size()); i++) {
			arr.put(item(found.get(i), p));
		}
		return StandInServer.arr(arr);
	}

	private JSONObject item(JSONObject voice, Map<String, String> p) throws Exception {
		JSONObject item = new JSONObject();
		item.put("VoiceId", voice.getInt("id"));
		item.put("Path", server.fileUrl(voice.getString("file")));
		item.put("HaveRead", voice.getInt("haveRead"));
		item.put("CreateTime", StandInServer.localTime(voice.getString("createTime"), zoned(p)));
		if (voice.has("address")) {
			item.put("Address", voice.getString("address"));
		}
		item.put("Length", String.valueOf(voice.getInt("length")));
		item.put("Source", voice.getString("source"));
		return item;
	}

	/** The parameters with TimeZones: without it, the zone of the DeviceID device's account. */
	private Map<String, String> zoned(Map<String, String> p) throws Exception {
		String zone = p.get("TimeZones");
		JSONObject device = server.device(p);
		if (zone != null && !zone.isEmpty() || device == null) {
			return p;
		}
		Map<String, String> zoned = new HashMap<String, String>(p);
		zoned.put("TimeZones", server.find("users", "userID", device.getInt("userID")).getString("timeZone"));
		return zoned;
	}

	/** Removes the DeviceID device's voices whose ids are listed (all of them for null); the count. */
	private int remove(Map<String, String> p, List<String> ids) throws Exception {
		JSONArray voices = server.list("voices");
		int removed = 0;
		for (int i = voices.length() - 1; i >= 0; i--) {
			JSONObject voice = voices.getJSONObject(i);
			if (String.valueOf(voice.get("deviceID")).equals(p.get("DeviceID"))
					&& (ids == null || ids.contains(String.valueOf(voice.getInt("id"))))) {
				voices.remove(i);
				removed++;
			}
		}
		return removed;
	}
}
