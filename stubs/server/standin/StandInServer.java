package standin;

import com.fw.map.utils.CoordinateUtils;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * A stand-in for the tracking platform that the app calls: it commands no device. It serves each
 * web method that a screen calls at http://127.0.0.1:PORT/MethodName (form-encoded POST), answering
 * from the seed data in stubs/server/seed.json and from what earlier calls changed.
 * Each area's methods are public methods, named as the web methods, of the classes in AREAS.
 */
public class StandInServer {

	static final String SEED = "stubs/server/seed.json";
	static final String FILES = "stubs/server/files";

	/** The areas whose public String methods(Map) are the web methods. */
	private final Object[] areas;
	/** The data, loaded from the seed and changed by calls. */
	public final JSONObject data;
	private HttpServer http;

	public StandInServer() throws Exception {
		data = new JSONObject(new String(Files.readAllBytes(Paths.get(SEED)), StandardCharsets.UTF_8));
		areas = new Object[] { new Accounts(this), new Commands(this), new Devices(this), new Voices(this),
				new Tracks(this), new Stops(this), new Obd(this), new Alarms(this) };
	}

	/** Runs the server on the loopback port given as the argument, until it is stopped. */
	public static void main(String[] args) throws Exception {
		System.out.println("stand-in server at " + new StandInServer().start(Integer.parseInt(args[0])));
	}

	/** Starts on a free loopback port and returns "127.0.0.1:port", the app's server setting. */
	public String start() throws Exception {
		return start(0);
	}

	public String start(int port) throws Exception {
		http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		http.createContext("/", this::handle);
		http.start();
		return "127.0.0.1:" + http.getAddress().getPort();
	}

	public void stop() {
		http.stop(0);
	}

	private void handle(HttpExchange exchange) {
		String reply;
		int code = 200;
		try {
			String method = exchange.getRequestURI().getPath().substring(1);
			if (method.startsWith("files/")) {
				sendFile(exchange, method.substring(6));
				return;
			}
			Map<String, String> params = parse(exchange.getRequestBody());
			reply = call(method, params);
			if (reply == null) {
				code = 404;
				reply = "no method " + method;
			}
		} catch (Exception e) {
			code = 500;
			reply = String.valueOf(e);
		}
		try {
			byte[] body = reply.getBytes(StandardCharsets.UTF_8);
			exchange.getResponseHeaders().set("Content-Type", "text/plain; charset=utf-8");
			exchange.sendResponseHeaders(code, body.length);
			OutputStream out = exchange.getResponseBody();
			out.write(body);
			out.close();
		} catch (Exception e) {
			exchange.close();
		}
	}

	/** Serves a file of stubs/server/files, such as a photo or a voice that the data lists. */
	private void sendFile(HttpExchange exchange, String name) throws Exception {
		java.nio.file.Path path = Paths.get(FILES, name);
		if (name.contains("..") || !Files.isRegularFile(path)) {
			exchange.sendResponseHeaders(404, -1);
			exchange.close();
			return;
		}
		byte[] body = Files.readAllBytes(path);
		exchange.sendResponseHeaders(200, body.length);
		OutputStream out = exchange.getResponseBody();
		out.write(body);
		out.close();
	}

	/** The URL at which this server serves a file of stubs/server/files. */
	public String fileUrl(String name) {
		return "http://127.0.0.1:" + http.getAddress().getPort() + "/files/" + name;
	}

	/**
	 * Lets each area act on a command that SendCommandByAPP sent to a device (a photo taken, a
	 * voice recorded): an area that has a public commandSent(JSONObject device, String type,
	 * String paramter) gets the call.
	 */
	public void commandSent(JSONObject device, String type, String paramter) throws Exception {
		for (Object area : areas) {
			try {
				area.getClass().getMethod("commandSent", JSONObject.class, String.class, String.class)
						.invoke(area, device, type, paramter);
			} catch (NoSuchMethodException e) {
				// this area does not act on commands
			} catch (InvocationTargetException e) {
				throw (Exception) e.getCause();
			}
		}
	}

	/** Runs one web method; null when no area has it. */
	public synchronized String call(String method, Map<String, String> params) throws Exception {
		for (Object area : areas) {
			Method m;
			try {
				m = area.getClass().getMethod(method, Map.class);
			} catch (NoSuchMethodException e) {
				continue;
			}
			try {
				return String.valueOf(m.invoke(area, params));
			} catch (InvocationTargetException e) {
				throw (Exception) e.getCause();
			}
		}
		return null;
	}

	private static Map<String, String> parse(InputStream in) throws Exception {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		byte[] buffer = new byte[4096];
		for (int n; (n = in.read(buffer)) > 0; ) {
			bytes.write(buffer, 0, n);
		}
		Map<String, String> params = new HashMap<String, String>();
		for (String pair : bytes.toString("UTF-8").split("&")) {
			int eq = pair.indexOf('=');
			if (eq > 0) {
				params.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"),
						URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
			}
		}
		return params;
	}

	// Helpers the areas share.

	/** The list under the given key of the data. */
	public JSONArray list(String key) throws Exception {
		return data.getJSONArray(key);
	}

	/** The first item of a list whose field equals the value, or null. */
	public JSONObject find(String list, String field, Object value) throws Exception {
		JSONArray items = list(list);
		for (int i = 0; i < items.length(); i++) {
			JSONObject item = items.getJSONObject(i);
			if (String.valueOf(item.opt(field)).equals(String.valueOf(value))) {
				return item;
			}
		}
		return null;
	}

	/** The device that the DeviceID parameter names, or null. */
	public JSONObject device(Map<String, String> params) throws Exception {
		return find("devices", "id", params.get("DeviceID"));
	}

	/** The newest position of a device at or before now, or null. */
	public JSONObject newestPosition(int deviceId) throws Exception {
		JSONObject newest = null;
		JSONArray positions = list("positions");
		for (int i = 0; i < positions.length(); i++) {
			JSONObject position = positions.getJSONObject(i);
			if (position.getInt("deviceID") == deviceId && parseTime(position.getString("time")) <= System.currentTimeMillis()
					&& (newest == null || parseTime(position.getString("time")) >= parseTime(newest.getString("time")))) {
				newest = position;
			}
		}
		return newest;
	}

	/** A position's WGS-84 lat, lng in a MapType's coordinates: BaiDu BD-09, Google GCJ-02, else WGS-84. */
	public static double[] toMapType(JSONObject position, String mapType) throws Exception {
		return toMapType(position.getDouble("lat"), position.getDouble("lng"), mapType);
	}

	public static double[] toMapType(double lat, double lng, String mapType) {
		if ("Google".equalsIgnoreCase(mapType) || "BaiDu".equalsIgnoreCase(mapType)) {
			double[] g = CoordinateUtils.wgs84togcj02(lng, lat);
			if ("BaiDu".equalsIgnoreCase(mapType)) {
				g = CoordinateUtils.gcj02tobd09(g[0], g[1]);
			}
			return new double[] { g[1], g[0] };
		}
		return new double[] { lat, lng };
	}

	/** DeviceID's positions from StartTime to EndTime (times local to TimeZones), in the data's order. */
	public List<JSONObject> positions(Map<String, String> p) throws Exception {
		long start = parseTime(p.get("StartTime")) - zoneMillis(p);
		long end = parseTime(p.get("EndTime")) - zoneMillis(p);
		List<JSONObject> found = new ArrayList<JSONObject>();
		JSONArray positions = list("positions");
		for (int i = 0; i < positions.length(); i++) {
			JSONObject position = positions.getJSONObject(i);
			long time = parseTime(position.getString("time"));
			if (position.getString("deviceID").equals(p.get("DeviceID")) && time >= start && time <= end) {
				found.add(position);
			}
		}
		return found;
	}

	/** A copy of the given fields of an item. */
	public static JSONObject pick(JSONObject item, String... keys) throws Exception {
		JSONObject copy = new JSONObject();
		for (String key : keys) {
			copy.put(key, item.get(key));
		}
		return copy;
	}

	public static JSONObject state(int state) throws Exception {
		return new JSONObject().put("state", state);
	}

	/** A list's reply: state 0 with the items in "arr", or state 2002 when there are none. */
	public static String arr(JSONArray arr) throws Exception {
		if (arr.length() == 0) {
			return state(2002).toString();
		}
		return state(0).put("arr", arr).toString();
	}

	/** A next id for a new item of a list. */
	public int nextId(String list) throws Exception {
		int max = 0;
		JSONArray items = list(list);
		for (int i = 0; i < items.length(); i++) {
			max = Math.max(max, items.getJSONObject(i).optInt("id"));
		}
		return max + 1;
	}

	/** Data times are UTC "yyyy-MM-dd HH:mm:ss"; replies show them in the TimeZones parameter's hours. */
	public static String localTime(String utc, Map<String, String> params) throws Exception {
		return format(parseTime(utc) + zoneMillis(params));
	}

	public static long zoneMillis(Map<String, String> params) {
		String zone = params.get("TimeZones");
		return zone == null || zone.isEmpty() ? 0 : (long) (Double.parseDouble(zone) * 3600000);
	}

	public static long parseTime(String time) throws Exception {
		SimpleDateFormat f = new SimpleDateFormat(time.contains("/") ? "yyyy/MM/dd HH:mm:ss" : "yyyy-MM-dd HH:mm:ss", Locale.US);
		f.setTimeZone(java.util.TimeZone.getTimeZone("UTC"));
		return f.parse(time).getTime();
	}

	public static String format(long millis) {
		SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
		f.setTimeZone(java.util.TimeZone.getTimeZone("UTC"));
		return f.format(new Date(millis));
	}
}
