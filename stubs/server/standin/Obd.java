package standin;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.Map;

/**
 * Stand-in server methods for OBD data and trip reports. The seed's "obd" list holds each OBD
 * device's latest readings (deviceID, the reply keys) and its fault codes (faults); "trips" holds
 * its trips with device-local start and end times and their counts.
 */
public class Obd {

	/** The keys InstrumentDisplay reads. */
	private static final String[] INDEX = { "fdjzs", "cs", "dpdy", "fdjfh", "lqywd", "sjyh", "acc" };
	/** The keys DataFlow reads. */
	private static final String[] DATA = { "fdjzs", "cs", "dpdy", "fdjfh", "lqywd", "sjyh", "jqwd", "kqll",
			"jqgjdyl", "jqmwz", "ryyljl", "vin", "zlc", "xhlc", "yl" };
	/** The fields of a trip, in the order of its obdData. */
	private static final String[] TRIP = { "accelerations", "brakings", "turns", "distance", "fuel",
			"averageSpeed", "maximumSpeed", "speedings", "idles" };

	private final StandInServer server;

	Obd(StandInServer server) {
		this.server = server;
	}

	/** The latest readings for the instrument screen. */
	public String GetOBDIndex(Map<String, String> p) throws Exception {
		return readings(p, INDEX);
	}

	/** The latest readings for the data-flow screen. */
	public String GetOBDData(Map<String, String> p) throws Exception {
		return readings(p, DATA);
	}

	/** A check: the device's fault codes, a score of 100 less 10 a fault, and the reading time. */
	public String GetOBDCheck(Map<String, String> p) throws Exception {
		JSONObject obd = server.find("obd", "deviceID", p.get("DeviceID"));
		if (obd == null) {
			return StandInServer.state(2002).toString();
		}
		JSONArray faults = obd.getJSONArray("faults");
		JSONObject reply = new JSONObject();
		reply.put("score", Math.max(0, 100 - 10 * faults.length()));
		reply.put("time", obd.getString("time"));
		reply.put("arr", faults);
		return reply.toString();
	}

	/** The trips that started on a day (StartDates, yyyy/MM/dd); Code 1 with arr, else 2002. */
	public String GetOBDHistory(Map<String, String> p) throws Exception {
		String day = p.get("StartDates").replace('/', '-');
		JSONArray arr = new JSONArray();
		JSONArray trips = server.list("trips");
		for (int i = 0; i < trips.length(); i++) {
			JSONObject trip = trips.getJSONObject(i);
			if (!String.valueOf(trip.get("deviceID")).equals(p.get("DeviceID")) || !trip.getString("start").startsWith(day)) {
				continue;
			}
			StringBuilder data = new StringBuilder();
			for (String field : TRIP) {
				data.append(data.length() > 0 ? "-" : "");
				// the distance goes out in tenths of a kilometre
				data.append(field.equals("distance") ? Math.round(trip.getDouble(field) * 10) : trip.get(field));
			}
			JSONObject item = new JSONObject();
			item.put("id", trip.getInt("id"));
			item.put("startTime", trip.getString("start").substring(11, 16));
			item.put("endTime", trip.getString("end").substring(11, 16));
			item.put("startAddress", trip.getString("startAddress"));
			item.put("endAddress", trip.getString("endAddress"));
			item.put("obdData", data.toString());
			arr.put(item);
		}
		if (arr.length() == 0) {
			return new JSONObject().put("Code", 2002).toString();
		}
		return new JSONObject().put("Code", 1).put("arr", arr).toString();
	}

	/** The named readings of the device's OBD entry, or state 2002 when it has none. */
	private String readings(Map<String, String> p, String[] keys) throws Exception {
		JSONObject obd = server.find("obd", "deviceID", p.get("DeviceID"));
		if (obd == null) {
			return StandInServer.state(2002).toString();
		}
		JSONObject reply = new JSONObject();
		for (String key : keys) {
			reply.put(key, obd.getString(key));
		}
		return reply.toString();
	}
}
