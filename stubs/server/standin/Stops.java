package standin;

import com.fw.map.utils.CoordinateUtils;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Stand-in server methods for geo-fences, parking stops and mileage.
 * A fence of the data: {"id", "deviceID", "name", "lat", "lng" (WGS-84), "radius" (metres)}.
 * Stops and mileage are worked out from the "positions" list ({deviceID, time (UTC), lat, lng
 * (WGS-84), speed km/h, course}) between StartTime and EndTime, which are in the TimeZones
 * parameter's hours. A stop is a run of positions at speed 0, from the first position at that
 * place; one that lasts no time is not counted. Mileage is the sum of the distances between
 * consecutive positions. Points come and go in the MapType parameter's system: "BaiDu" BD-09,
 * "Google" GCJ-02, anything else WGS-84.
 */
public class Stops {

	private final StandInServer server;

	Stops(StandInServer server) {
		this.server = server;
	}

	/** The fences of DeviceID. */
	public String GetGeofence(Map<String, String> p) throws Exception {
		JSONArray arr = new JSONArray();
		JSONArray fences = server.list("fences");
		for (int i = 0; i < fences.length(); i++) {
			JSONObject fence = fences.getJSONObject(i);
			if (String.valueOf(fence.getInt("deviceID")).equals(p.get("DeviceID"))) {
				double[] point = StandInServer.toMapType(fence.getDouble("lat"), fence.getDouble("lng"), p.get("MapType"));
				arr.put(new JSONObject().put("geofenceID", fence.getInt("id")).put("name", fence.getString("name"))
						.put("lat", point[0]).put("lng", point[1]).put("radius", fence.getInt("radius")));
			}
		}
		return StandInServer.arr(arr);
	}

	/** A new fence of DeviceID: GeofenceName, Lat, Lng, Radius. */
	public String AddGeofence(Map<String, String> p) throws Exception {
		int id = server.nextId("fences");
		JSONObject fence = new JSONObject().put("id", id).put("deviceID", Integer.parseInt(p.get("DeviceID")));
		server.list("fences").put(fill(fence, p));
		return StandInServer.state(0).put("geofenceID", id).toString();
	}

	/** Changes the fence GeofenceID: GeofenceName, Lat, Lng, Radius. */
	public String EditGeofence(Map<String, String> p) throws Exception {
		JSONObject fence = server.find("fences", "id", p.get("GeofenceID"));
		if (fence == null) {
			return StandInServer.state(2002).toString();
		}
		fill(fence, p);
		return StandInServer.state(0).toString();
	}

	public String DelGeofence(Map<String, String> p) throws Exception {
		JSONArray fences = server.list("fences");
		for (int i = 0; i < fences.length(); i++) {
			if (String.valueOf(fences.getJSONObject(i).getInt("id")).equals(p.get("GeofenceID"))) {
				fences.remove(i);
				return StandInServer.state(0).toString();
			}
		}
		return StandInServer.state(2002).toString();
	}

	/** The stops of DeviceID in the range: times, length in minutes and place. */
	public String GetParking(Map<String, String> p) throws Exception {
		JSONArray arr = new JSONArray();
		for (JSONObject[] stop : stops(server.positions(p))) {
			long minutes = (StandInServer.parseTime(stop[1].getString("time"))
					- StandInServer.parseTime(stop[0].getString("time"))) / 60000;
			double[] point = StandInServer.toMapType(stop[0].getDouble("lat"), stop[0].getDouble("lng"), p.get("MapType"));
			arr.put(new JSONObject().put("startTime", StandInServer.localTime(stop[0].getString("time"), p))
					.put("endTime", StandInServer.localTime(stop[1].getString("time"), p)).put("parkingTime", minutes)
					.put("lat", point[0]).put("lng", point[1]));
		}
		return StandInServer.arr(arr);
	}

	/** The mileage of DeviceID in the range in km, in all and by day (the day a stretch ends), and the stop count. */
	public String GetMileage(Map<String, String> p) throws Exception {
		List<JSONObject> positions = server.positions(p);
		if (positions.isEmpty()) {
			return StandInServer.state(2002).toString();
		}
		Map<String, Double> days = new LinkedHashMap<String, Double>();
		double total = 0;
		for (int i = 1; i < positions.size(); i++) {
			JSONObject a = positions.get(i - 1), b = positions.get(i);
			double km = distance(a.getDouble("lat"), a.getDouble("lng"), b.getDouble("lat"), b.getDouble("lng"));
			String day = StandInServer.localTime(b.getString("time"), p).substring(0, 10);
			days.put(day, (days.containsKey(day) ? days.get(day) : 0) + km);
			total += km;
		}
		JSONArray arr = new JSONArray();
		for (Map.Entry<String, Double> day : days.entrySet()) {
			arr.put(new JSONObject().put("date", day.getKey()).put("mileage", round(day.getValue())));
		}
		return StandInServer.state(0).put("mileage", round(total)).put("stopCount", stops(positions).size())
				.put("arr", arr).toString();
	}

	private JSONObject fill(JSONObject fence, Map<String, String> p) throws Exception {
		double[] point = fromMap(Double.parseDouble(p.get("Lat")), Double.parseDouble(p.get("Lng")), p);
		return fence.put("name", p.get("GeofenceName")).put("lat", point[0]).put("lng", point[1])
				.put("radius", Integer.parseInt(p.get("Radius")));
	}

	/** Each stop as its first and last position. */
	private static List<JSONObject[]> stops(List<JSONObject> positions) throws Exception {
		List<JSONObject[]> stops = new ArrayList<JSONObject[]>();
		for (int i = 0; i < positions.size(); i++) {
			if (positions.get(i).getDouble("speed") != 0) {
				continue;
			}
			int first = i;
			while (first > 0 && samePlace(positions.get(first - 1), positions.get(i))) {
				first--;
			}
			while (i + 1 < positions.size() && positions.get(i + 1).getDouble("speed") == 0) {
				i++;
			}
			if (!positions.get(first).getString("time").equals(positions.get(i).getString("time"))) {
				stops.add(new JSONObject[] { positions.get(first), positions.get(i) });
			}
		}
		return stops;
	}

	private static boolean samePlace(JSONObject a, JSONObject b) throws Exception {
		return a.getDouble("lat") == b.getDouble("lat") && a.getDouble("lng") == b.getDouble("lng");
	}

	/** Great-circle distance in km. */
	static double distance(double lat1, double lng1, double lat2, double lng2) {
		double dLat = Math.toRadians(lat2 - lat1), dLng = Math.toRadians(lng2 - lng1);
		double h = Math.sin(dLat / 2) * Math.sin(dLat / 2)
				+ Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
		return 2 * 6371.0 * Math.asin(Math.sqrt(h));
	}

	private static double round(double km) {
		return Double.parseDouble(String.format(Locale.US, "%.2f", km));
	}

	/** A point {lat, lng} of the MapType parameter's system as WGS-84. */
	private static double[] fromMap(double lat, double lng, Map<String, String> p) {
		double[] point = { lng, lat };
		if ("BD09".equals(system(p))) {
			point = CoordinateUtils.bd09togcj02(lng, lat);
		}
		if (!"WGS84".equals(system(p))) {
			point = CoordinateUtils.gcj02towgs84(point[0], point[1]);
		}
		return new double[] { point[1], point[0] };
	}

	private static String system(Map<String, String> p) {
		String type = p.get("MapType");
		return "BaiDu".equalsIgnoreCase(type) ? "BD09" : "Google".equals(type) ? "GCJ02" : "WGS84";
	}
}
