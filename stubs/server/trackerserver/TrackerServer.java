// Small working replacement for the tracker's server (the app's http://app.tracker.example/api/),
// for tests and tries on this machine. It loads one data file (tracker-data.json) and answers
// each method from that data and the request; geofence and device edits last for the run. The
// app reaches it through the JVM proxy setting (http.proxyHost=127.0.0.1, http.proxyPort=PORT).
// Start: java trackerserver.TrackerServer PORT [DATA_FILE]
package trackerserver;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;
import java.util.UUID;

public class TrackerServer {
	public static final String DATA_FILE = "stubs/server/tracker-data.json";
	public static final int STATE_OK = 0, STATE_NO_DATA = 100, STATE_NO_ACCOUNT = 1000,
			STATE_BAD_TOKEN = 1001, STATE_NO_DEVICE = 1002, STATE_WRONG_PASSWORD = 1004;

	private static final List<String> METHODS = Arrays.asList("Login", "Device", "CommandPage",
			"DeviceListForMap", "DeviceListForGroup", "UserInfo", "ExceptionType", "SaveExceptionType",
			"ExcdeptionList", "Tracking", "GetDeviceInfo", "EditDevice", "PersonDeviceList",
			"CreateGeofence", "EditGeofence", "DeleteGeofence", "History", "ObdTravelList", "SingleTravel");
	private static final Gson gson = new Gson();
	final JsonObject data;
	private final HttpServer http;
	// token -> account: {"UserId": n} or {"DeviceId": n}
	private final Map<String, JsonObject> sessions = new HashMap<>();

	public TrackerServer(int port, String dataFile) throws IOException {
		try (Reader reader = Files.newBufferedReader(Paths.get(dataFile), StandardCharsets.UTF_8)) {
			data = gson.fromJson(reader, JsonObject.class);
		}
		http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		http.createContext("/api/", this::handle);
		http.createContext("/OBDAPPHtml/html/MapTrip.html", this::tripPage);
		http.createContext("/OpenAPIV2.asmx", new OpenApi(this)::handle);
		http.start();
	}

	public int port() {
		return http.getAddress().getPort();
	}

	public void stop() {
		http.stop(0);
	}

	public static void main(String[] args) throws IOException {
		TrackerServer server = new TrackerServer(Integer.parseInt(args[0]),
				args.length > 1 ? args[1] : DATA_FILE);
		System.out.println("Tracker server on 127.0.0.1:" + server.port());
	}

	private void handle(HttpExchange exchange) throws IOException {
		String method = exchange.getRequestURI().getPath().substring("/api/".length());
		if (!METHODS.contains(method)) {
			exchange.sendResponseHeaders(404, -1);
			exchange.close();
			return;
		}
		String body;
		String type = "application/json; charset=utf-8";
		try {
			if (method.equals("CommandPage")) {
				body = commandPage(exchange.getRequestURI().getQuery());
				type = "text/html; charset=utf-8";
			} else {
				JsonObject request = gson.fromJson(new InputStreamReader(exchange.getRequestBody(),
						StandardCharsets.UTF_8), JsonObject.class);
				synchronized (this) {
					body = gson.toJson(answer(method, request == null ? new JsonObject() : request));
				}
			}
		} catch (RuntimeException e) {
			body = gson.toJson(state(400, "Bad request: " + e));
		}
		byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().set("Content-Type", type);
		exchange.sendResponseHeaders(200, bytes.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(bytes);
		}
	}

	// a device reports a position (UTC time): it joins the track and becomes the live position
	public synchronized void report(int deviceId, String time, String lat, String lng, String speed) {
		JsonObject point = new JsonObject();
		point.addProperty("DeviceId", deviceId);
		point.addProperty("Time", time);
		point.addProperty("Lat", lat);
		point.addProperty("Lng", lng);
		point.addProperty("Speed", speed);
		point.addProperty("Course", "0");
		point.addProperty("DataType", "1");
		data.getAsJsonArray("Track").add(point);
		JsonObject device = find("Devices", "Id", deviceId);
		device.addProperty("Latitude", lat);
		device.addProperty("Longitude", lng);
		device.addProperty("Speed", speed);
		device.addProperty("LastCommunication", time);
	}

	// the trip page: the device's trips on CheckDate (a day in the device's time zone)
	private synchronized void tripPage(HttpExchange exchange) throws IOException {
		Map<String, String> query = new HashMap<>();
		for (String pair : String.valueOf(exchange.getRequestURI().getQuery()).split("&")) {
			String[] kv = pair.split("=", 2);
			query.put(kv[0], kv.length > 1 ? kv[1] : "");
		}
		JsonObject device = find("Devices", "Id", Integer.parseInt(query.getOrDefault("DeviceID", "0")));
		StringBuilder page = new StringBuilder("<html><body>");
		int userId = Integer.parseInt(query.getOrDefault("UserID", "0"));
		if (device == null || (userId > 0 && num(device, "UserId") != userId)) {
			page.append("<p>No such device</p>");
		} else {
			long offset = Integer.parseInt(str(device, "Timezone")) * 3600000L;
			SimpleDateFormat local = new SimpleDateFormat("yyyy-MM-dd HH:mm");
			local.setTimeZone(TimeZone.getTimeZone("UTC"));
			page.append("<h3>").append(str(device, "Name")).append(" ").append(query.get("CheckDate")).append("</h3><ul>");
			for (JsonObject trip : where("Trips", "DeviceId", num(device, "Id"))) {
				String start = local.format(time(str(trip, "StartTime")) + offset);
				if (start.startsWith(query.get("CheckDate") + " ")) {
					page.append("<li>").append(start).append(" ").append(str(trip, "StartAddress")).append(" - ")
							.append(local.format(time(str(trip, "EndTime")) + offset)).append(" ")
							.append(str(trip, "EndAddress")).append("</li>");
				}
			}
			page.append("</ul>");
		}
		byte[] bytes = page.append("</body></html>").toString().getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().set("Content-Type", "text/html; charset=utf-8");
		exchange.sendResponseHeaders(200, bytes.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(bytes);
		}
	}

	private JsonObject answer(String method, JsonObject req) {
		if (method.equals("Login")) {
			return login(str(req, "Name"), str(req, "Pass"));
		}
		if (method.equals("Device")) {
			JsonObject device = find("Devices", "Id", num(req, "DeviceID"));
			if (device == null || !str(device, "SerialNumber").equals(str(req, "SN"))) {
				return state(STATE_NO_DEVICE, "No such device");
			}
			return state(STATE_OK, "http://app.tracker.example/api/CommandPage?DeviceID="
					+ num(device, "Id"));
		}
		JsonObject session = sessions.get(str(req, "Token"));
		if (session == null) {
			return state(STATE_BAD_TOKEN, "Invalid token");
		}
		int userId = session.has("UserId") ? num(session, "UserId")
				: num(find("Devices", "Id", num(session, "DeviceId")), "UserId");
		switch (method) {
		case "DeviceListForMap":
			return list("DeviceList", devicesFor(session, str(req, "Keyword")), this::mapDevice);
		case "DeviceListForGroup":
			return deviceListForGroup(session, str(req, "Keyword"));
		case "UserInfo": {
			JsonObject user = find("Users", "UserId", userId);
			if (num(req, "UserId") != userId) {
				return state(STATE_BAD_TOKEN, "Invalid token");
			}
			JsonObject answer = state(STATE_OK, "");
			JsonObject info = new JsonObject();
			info.addProperty("Username", str(user, "Username"));
			answer.add("UserInfo", info);
			return answer;
		}
		case "ExceptionType":
			return exceptionTypes(userId);
		case "SaveExceptionType": {
			JsonArray chosen = new JsonArray();
			for (JsonElement type : req.getAsJsonArray("Items")) {
				if (type.getAsJsonObject().get("IsCheck").getAsBoolean()) {
					chosen.add(num(type.getAsJsonObject(), "Id"));
				}
			}
			find("Users", "UserId", userId).add("AlarmTypes", chosen);
			return state(STATE_OK, "Saved");
		}
		case "ExcdeptionList":
			return alarms(session, userId, req);
		default:
		}
		// every other method is about one device
		JsonObject item = req.has("Item") && req.get("Item").isJsonObject() ? req.getAsJsonObject("Item") : req;
		int deviceId = item.has("DeviceId") ? num(item, "DeviceId") : num(req, "DeviceID");
		JsonObject device = find("Devices", "Id", deviceId);
		if (device == null || !devicesFor(session, "").contains(device)) {
			return state(STATE_NO_DEVICE, "No such device");
		}
		switch (method) {
		case "Tracking": {
			JsonObject answer = state(STATE_OK, "");
			answer.add("Item", trackingItem(device));
			return answer;
		}
		case "GetDeviceInfo": {
			JsonObject info = new JsonObject();
			info.addProperty("Name", str(device, "Name"));
			copy(device, info, "CarNum", "CarUsername", "CellPhone", "ModelName", "CreateTime", "ExpireTime");
			info.addProperty("Sn", str(device, "SerialNumber"));
			JsonObject answer = state(STATE_OK, "");
			answer.add("Item", info);
			return answer;
		}
		case "EditDevice":
			device.addProperty("Name", str(req, "DeviceName"));
			device.addProperty("CarNum", str(req, "CarNum"));
			device.addProperty("CarUsername", str(req, "Contact"));
			device.addProperty("CellPhone", str(req, "ContactPhone"));
			return state(STATE_OK, "Saved");
		case "PersonDeviceList":
			return list("Items", where("Geofences", "DeviceId", deviceId), f -> f);
		case "CreateGeofence": {
			JsonObject fence = fence(item);
			int id = 0;
			for (JsonElement f : data.getAsJsonArray("Geofences")) {
				id = Math.max(id, num(f.getAsJsonObject(), "GeofenceId"));
			}
			fence.addProperty("GeofenceId", id + 1);
			data.getAsJsonArray("Geofences").add(fence);
			return state(STATE_OK, "Created");
		}
		case "EditGeofence":
		case "DeleteGeofence": {
			JsonObject old = find("Geofences", "GeofenceId", num(item, "GeofenceId"));
			if (old == null || num(old, "DeviceId") != deviceId) {
				return state(STATE_NO_DATA, "No such geofence");
			}
			data.getAsJsonArray("Geofences").remove(old);
			if (method.equals("EditGeofence")) {
				JsonObject fence = fence(item);
				fence.addProperty("GeofenceId", num(old, "GeofenceId"));
				data.getAsJsonArray("Geofences").add(fence);
			}
			return state(STATE_OK, method.equals("EditGeofence") ? "Saved" : "Deleted");
		}
		case "History":
			return history(deviceId, req);
		case "ObdTravelList": {
			List<JsonObject> trips = new ArrayList<>();
			for (JsonObject trip : where("Trips", "DeviceId", deviceId)) {
				long start = time(str(trip, "StartTime"));
				if (start >= time(str(req, "Start")) && start <= time(str(req, "End"))) {
					trips.add(trip);
				}
			}
			return list("Items", trips, trip -> {
				JsonObject row = new JsonObject();
				copy(trip, row, "StartTime", "EndTime", "StartAddress", "EndAddress");
				row.addProperty("TravelId", num(trip, "TravelId"));
				return row;
			});
		}
		default:
			return singleTravel(deviceId, num(req, "TravelId"));
		}
	}

	private JsonObject login(String name, String pass) {
		JsonObject account = find("Users", "LoginName", name);
		boolean user = account != null;
		if (!user) {
			account = find("Devices", "SerialNumber", name);
		}
		if (account == null) {
			return state(STATE_NO_ACCOUNT, "Account does not exist");
		}
		if (!str(account, "Password").equals(pass)) {
			return state(STATE_WRONG_PASSWORD, "Wrong password");
		}
		String token = UUID.randomUUID().toString();
		JsonObject session = new JsonObject();
		JsonObject item = new JsonObject();
		if (user) {
			session.addProperty("UserId", num(account, "UserId"));
			item.addProperty("UserId", num(account, "UserId"));
			copy(account, item, "Username", "LoginName", "Avatar", "CodeUrl", "Email", "Timezone");
			item.addProperty("DeviceCount", where("Devices", "UserId", num(account, "UserId")).size());
			item.addProperty("UserType", num(account, "UserType"));
		} else {
			session.addProperty("DeviceId", num(account, "Id"));
			item.addProperty("DeviceId", num(account, "Id"));
			item.addProperty("DeviceName", str(account, "Name"));
			item.addProperty("LoginName", str(account, "SerialNumber"));
			item.addProperty("Timezone", str(account, "Timezone"));
		}
		sessions.put(token, session);
		JsonObject answer = state(STATE_OK, "");
		answer.addProperty("LoginType", user ? 0 : 1);
		answer.addProperty("AccessToken", token);
		answer.add("Item", item);
		return answer;
	}

	// the devices the session may see, whose name or serial number holds the keyword
	private List<JsonObject> devicesFor(JsonObject session, String keyword) {
		List<JsonObject> devices = session.has("UserId") ? where("Devices", "UserId", num(session, "UserId"))
				: where("Devices", "Id", num(session, "DeviceId"));
		devices.removeIf(d -> !str(d, "Name").contains(keyword) && !str(d, "SerialNumber").contains(keyword));
		return devices;
	}

	private JsonObject mapDevice(JsonObject device) {
		JsonObject row = new JsonObject();
		row.addProperty("Id", num(device, "Id"));
		row.addProperty("Model", num(device, "Model"));
		row.addProperty("Name", str(device, "Name"));
		row.addProperty("SerialNumber", str(device, "SerialNumber"));
		copyLive(device, row);
		return row;
	}

	// position and status fields shared by the map list and live tracking
	private void copyLive(JsonObject device, JsonObject row) {
		int status = num(device, "Status");
		row.addProperty("Status", status);
		row.addProperty("DataType", num(device, "DataType"));
		copy(device, row, "Latitude", "Longitude", "Speed", "LastCommunication");
		// the stored positions are plain WGS-84, so the un-offset position is the same point
		row.addProperty("OLat", str(device, "Latitude"));
		row.addProperty("OLng", str(device, "Longitude"));
		row.addProperty("ShowStopTime", status == 2 ? 1 : 0);
		row.addProperty("stopTimeMinute", status == 2 ? minutesSince(str(device, "StopSince")) : 0);
		row.addProperty("OfflineTime", status == 3 ? String.valueOf(minutesSince(str(device, "LastCommunication"))) : "0");
	}

	private JsonObject trackingItem(JsonObject device) {
		JsonObject item = new JsonObject();
		copyLive(device, item);
		boolean obd = num(device, "Model") == 2;
		item.addProperty("ShowAcc", 1);
		item.addProperty("Acc", num(device, "Acc"));
		item.addProperty("ShowOil", obd ? 1 : 0);
		item.addProperty("Oilstatus", num(device, "Oil"));
		item.addProperty("ShowDismantle", 1);
		item.addProperty("Dismantlestatus", num(device, "Dismantle"));
		item.addProperty("ShowFortification", 1);
		item.addProperty("Fortificationstatus", num(device, "Fortification"));
		item.addProperty("ShowBattery", obd ? 0 : 1);
		item.addProperty("Battery", str(device, "Battery"));
		item.addProperty("DeviceUtcDate", str(device, "LastCommunication"));
		return item;
	}

	private JsonObject deviceListForGroup(JsonObject session, String keyword) {
		List<JsonObject> devices = devicesFor(session, keyword);
		JsonArray groups = new JsonArray();
		for (JsonElement g : data.getAsJsonArray("Groups")) {
			JsonArray items = new JsonArray();
			for (JsonObject d : devices) {
				if (num(d, "GroupId") == num(g.getAsJsonObject(), "GroupId")) {
					JsonObject row = new JsonObject();
					row.addProperty("Id", num(d, "Id"));
					row.addProperty("Status", num(d, "Status"));
					row.addProperty("DeviceName", str(d, "Name"));
					row.addProperty("Serialnumber", str(d, "SerialNumber"));
					row.addProperty("Model", num(d, "Model"));
					items.add(row);
				}
			}
			if (items.size() > 0) {
				JsonObject group = new JsonObject();
				group.addProperty("GroupName", str(g.getAsJsonObject(), "GroupName"));
				group.add("Items", items);
				groups.add(group);
			}
		}
		JsonObject answer = state(groups.size() > 0 ? STATE_OK : STATE_NO_DATA, "");
		answer.add("Items", groups);
		return answer;
	}

	private JsonObject exceptionTypes(int userId) {
		JsonArray chosen = find("Users", "UserId", userId).getAsJsonArray("AlarmTypes");
		return list("Items", where("AlarmTypes", null, 0), type -> {
			JsonObject row = type.deepCopy();
			row.addProperty("IsCheck", chosen.contains(type.get("Id")));
			return row;
		});
	}

	// alarms of one device (DeviceId > 0) or of all the session's devices, of the user's chosen
	// types, newest first, a page of PageCount from PageNo 1
	private JsonObject alarms(JsonObject session, int userId, JsonObject req) {
		List<JsonObject> devices = devicesFor(session, "");
		JsonArray chosen = find("Users", "UserId", userId).getAsJsonArray("AlarmTypes");
		boolean zh = str(req, "Language").startsWith("zh");
		List<JsonObject> rows = new ArrayList<>();
		for (JsonObject alarm : where("Alarms", null, 0)) {
			JsonObject device = find("Devices", "Id", num(alarm, "DeviceId"));
			if (devices.contains(device) && chosen.contains(alarm.get("TypeId"))
					&& (num(req, "DeviceId") <= 0 || num(req, "DeviceId") == num(device, "Id"))) {
				JsonObject type = find("AlarmTypes", "Id", num(alarm, "TypeId"));
				JsonObject row = new JsonObject();
				row.addProperty("ExceptionName", str(type, zh ? "Name" : "EN_Name"));
				row.addProperty("DeviceName", str(device, "Name"));
				row.addProperty("CreateDate", str(alarm, "CreateDate"));
				row.addProperty("UserName", str(find("Users", "UserId", num(device, "UserId")), "Username"));
				rows.add(row);
			}
		}
		rows.sort((a, b) -> str(b, "CreateDate").compareTo(str(a, "CreateDate")));
		int count = num(req, "PageCount") > 0 ? num(req, "PageCount") : rows.size();
		int from = Math.max(0, (Math.max(num(req, "PageNo"), 1) - 1) * count);
		return list("Items", rows.subList(Math.min(from, rows.size()), Math.min(from + count, rows.size())), r -> r);
	}

	// the points after StartTime up to EndTime, LBS points only when ShowLbs is 1, at most SelectCount
	private JsonObject history(int deviceId, JsonObject req) {
		long start = time(str(req, "StartTime")), end = time(str(req, "EndTime"));
		List<JsonObject> points = new ArrayList<>();
		for (JsonObject p : where("Track", "DeviceId", deviceId)) {
			long t = time(str(p, "Time"));
			if (t > start && t <= end && (num(req, "ShowLbs") == 1 || str(p, "DataType").equals("1"))
					&& points.size() < num(req, "SelectCount")) {
				points.add(p);
			}
		}
		return list("Items", points, p -> {
			JsonObject row = new JsonObject();
			copy(p, row, "DataType", "Lat", "Lng", "Time", "Speed", "Course");
			return row;
		});
	}

	// one trip's track, and its distance (m) and time (s) per speed band: idling at 0 km/h, low
	// under 40, middle under 80, high up to the device's speed limit, speeding above it
	private JsonObject singleTravel(int deviceId, int travelId) {
		JsonObject trip = find("Trips", "TravelId", travelId);
		if (trip == null || num(trip, "DeviceId") != deviceId) {
			return state(STATE_NO_DATA, "No such trip");
		}
		int limit = num(find("Devices", "Id", deviceId), "SpeedLimit");
		String[] bands = { "Idling", "Low", "Middle", "High", "Speeding" };
		double[] distance = new double[5];
		long[] seconds = new long[5];
		JsonArray track = new JsonArray();
		JsonObject last = null;
		for (JsonObject p : where("Track", "DeviceId", deviceId)) {
			long t = time(str(p, "Time"));
			if (t < time(str(trip, "StartTime")) || t > time(str(trip, "EndTime"))) {
				continue;
			}
			JsonObject point = new JsonObject();
			copy(p, point, "Lat", "Lng");
			track.add(point);
			if (last != null) {
				double speed = Double.parseDouble(str(p, "Speed"));
				int band = speed == 0 ? 0 : speed < 40 ? 1 : speed < 80 ? 2 : speed <= limit ? 3 : 4;
				distance[band] += metres(last, p);
				seconds[band] += (t - time(str(last, "Time"))) / 1000;
			}
			last = p;
		}
		JsonObject info = new JsonObject();
		double totalDistance = 0;
		long totalTime = 0;
		for (int i = 0; i < 5; i++) {
			info.addProperty(bands[i] + "Distance", String.valueOf(Math.round(distance[i])));
			info.addProperty(bands[i] + "Time", String.valueOf(seconds[i]));
			totalDistance += Math.round(distance[i]);
			totalTime += seconds[i];
		}
		info.addProperty("TotalDistance", String.valueOf(Math.round(totalDistance)));
		info.addProperty("TotalTime", String.valueOf(totalTime));
		JsonObject travelTrack = new JsonObject();
		travelTrack.add("Items", track);
		JsonObject answer = state(STATE_OK, "");
		answer.add("TravelTrack", travelTrack);
		answer.add("TravelInfo", info);
		return answer;
	}

	private String commandPage(String query) {
		JsonObject device = find("Devices", "Id", Integer.parseInt(query.replaceAll(".*DeviceID=(\\d+).*", "$1")));
		StringBuilder page = new StringBuilder("<html><body><h3>" + str(device, "Name") + "</h3><ul>");
		for (JsonObject set : where("Commands", "Model", num(device, "Model"))) {
			for (JsonElement command : set.getAsJsonArray("Commands")) {
				page.append("<li>").append(command.getAsString()).append("</li>");
			}
		}
		return page.append("</ul></body></html>").toString();
	}

	private JsonObject fence(JsonObject item) {
		JsonObject fence = new JsonObject();
		fence.addProperty("DeviceId", num(item, "DeviceId"));
		copy(item, fence, "FenceName", "Latitude", "Longitude", "Address");
		fence.addProperty("Radius", num(item, "Radius"));
		fence.addProperty("AlarmType", num(item, "AlarmType"));
		return fence;
	}

	// ---- data helpers ----

	List<JsonObject> where(String table, String key, int value) {
		List<JsonObject> rows = new ArrayList<>();
		for (JsonElement e : data.getAsJsonArray(table)) {
			if (key == null || num(e.getAsJsonObject(), key) == value) {
				rows.add(e.getAsJsonObject());
			}
		}
		return rows;
	}

	JsonObject find(String table, String key, Object value) {
		for (JsonElement e : data.getAsJsonArray(table)) {
			JsonElement v = e.getAsJsonObject().get(key);
			if (v != null && v.getAsString().equals(String.valueOf(value))) {
				return e.getAsJsonObject();
			}
		}
		return null;
	}

	private interface Row {
		JsonObject of(JsonObject source);
	}

	private static JsonObject list(String field, List<JsonObject> rows, Row row) {
		JsonArray items = new JsonArray();
		for (JsonObject r : rows) {
			items.add(row.of(r));
		}
		JsonObject answer = state(rows.isEmpty() ? STATE_NO_DATA : STATE_OK, "");
		answer.add(field, items);
		return answer;
	}

	private static JsonObject state(int state, String message) {
		JsonObject answer = new JsonObject();
		answer.addProperty("State", state);
		answer.addProperty("Message", message);
		return answer;
	}

	private static void copy(JsonObject from, JsonObject to, String... keys) {
		for (String key : keys) {
			to.addProperty(key, str(from, key));
		}
	}

	static String str(JsonObject o, String key) {
		JsonElement e = o == null ? null : o.get(key);
		return e == null || e.isJsonNull() ? "" : e.getAsString();
	}

	static int num(JsonObject o, String key) {
		JsonElement e = o == null ? null : o.get(key);
		return e == null || e.isJsonNull() ? 0 : e.getAsInt();
	}

	// a UTC time "yyyy-MM-dd HH:mm[:ss]" in ms
	static long time(String text) {
		SimpleDateFormat format = new SimpleDateFormat(text.length() > 16 ? "yyyy-MM-dd HH:mm:ss" : "yyyy-MM-dd HH:mm");
		format.setTimeZone(TimeZone.getTimeZone("UTC"));
		try {
			return format.parse(text).getTime();
		} catch (ParseException e) {
			throw new IllegalArgumentException("Bad time: " + text);
		}
	}

	private static long minutesSince(String utc) {
		return (new Date().getTime() - time(utc)) / 60000;
	}

	static double metres(JsonObject a, JsonObject b) {
		double lat1 = Math.toRadians(Double.parseDouble(str(a, "Lat"))), lat2 = Math.toRadians(Double.parseDouble(str(b, "Lat")));
		double dLng = Math.toRadians(Double.parseDouble(str(b, "Lng")) - Double.parseDouble(str(a, "Lng")));
		double h = Math.pow(Math.sin((lat2 - lat1) / 2), 2) + Math.cos(lat1) * Math.cos(lat2) * Math.pow(Math.sin(dLng / 2), 2);
		return 2 * 6371000 * Math.asin(Math.sqrt(h));
	}
}
