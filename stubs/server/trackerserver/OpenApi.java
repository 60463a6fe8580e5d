// The older version's SOAP web service (OpenAPIV2.asmx), answered from the server's data: every
// method its DALs call, by the ids they send. Replies are JSON text, or plain text where the app
// reads plain text (an address, "lat,lng"), inside <Method>Result.
package trackerserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

import javax.xml.parsers.DocumentBuilderFactory;

/**
 * Serves the SOAP endpoint over the TrackerServer's in-memory tables. handle parses the envelope,
 * takes the first element inside soap:Body as the method and its child elements as text arguments,
 * and has answer build the reply while holding the server's monitor, the same lock TrackerServer's
 * own handlers take. The parser is not namespace-aware, so the body is found only under the
 * literal prefix soap. A null answer gives 404 and any exception gives 500 with no body; otherwise
 * the escaped result is wrapped in a <Method>Response envelope. Only SendGeoFence changes the
 * shared data, by appending a geofence.
 */
class OpenApi {
	static final int OK = 0, NO_DATA = 2001, NO_DEVICE = 1002;
	private final TrackerServer server;

	OpenApi(TrackerServer server) {
		this.server = server;
	}

	void handle(HttpExchange exchange) throws IOException {
		String method;
		String result;
		try {
			Element body = (Element) DocumentBuilderFactory.newInstance().newDocumentBuilder()
					.parse(exchange.getRequestBody()).getDocumentElement().getElementsByTagName("soap:Body").item(0);
			Element call = firstElement(body.getFirstChild());
			method = call.getTagName();
			Map<String, String> args = new HashMap<>();
			for (Element arg = firstElement(call.getFirstChild()); arg != null; arg = firstElement(arg.getNextSibling())) {
				args.put(arg.getTagName(), arg.getTextContent());
			}
			synchronized (server) {
				result = answer(method, args);
			}
		} catch (Exception e) {
			exchange.sendResponseHeaders(500, -1);
			exchange.close();
			return;
		}
		if (result == null) {
			exchange.sendResponseHeaders(404, -1);
			exchange.close();
			return;
		}
		String xml = "<?xml version=\"1.0\" encoding=\"utf-8\"?><soap:Envelope xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\">"
				+ "<soap:Body><" + method + "Response xmlns=\"http://tempuri.org/\"><" + method + "Result>"
				+ result.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;") + "</" + method + "Result></"
				+ method + "Response></soap:Body></soap:Envelope>";
		byte[] bytes = xml.getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().set("Content-Type", "text/xml; charset=utf-8");
		exchange.sendResponseHeaders(200, bytes.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(bytes);
		}
	}

	private static Element firstElement(Node node) {
		while (node != null && !(node instanceof Element)) {
			node = node.getNextSibling();
		}
		return (Element) node;
	}

	private String answer(String method, Map<String, String> args) {
		switch (method) {
		case "GetAddressByLatlng":
			return address(Double.parseDouble(args.get("Lat")), Double.parseDouble(args.get("Lng")));
		case "GetGroupByUserID": {
			JsonArray groups = new JsonArray();
			for (JsonObject group : server.where("Groups", "UserId", Integer.parseInt(args.get("UserID")))) {
				// the older client keeps the default (nameless) group itself, as group -1
				if (TrackerServer.str(group, "GroupName").isEmpty()) {
					continue;
				}
				JsonObject row = new JsonObject();
				row.addProperty("id", TrackerServer.num(group, "GroupId"));
				row.addProperty("name", TrackerServer.str(group, "GroupName"));
				groups.add(row);
			}
			return list(groups);
		}
		case "GetWarnList":
			return warnList(Integer.parseInt(args.get("ID")), Integer.parseInt(args.get("TypeID")),
					Integer.parseInt(args.get("PageNo")), Integer.parseInt(args.get("PageCount")), zone(args.get("TimeZones")));
		case "GetWarnLatLng":
			return warnLatLng(Integer.parseInt(args.get("ExceptionID")));
		case "GetDeviceList":
		case "GetDeviceStatusList":
			return devices(Integer.parseInt(args.get("ID")), Integer.parseInt(args.get("TypeID")), method.equals("GetDeviceList"));
		default:
		}
		// the rest are about one device
		String id = args.get("DeviceID");
		JsonObject device = id == null ? null : server.find("Devices", "Id", id);
		if (!args.containsKey("DeviceID")) {
			return null;
		}
		if (device == null) {
			return state(NO_DEVICE).toString();
		}
		switch (method) {
		case "GetTracking":
			return tracking(device, zone(args.get("TimeZone"))).toString();
		case "GetMonthStatis":
			return monthStatis(device, args.get("Month"), zone(args.get("TimeZones"))).toString();
		case "GetMonthAvgFuel":
		case "GetMonthTotalFuel":
			return fuel(device, args.get("Month"), zone(args.get("TimeZones")), method.equals("GetMonthAvgFuel")).toString();
		case "GetDeviceHistory":
			return history(device, args, zone(args.get("TimeZones")));
		case "SendGeoFence": {
			JsonObject fence = new JsonObject();
			int next = 0;
			for (JsonObject f : server.where("Geofences", null, 0)) {
				next = Math.max(next, TrackerServer.num(f, "GeofenceId"));
			}
			fence.addProperty("GeofenceId", next + 1);
			fence.addProperty("DeviceId", TrackerServer.num(device, "Id"));
			fence.addProperty("FenceName", "Geofence " + (next + 1));
			fence.addProperty("Latitude", args.get("Lat"));
			fence.addProperty("Longitude", args.get("Lng"));
			// the radius comes in hundreds of metres
			fence.addProperty("Radius", Integer.parseInt(args.get("Radius")) * 100);
			fence.addProperty("AlarmType", 3);
			fence.addProperty("Address", "");
			server.data.getAsJsonArray("Geofences").add(fence);
			return state(OK).toString();
		}
		default:
			return null;
		}
	}

	private static JsonObject state(int state) {
		JsonObject answer = new JsonObject();
		answer.addProperty("state", state);
		return answer;
	}

	private static String list(JsonArray rows) {
		JsonObject answer = state(rows.size() == 0 ? NO_DATA : OK);
		answer.add("list", rows);
		return answer.toString();
	}

	// a time zone in hours ("8", "-5") as ms; 0 when absent
	private static long zone(String hours) {
		try {
			return (long) (Double.parseDouble(hours) * 3600000);
		} catch (RuntimeException e) {
			return 0;
		}
	}

	private static String local(long utc, long zone) {
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		format.setTimeZone(TimeZone.getTimeZone("UTC"));
		return format.format(utc + zone);
	}

	// a local time as the app writes it: "yyyy-MM-dd 0:00", "yyyy-MM-dd  H:m" or with seconds
	private static long fromLocal(String text, long zone) {
		String t = text.trim().replaceAll("\\s+", " ");
		SimpleDateFormat format = new SimpleDateFormat(t.split(":").length > 2 ? "yyyy-MM-dd H:m:s" : "yyyy-MM-dd H:m");
		format.setTimeZone(TimeZone.getTimeZone("UTC"));
		try {
			return format.parse(t).getTime() - zone;
		} catch (ParseException e) {
			throw new IllegalArgumentException("Bad time: " + text);
		}
	}

	private static JsonObject point(String lat, String lng) {
		JsonObject p = new JsonObject();
		p.addProperty("Lat", lat);
		p.addProperty("Lng", lng);
		return p;
	}

	// the address of the nearest geofence within 5 km; empty when none
	private String address(double lat, double lng) {
		String address = "";
		double best = 5000;
		for (JsonObject fence : server.where("Geofences", null, 0)) {
			double d = TrackerServer.metres(point(String.valueOf(lat), String.valueOf(lng)),
					point(TrackerServer.str(fence, "Latitude"), TrackerServer.str(fence, "Longitude")));
			if (d < best && !TrackerServer.str(fence, "Address").isEmpty()) {
				best = d;
				address = TrackerServer.str(fence, "Address");
			}
		}
		return address;
	}

	private JsonObject tracking(JsonObject device, long zone) {
		JsonObject answer = state(OK);
		answer.addProperty("deviceUtcDate", local(TrackerServer.time(TrackerServer.str(device, "LastCommunication")), zone));
		answer.addProperty("isStop", TrackerServer.num(device, "Status") == 2 ? 2 : 1);
		answer.addProperty("latitude", TrackerServer.str(device, "Latitude"));
		answer.addProperty("longitude", TrackerServer.str(device, "Longitude"));
		answer.addProperty("Olat", TrackerServer.str(device, "Latitude"));
		answer.addProperty("Olng", TrackerServer.str(device, "Longitude"));
		answer.addProperty("speed", TrackerServer.str(device, "Speed"));
		answer.addProperty("course", TrackerServer.num(device, "Course"));
		answer.addProperty("icon", "");
		double metres = 0;
		JsonObject last = null;
		for (JsonObject p : server.where("Track", "DeviceId", TrackerServer.num(device, "Id"))) {
			metres += last == null ? 0 : TrackerServer.metres(last, p);
			last = p;
		}
		answer.addProperty("distance", String.format("%.1f", metres / 1000));
		return answer;
	}

	private List<JsonObject> devicesOf(int id, int typeId) {
		return typeId == 0 ? server.where("Devices", "UserId", id) : server.where("Devices", "Id", id);
	}

	private String devices(int id, int typeId, boolean all) {
		JsonArray rows = new JsonArray();
		for (JsonObject device : devicesOf(id, typeId)) {
			JsonObject row = new JsonObject();
			row.addProperty("id", TrackerServer.num(device, "Id"));
			row.addProperty("lat", TrackerServer.str(device, "Latitude"));
			row.addProperty("lng", TrackerServer.str(device, "Longitude"));
			row.addProperty("status", TrackerServer.num(device, "Status"));
			row.addProperty("acc", TrackerServer.num(device, "Acc"));
			if (all) {
				row.addProperty("name", TrackerServer.str(device, "Name"));
				JsonObject group = server.find("Groups", "GroupId", TrackerServer.num(device, "GroupId"));
				row.addProperty("groupID", TrackerServer.str(group, "GroupName").isEmpty() ? -1 : TrackerServer.num(device, "GroupId"));
				row.addProperty("car", TrackerServer.str(device, "ModelName"));
				row.addProperty("model", TrackerServer.num(device, "Model"));
				row.addProperty("isGT08", TrackerServer.str(device, "ModelName").equals("GT08") ? 1 : 0);
				row.addProperty("isShowAcc", 1);
				row.addProperty("icon", "");
			}
			rows.add(row);
		}
		return list(rows);
	}

	private String warnList(int id, int typeId, int pageNo, int pageCount, long zone) {
		List<JsonObject> alarms = new ArrayList<>();
		for (JsonObject device : devicesOf(id, typeId)) {
			alarms.addAll(server.where("Alarms", "DeviceId", TrackerServer.num(device, "Id")));
		}
		alarms.sort((a, b) -> TrackerServer.str(b, "CreateDate").compareTo(TrackerServer.str(a, "CreateDate")));
		JsonArray rows = new JsonArray();
		for (int i = Math.max(pageNo - 1, 0) * pageCount; i < alarms.size() && rows.size() < pageCount; i++) {
			JsonObject alarm = alarms.get(i);
			JsonObject device = server.find("Devices", "Id", TrackerServer.num(alarm, "DeviceId"));
			int type = TrackerServer.num(server.find("AlarmTypes", "Id", TrackerServer.num(alarm, "TypeId")), "NotificationType");
			String when = local(TrackerServer.time(TrackerServer.str(alarm, "CreateDate")), zone);
			JsonObject row = new JsonObject();
			row.addProperty("id", TrackerServer.num(alarm, "Id"));
			row.addProperty("notificationType", type);
			row.addProperty("name", TrackerServer.str(device, "Name"));
			row.addProperty("model", TrackerServer.str(device, "ModelName"));
			String fence = "";
			if (type == 1 || type == 2) {
				List<JsonObject> fences = server.where("Geofences", "DeviceId", TrackerServer.num(device, "Id"));
				fence = fences.isEmpty() ? "" : TrackerServer.str(fences.get(0), "FenceName");
			}
			row.addProperty("geoName", fence);
			row.addProperty("deviceDate", when);
			row.addProperty("createDate", when);
			rows.add(row);
		}
		return list(rows);
	}

	// where the device was at the alarm: its track point nearest in time, else its last position
	private String warnLatLng(int alarmId) {
		JsonObject alarm = server.find("Alarms", "Id", alarmId);
		if (alarm == null) {
			return "0,0";
		}
		JsonObject device = server.find("Devices", "Id", TrackerServer.num(alarm, "DeviceId"));
		long at = TrackerServer.time(TrackerServer.str(alarm, "CreateDate"));
		String where = TrackerServer.str(device, "Latitude") + "," + TrackerServer.str(device, "Longitude");
		long best = Long.MAX_VALUE;
		for (JsonObject p : server.where("Track", "DeviceId", TrackerServer.num(device, "Id"))) {
			long d = Math.abs(TrackerServer.time(TrackerServer.str(p, "Time")) - at);
			if (d < best) {
				best = d;
				where = TrackerServer.str(p, "Lat") + "," + TrackerServer.str(p, "Lng");
			}
		}
		return where;
	}

	// a month's driving from the track: moving time, distance, average speed, fuel and its cost
	private JsonObject monthStatis(JsonObject device, String month, long zone) {
		double metres = 0, seconds = 0;
		JsonObject last = null;
		for (JsonObject p : server.where("Track", "DeviceId", TrackerServer.num(device, "Id"))) {
			if (!local(TrackerServer.time(TrackerServer.str(p, "Time")), zone).startsWith(month)) {
				continue;
			}
			if (last != null && Double.parseDouble(TrackerServer.str(p, "Speed")) > 0) {
				metres += TrackerServer.metres(last, p);
				seconds += (TrackerServer.time(TrackerServer.str(p, "Time")) - TrackerServer.time(TrackerServer.str(last, "Time"))) / 1000.0;
			}
			last = p;
		}
		double km = metres / 1000, litres = km * device.get("FuelPer100km").getAsDouble() / 100;
		JsonObject answer = state(OK);
		answer.addProperty("totalTimeStr", String.format("%.1f", seconds / 3600));
		answer.addProperty("totalDistanceStr", String.format("%.1f", km));
		answer.addProperty("avgSpeedStr", String.format("%.1f", seconds == 0 ? 0 : km / (seconds / 3600)));
		answer.addProperty("monthFuelLvStr", String.format("%.1f", litres));
		answer.addProperty("monthFuelCostsStr", String.format("%.2f", litres * server.data.get("FuelPrice").getAsDouble()));
		return answer;
	}

	// a month's fuel by day from the track: litres each day, or litres so far each day, with the
	// month's average use per 100 km, total, average per driving day and cost
	private JsonObject fuel(JsonObject device, String month, long zone, boolean average) {
		double[] km = new double[31];
		JsonObject last = null;
		for (JsonObject p : server.where("Track", "DeviceId", TrackerServer.num(device, "Id"))) {
			String day = local(TrackerServer.time(TrackerServer.str(p, "Time")), zone);
			if (day.startsWith(month) && last != null && Double.parseDouble(TrackerServer.str(p, "Speed")) > 0) {
				km[Integer.parseInt(day.substring(8, 10)) - 1] += TrackerServer.metres(last, p) / 1000;
			}
			last = day.startsWith(month) ? p : null;
		}
		double per100 = device.get("FuelPer100km").getAsDouble(), total = 0;
		int days = 0;
		JsonArray series = new JsonArray();
		for (double d : km) {
			total += d * per100 / 100;
			days += d > 0 ? 1 : 0;
			series.add(String.format("%.1f", average ? d * per100 / 100 : total));
		}
		JsonObject answer = state(OK);
		if (average) {
			answer.addProperty("monthAvgFuelStr", String.format("%.1f", total == 0 ? 0 : per100));
			answer.add("fuelLvDataList", series);
		} else {
			answer.addProperty("monthTotalDistanceStr", String.format("%.1f", total));
			answer.addProperty("dayAvgDistanceStr", String.format("%.1f", days == 0 ? 0 : total / days));
			answer.addProperty("monthFuelCostsStr", String.format("%.2f", total * server.data.get("FuelPrice").getAsDouble()));
			answer.add("totalFuelLvDataList", series);
		}
		return answer;
	}

	// a batch of at most 100 points from StartTime to EndTime (local times; the next batch starts at
	// the last point's time, which comes again); LBS points only when ShowLBS is 1
	private String history(JsonObject device, Map<String, String> args, long zone) {
		long start = fromLocal(args.get("StartTime"), zone), end = fromLocal(args.get("EndTime"), zone);
		boolean lbs = "1".equals(args.get("ShowLBS"));
		JsonArray rows = new JsonArray();
		for (JsonObject p : server.where("Track", "DeviceId", TrackerServer.num(device, "Id"))) {
			long t = TrackerServer.time(TrackerServer.str(p, "Time"));
			if (t >= start && t <= end && (lbs || TrackerServer.str(p, "DataType").equals("1")) && rows.size() < 100) {
				JsonObject row = new JsonObject();
				row.addProperty("date", local(t, zone));
				row.addProperty("lat", TrackerServer.str(p, "Lat"));
				row.addProperty("lng", TrackerServer.str(p, "Lng"));
				row.addProperty("s", TrackerServer.str(p, "Speed"));
				row.addProperty("c", TrackerServer.str(p, "Course"));
				row.addProperty("i", "");
				row.addProperty("stm", "");
				row.addProperty("stop", "");
				row.addProperty("id", rows.size() + 1);
				rows.add(row);
			}
		}
		return list(rows);
	}
}
