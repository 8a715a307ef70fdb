package standin;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.Map;

/**
 * Stand-in server methods for live tracking and track history, from the seed's "positions" list
 * (deviceID, UTC time, WGS-84 lat/lng, speed in km/h, course, locType GPS or LBS: from cell
 * towers). Coordinates are sent in the MapType asked: "BaiDu"/"Baidu" BD-09, "Google" GCJ-02,
 * else WGS-84.
 */
public class Tracks {

	private final StandInServer server;

	Tracks(StandInServer server) {
		this.server = server;
	}

	/** The device's newest position at or before now, with its status from the device list. */
	public String GetTracking(Map<String, String> p) throws Exception {
		JSONObject device = server.device(p);
		JSONObject last = device == null ? null : server.newestPosition(device.getInt("id"));
		if (device == null || last == null) {
			return StandInServer.state(2002).toString();
		}
		JSONObject reply = point(last, p);
		reply.put("state", 0);
		reply.put("status", device.getString("status"));
		return reply.toString();
	}

	/** The device's positions from StartTime to EndTime (device-local), at most SelectCount; LBS ones unless ShowLBS is 0. */
	public String GetDevicesHistory(Map<String, String> p) throws Exception {
		int count = p.containsKey("SelectCount") ? Integer.parseInt(p.get("SelectCount")) : 10000;
		boolean lbs = !"0".equals(p.get("ShowLBS"));
		JSONArray devices = new JSONArray();
		for (JSONObject pos : server.positions(p)) {
			if (devices.length() < count && (lbs || !"LBS".equals(pos.optString("locType")))) {
				devices.put(point(pos, p));
			}
		}
		if (devices.length() == 0) {
			return StandInServer.state(2002).toString();
		}
		return StandInServer.state(0).put("devices", devices).toString();
	}

	/** A position as replies give it: local time, lat/lng in the MapType, speed, course as text. */
	private static JSONObject point(JSONObject pos, Map<String, String> p) throws Exception {
		double[] latLng = StandInServer.toMapType(pos, p.get("MapType"));
		JSONObject point = new JSONObject();
		point.put("time", StandInServer.localTime(pos.getString("time"), p));
		point.put("lat", latLng[0]);
		point.put("lng", latLng[1]);
		point.put("speed", pos.get("speed"));
		point.put("course", String.valueOf(pos.get("course")));
		return point;
	}
}
