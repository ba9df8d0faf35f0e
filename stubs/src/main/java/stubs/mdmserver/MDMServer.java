/*
 * Stand-in for the MDM (device management) server that the uexMDM plug-in's services report to (a
 * server that commands devices; not rebuilt). A JDK HTTP server on 127.0.0.1, form-encoded
 * requests, JSON replies, every reply worked out from the data seeded from mdm-seed.json beside
 * this class: the apps the server restricts or asks a verification code for, their codes, the area
 * the device may be used in, the devices that logged in with their last reports, and each device's
 * backed-up contacts.
 */
package stubs.mdmserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Map;

import stubs.oaserver.OAServer;

public class MDMServer {

	/** The port the app's mdm_host string names. */
	public static final int PORT = 18095;

	private final HttpServer server;
	private final JsonObject data;

	public MDMServer(int port) throws IOException {
		try (InputStream in = MDMServer.class.getResourceAsStream("mdm-seed.json")) {
			data = JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
		}
		server = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
		server.createContext("/mdm/", this::handle);
		server.start();
	}

	public void stop() {
		server.stop(0);
	}

	/** The stored record of a device (logins and reports), or null when it never logged in. */
	public synchronized JsonObject device(String deviceId) {
		for (JsonElement e : data.getAsJsonArray("devices")) {
			if (e.getAsJsonObject().get("deviceId").getAsString().equals(deviceId)) {
				return e.getAsJsonObject();
			}
		}
		return null;
	}

	private synchronized void handle(HttpExchange ex) throws IOException {
		Map<String, String> q = OAServer.parseParams(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
		String action = ex.getRequestURI().getPath().substring("/mdm/".length());
		JsonObject app = app(q.get("appId"));
		JsonObject reply = new JsonObject();
		switch (action) {
		case "login":
			JsonObject device = device(q.get("deviceId"));
			if (device == null) {
				device = new JsonObject();
				device.addProperty("deviceId", q.get("deviceId"));
				data.getAsJsonArray("devices").add(device);
			}
			device.addProperty("appId", q.get("appId"));
			reply.addProperty("success", app != null);
			break;
		case "restrict":
			reply.addProperty("isRestricted", app == null ? "1" : app.get("restricted").getAsString());
			break;
		case "needVerifyCode":
			reply.addProperty("isRestricted", app == null ? "2" : app.get("needVerifyCode").getAsString());
			break;
		case "verifyCode":
			boolean ok = false;
			for (JsonElement e : data.getAsJsonArray("codes")) {
				JsonObject c = e.getAsJsonObject();
				ok |= c.get("appId").getAsString().equals(q.get("appId")) && c.get("code").getAsString().equals(q.get("checkCode"));
			}
			reply.addProperty("isSuccess", ok ? "1" : "0");
			break;
		case "backupContacts":
			data.getAsJsonObject("contacts").add(q.get("deviceId"), JsonParser.parseString(q.get("contacts")));
			reply.addProperty("isSuccess", "1");
			break;
		case "restoreContacts":
			JsonElement saved = data.getAsJsonObject("contacts").get(q.get("deviceId"));
			reply.addProperty("isSuccess", saved == null ? "0" : "1");
			reply.add("contacts", saved == null ? new JsonArray() : saved);
			break;
		case "location":
			report(q, "location");
			JsonObject fence = data.getAsJsonObject("fence");
			boolean out = meters(Double.parseDouble(q.get("latitude")), Double.parseDouble(q.get("longitude")),
					fence.get("latitude").getAsDouble(), fence.get("longitude").getAsDouble()) > fence.get("radiusMeters").getAsDouble();
			reply.addProperty("status", out ? "1" : "0");
			reply.addProperty("msg", out ? fence.get("outMsg").getAsString() : "");
			break;
		case "networkTraffic":
			report(q, "networkTraffic");
			reply.addProperty("success", true);
			break;
		default:
			OAServer.send(ex, 404, "application/json", "{}".getBytes(StandardCharsets.UTF_8));
			return;
		}
		OAServer.send(ex, 200, "application/json", reply.toString().getBytes(StandardCharsets.UTF_8));
	}

	/** Keeps the device's last report of the kind (all request fields but the device id). */
	private void report(Map<String, String> q, String kind) {
		JsonObject device = device(q.get("deviceId"));
		if (device != null) {
			JsonObject r = new JsonObject();
			q.forEach((k, v) -> r.addProperty(k, v));
			device.add(kind, r);
		}
	}

	/** Great-circle distance in metres. */
	static double meters(double lat1, double lng1, double lat2, double lng2) {
		double dLat = Math.toRadians(lat2 - lat1);
		double dLng = Math.toRadians(lng2 - lng1);
		double a = Math.pow(Math.sin(dLat / 2), 2)
				+ Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.pow(Math.sin(dLng / 2), 2);
		return 2 * 6371000 * Math.asin(Math.sqrt(a));
	}

	private JsonObject app(String appId) {
		for (JsonElement e : data.getAsJsonArray("apps")) {
			if (e.getAsJsonObject().get("appId").getAsString().equals(appId)) {
				return e.getAsJsonObject();
			}
		}
		return null;
	}
}
