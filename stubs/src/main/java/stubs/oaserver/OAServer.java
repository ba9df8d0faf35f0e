/*
 * Stand-in for the OA server (the "ezweb" mobile back end) that the app calls over HTTP at
 * OAApplication.ROOT_URL + "ezweb/action?..." (SERVER_BASE_URL), its APK update folder
 * "ezweb/android/" and its user photos. It listens on 127.0.0.1 only, keeps its data in memory and
 * seeds it from oa-seed.json beside this class; every reply is worked out from that stored data.
 */
package stubs.oaserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.concurrent.Executors;

import javax.imageio.ImageIO;

public class OAServer {

	/** The app's config asset; its OAApplication.ROOT_URL names the port. */
	public static final String CONFIG_ASSET = "src/main/assets/config_local.properties";

	private static OAServer running;

	private final HttpServer server;
	final JsonObject data;
	/** Parts of the server kept in files of their own (one a module); each answers what is its own. */
	private final List<Part> parts = new ArrayList<Part>();
	/** Ids of the users logged in (userLogin adds, userLogout removes). */
	private final Set<String> loggedIn = new HashSet<String>();
	/** Server time of the seed load; every seeded contact row counts as changed then. */
	private final long seedTime = System.currentTimeMillis();

	private OAServer(int port) throws IOException {
		data = loadSeed();
		parts.add(new PeoplePart(this));
		parts.add(new NotePart(this));
		parts.add(new CalendarPart(this));
		parts.add(new KnowledgePart(this));
		parts.add(new NoticePart(this));
		parts.add(new MeetingPart(this));
		parts.add(new ChatPart(this));
		parts.add(new FilePart(this));
		parts.add(new UserSettingPart(this));
		parts.add(new AppcanPart(this));
		parts.add(new DemoPart(this));
		server = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
		server.createContext("/", this::handle);
		server.setExecutor(Executors.newFixedThreadPool(4, r -> {
			Thread t = new Thread(r, "oa-server");
			t.setDaemon(true);
			return t;
		}));
		server.start();
	}

	/** Starts the server on the port of the app's config asset, or returns the one running. */
	public static synchronized OAServer start() throws IOException {
		return start(configPort(new File(CONFIG_ASSET)));
	}

	/** Starts the server on the given port (0 = any free port), or returns the one running. */
	public static synchronized OAServer start(int port) throws IOException {
		if (running == null) {
			running = new OAServer(port);
		}
		return running;
	}

	public synchronized void stop() {
		server.stop(0);
		synchronized (OAServer.class) {
			if (running == this) {
				running = null;
			}
		}
	}

	public int getPort() {
		return server.getAddress().getPort();
	}

	/** "http://127.0.0.1:<port>/": the ROOT_URL the app is given. */
	public String getRootUrl() {
		return "http://127.0.0.1:" + getPort() + "/";
	}

	/** The port of OAApplication.ROOT_URL in the given config file. */
	public static int configPort(File config) throws IOException {
		Properties props = new Properties();
		try (Reader reader = new InputStreamReader(new FileInputStream(config), StandardCharsets.UTF_8)) {
			props.load(reader);
		}
		return URI.create(props.getProperty("OAApplication.ROOT_URL").trim()).getPort();
	}

	private static JsonObject loadSeed() throws IOException {
		try (InputStream in = OAServer.class.getResourceAsStream("oa-seed.json")) {
			return JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
		}
	}

	// ---- dispatch ----

	private void handle(HttpExchange ex) throws IOException {
		try {
			String path = ex.getRequestURI().getRawPath();
			Map<String, String> query = parseParams(ex.getRequestURI().getRawQuery());
			if (path.equals("/ezweb/action")) {
				if ("POST".equals(ex.getRequestMethod())) {
					byte[] body = ex.getRequestBody().readAllBytes();
					String type = ex.getRequestHeaders().getFirst("Content-Type");
					if (type != null && type.startsWith("multipart/")) {
						// an upload: its parts are read by the part that takes it (multipart())
						query.put(MULTIPART_TYPE, type);
						query.put(MULTIPART_BODY, new String(body, StandardCharsets.ISO_8859_1));
					} else {
						query.putAll(parseParams(new String(body, StandardCharsets.UTF_8)));
					}
				}
				if (servedByPart(ex, path, query)) {
					return;
				}
				JsonObject reply = action(query);
				if (reply == null) {
					send(ex, 404, "application/json", json("success", false, "msg", "unknown action").toString().getBytes(StandardCharsets.UTF_8));
				} else {
					send(ex, 200, "application/json", reply.toString().getBytes(StandardCharsets.UTF_8));
				}
			} else if (path.startsWith("/ezweb/android/")) {
				apk(ex, path.substring("/ezweb/".length()));
			} else if (servedByPart(ex, path, query)) {
				// a part's own path, or a file uploaded to a part (ChatPart)
			} else if (path.startsWith("/ezweb/upload/") && (path.endsWith(".jpg") || path.endsWith(".png"))) {
				String name = path.substring(path.lastIndexOf('/') + 1);
				String format = path.endsWith(".png") ? "png" : "jpg";
				send(ex, 200, "image/" + (format.equals("png") ? "png" : "jpeg"), placeholder(name, format));
			} else {
				send(ex, 404, "text/plain", ("not found: " + path).getBytes(StandardCharsets.UTF_8));
			}
		} catch (Exception e) {
			e.printStackTrace();
			send(ex, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
		}
	}

	/** The first query parameter names the action, e.g. "getModule=1&userId=1001". */
	private synchronized JsonObject action(Map<String, String> q) {
		String action = q.isEmpty() ? "" : q.keySet().iterator().next();
		String userId = q.get("userId");
		switch (action) {
		case "syncTime":
			return json("time", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
		case "userLogin":
			return login(JsonParser.parseString(q.get("__DATA")).getAsJsonObject());
		case "userLogout":
			return json("success", loggedIn.remove(str(JsonParser.parseString(q.get("__DATA")).getAsJsonObject(), "userId")));
		case "getUsedContact":
			JsonObject tables = contacts(parseLong(q.get("syncTimeStamp")));
			// the user's calendar entries, synced whole into the phone's C_CALENDAR
			tables.add("C_CALENDAR", json("rows", CalendarPart.entries(this, userId)));
			return tables;
		case "getApplication":
			return rows(data.getAsJsonArray("applications"), q);
		case "getModule":
			return rows(user(userId) == null ? new JsonArray() : UserSettingPart.modules(this, userId), q);
		case "getUserData":
			return rows(userData(user(userId)), q);
		case "getRemind":
			return rows(remind(user(userId)), q);
		case "getNewAlertRemind":
			return alerts(userId);
		case "getNewFile":
			return rows(data.getAsJsonArray("newFiles"), q);
		case "getInbox":
			return rows(stored("inbox", "itemsContent", q.get("key"), "userId", userId, "readType", q.get("readType"), "delay", ""), q);
		case "getNews":
			return rows(stored("news", "title", q.get("key")), q);
		case "getUsedOpinion":
			return rows(stored("usedOpinions", "context", q.get("key"), "userId", userId), q);
		case "deviceAction":
			return device(q);
		default:
			for (Part part : parts) {
				JsonObject reply = part.action(action, q);
				if (reply != null) {
					return reply;
				}
			}
			return null;
		}
	}

	/** A part of the server: its ezweb actions, and any other paths it serves. */
	interface Part {
		/** The reply to an ezweb action, or null when the action is not this part's. */
		JsonObject action(String action, Map<String, String> q);

		/** Serves a request itself (a path outside ezweb/action, or an action answered with a file); false when it is not this part's. */
		default boolean serve(HttpExchange ex, String path, Map<String, String> q) throws IOException {
			return false;
		}
	}

	private boolean servedByPart(HttpExchange ex, String path, Map<String, String> q) throws IOException {
		for (Part part : parts) {
			synchronized (this) {
				if (part.serve(ex, path, q)) {
					return true;
				}
			}
		}
		return false;
	}

	// ---- actions ----

	/** rcode 1 with the user's data when the stored password matches, else rcode 0. */
	private JsonObject login(JsonObject body) {
		String logname = str(body, "logname");
		String password = str(body, "password");
		for (JsonElement e : data.getAsJsonArray("users")) {
			JsonObject u = e.getAsJsonObject();
			if (str(u, "logname").equals(logname)) {
				if (!str(u, "password").equals(password)) {
					break;
				}
				JsonObject d = json("user_id", str(u, "id"), "root_dept_id", str(data, "rootDeptId"),
						"deptId", str(u, "deptId"), "name", str(u, "name"), "user_type", str(u, "userType"));
				loggedIn.add(str(u, "id"));
				return json("rcode", 1, "data", d);
			}
		}
		return json("rcode", 0);
	}

	/** Marks a stored user row changed now: the next contact sync (getUsedContact) sends it again. */
	static void changed(JsonObject user) {
		user.addProperty("changedAt", System.currentTimeMillis());
	}

	/** Contact tables with the rows changed after syncTimeStamp (ms; 0 = everything). */
	private JsonObject contacts(long since) {
		JsonArray users = new JsonArray();
		JsonArray orgUsers = new JsonArray();
		JsonArray orgs = new JsonArray();
		String root = str(data, "rootDeptId");
		for (JsonElement e : data.getAsJsonArray("users")) {
			JsonObject u = e.getAsJsonObject();
			JsonObject row = json("ID", str(u, "id"), "NAME", str(u, "name"), "MOBILE", str(u, "mobile"),
					"ISONLINE", "0", "SHORTNUMBER", str(u, "shortNumber"), "COMPANYTELEPHONE", str(u, "fixedPhone"),
					"MAIL", str(u, "mail"), "MAINUNIT", root, "HAS_PRIVILEGE", "1");
			row.add("ITEMINDEX", u.get("itemIndex"));
			// A user counts as changed at its last change on the server (changed()), else at the seed load.
			if ((u.has("changedAt") ? u.get("changedAt").getAsLong() : seedTime) > since) {
				users.add(row);
			}
			JsonObject ou = json("ID", str(u, "id") + "_" + str(u, "deptId"), "USERINFOID", str(u, "id"),
					"ORGANIZEID", str(u, "deptId"), "ISMAINDEPT", 1, "MAINUNIT", root);
			ou.add("ITEMINDEX", u.get("itemIndex"));
			orgUsers.add(ou);
		}
		if (seedTime > since) {
			for (JsonElement e : data.getAsJsonArray("organization")) {
				JsonObject o = e.getAsJsonObject().deepCopy();
				o.addProperty("MAINUNIT", root);
				orgs.add(o);
			}
		}
		if (users.size() == 0 && orgs.size() == 0) {
			// The app replaces all of G_ORGUSER on a non-empty sync, so it goes whole or not at all.
			orgUsers = new JsonArray();
		}
		return json("G_USERINFO", json("rows", users), "G_ORGANIZE", json("rows", orgs), "G_ORGUSER", json("rows", orgUsers));
	}

	private JsonArray userData(JsonObject u) {
		JsonArray a = new JsonArray();
		if (u != null) {
			a.add(json("id", str(u, "id"), "name", str(u, "name"), "fixed_telephone", str(u, "fixedPhone"),
					"shortNumber", str(u, "shortNumber"), "icon", str(u, "id") + ".jpg", "signature", str(u, "signature"),
					"department", deptName(str(u, "deptId")), "phone", str(u, "mobile")));
		}
		return a;
	}

	private JsonArray remind(JsonObject u) {
		JsonArray a = new JsonArray();
		if (u != null) {
			a.add(u.getAsJsonObject("remind"));
		}
		return a;
	}

	/**
	 * The user's alerts by type: his unread files to do (10000, 待办) and to read (10001, 待阅), each
	 * put there by a send or 分阅; messageId is the newest one's row id, so that a poll after a new
	 * file brings a new id.
	 */
	private JsonObject alerts(String userId) {
		JsonArray rows = new JsonArray();
		long newest = 0;
		for (String[] t : new String[][] { { FilePart.TO_DO, "10000", "待办" }, { FilePart.TO_READ, "10001", "待阅" } }) {
			JsonArray unread = stored("inbox", "", null, "userId", userId, "readType", t[0], "status", "0", "delay", "");
			for (JsonElement e : unread) {
				newest = Math.max(newest, parseLong(str(e.getAsJsonObject(), "id")));
			}
			if (unread.size() > 0) {
				rows.add(json("type", Integer.parseInt(t[1]), "num", unread.size(), "title", t[2]));
			}
		}
		return json("messageId", newest == 0 ? "" : String.valueOf(newest), "rows", rows);
	}

	/** updateDeviceInfo stores the device (body + USER_ID, COORD); setDeviceState sets its state; queryDevice answers it. */
	private JsonObject device(Map<String, String> q) {
		JsonArray devices = data.getAsJsonArray("devices");
		if ("updateDeviceInfo".equals(q.get("deviceAction"))) {
			JsonObject info = JsonParser.parseString(q.get("__DATA")).getAsJsonObject();
			JsonObject stored = findDevice(str(info, "DEVICE_ID"));
			if (stored == null) {
				stored = json("DEVICE_STATE", 0);
				devices.add(stored);
			}
			for (Map.Entry<String, JsonElement> e : info.entrySet()) {
				stored.add(e.getKey(), e.getValue());
			}
			stored.addProperty("USER_ID", q.get("USER_ID"));
			stored.addProperty("COORD", q.get("COORD"));
			return json("success", true, "msg", "设备信息已更新");
		}
		if ("setDeviceState".equals(q.get("deviceAction"))) {
			// the administrator's control: 0 unlocked, 1 locked, 2 wiped and locked
			JsonObject stored = findDevice(q.get("DEVICE_ID"));
			if (stored == null) {
				stored = json("DEVICE_ID", q.get("DEVICE_ID"));
				devices.add(stored);
			}
			stored.addProperty("DEVICE_STATE", (int) parseLong(q.get("DEVICE_STATE")));
			return json("success", true);
		}
		if ("queryDevice".equals(q.get("deviceAction"))) {
			JsonObject stored = findDevice(q.get("DEVICE_ID"));
			return json("DEVICE_STATE", stored == null ? 0 : stored.get("DEVICE_STATE").getAsInt());
		}
		return null;
	}

	/** APK update folder: "<dir>/version.json" is the stored version record of that folder (APKHelper). */
	private void apk(HttpExchange ex, String path) throws IOException {
		String dir = path.substring(0, path.lastIndexOf('/'));
		String file = path.substring(path.lastIndexOf('/') + 1);
		JsonObject version = data.getAsJsonObject("apk").getAsJsonObject(dir);
		if (version != null && file.equals("version.json")) {
			send(ex, 200, "application/json", version.toString().getBytes(StandardCharsets.UTF_8));
		} else {
			send(ex, 404, "text/plain", ("not found: " + path).getBytes(StandardCharsets.UTF_8));
		}
	}

	// ---- stored data ----

	/** Rows paged by start/limit (limit 0 or less = all). */
	static JsonObject rows(JsonArray all, Map<String, String> q) {
		int start = Math.max(0, (int) parseLong(q.get("start")));
		int limit = (int) parseLong(q.get("limit"));
		JsonArray page = new JsonArray();
		for (int i = start; i < all.size() && (limit <= 0 || i < start + limit); i++) {
			page.add(all.get(i));
		}
		return json("rows", page, "total", all.size());
	}

	/**
	 * The rows of a stored table, in stored order, whose fields equal the given name/value pairs; a
	 * search key (the app sends "null" for none) keeps the rows whose searchField holds it.
	 */
	JsonArray stored(String table, String searchField, String key, String... fieldValues) {
		JsonArray a = new JsonArray();
		for (JsonElement e : data.getAsJsonArray(table)) {
			JsonObject row = e.getAsJsonObject();
			boolean match = key == null || key.isEmpty() || key.equals("null") || str(row, searchField).contains(key);
			for (int i = 0; i < fieldValues.length; i += 2) {
				match &= str(row, fieldValues[i]).equals(fieldValues[i + 1]);
			}
			if (match) {
				a.add(row);
			}
		}
		return a;
	}

	JsonObject user(String id) {
		for (JsonElement e : data.getAsJsonArray("users")) {
			if (str(e.getAsJsonObject(), "id").equals(id)) {
				return e.getAsJsonObject();
			}
		}
		return null;
	}

	String deptName(String id) {
		for (JsonElement e : data.getAsJsonArray("organization")) {
			if (str(e.getAsJsonObject(), "ID").equals(id)) {
				return str(e.getAsJsonObject(), "NAME");
			}
		}
		return "";
	}

	private JsonObject findDevice(String id) {
		for (JsonElement e : data.getAsJsonArray("devices")) {
			if (str(e.getAsJsonObject(), "DEVICE_ID").equals(id)) {
				return e.getAsJsonObject();
			}
		}
		return null;
	}

	// ---- helpers ----

	static final String MULTIPART_TYPE = "__MULTIPART_TYPE";
	static final String MULTIPART_BODY = "__MULTIPART_BODY";

	/** The files of an upload (multipart form), file name to bytes, in the order sent. */
	static Map<String, byte[]> multipart(Map<String, String> q) {
		Map<String, byte[]> files = new LinkedHashMap<String, byte[]>();
		String type = q.get(MULTIPART_TYPE);
		String body = q.get(MULTIPART_BODY);
		if (type == null || body == null) {
			return files;
		}
		String boundary = "--" + type.substring(type.indexOf("boundary=") + 9).replace("\"", "").split(";")[0].trim();
		for (String part : body.split(java.util.regex.Pattern.quote(boundary))) {
			int headEnd = part.indexOf("\r\n\r\n");
			int name = part.indexOf("filename=\"");
			if (headEnd < 0 || name < 0 || name > headEnd) {
				continue;
			}
			String fileName = part.substring(name + 10, part.indexOf('"', name + 10));
			String content = part.substring(headEnd + 4, part.endsWith("\r\n") ? part.length() - 2 : part.length());
			files.put(new String(fileName.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8),
					content.getBytes(StandardCharsets.ISO_8859_1));
		}
		return files;
	}

	/** A small solid square, its colour taken from the file name (one colour per user/icon). */
	static byte[] placeholder(String name, String format) throws IOException {
		BufferedImage img = new BufferedImage(48, 48, BufferedImage.TYPE_INT_RGB);
		int rgb = Color.HSBtoRGB((name.hashCode() & 0xff) / 255f, 0.5f, 0.8f);
		for (int y = 0; y < 48; y++) {
			for (int x = 0; x < 48; x++) {
				img.setRGB(x, y, rgb);
			}
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(img, format, out);
		return out.toByteArray();
	}

	/** Query or form parameters in order; values are decoded where they are valid encodings. */
	public static Map<String, String> parseParams(String s) {
		Map<String, String> map = new LinkedHashMap<String, String>();
		if (s == null || s.isEmpty()) {
			return map;
		}
		for (String pair : s.split("&")) {
			int eq = pair.indexOf('=');
			String key = eq < 0 ? pair : pair.substring(0, eq);
			String value = eq < 0 ? "" : pair.substring(eq + 1);
			map.put(decode(key), decode(value));
		}
		return map;
	}

	private static String decode(String s) {
		try {
			return URLDecoder.decode(s, "UTF-8");
		} catch (Exception e) {
			return s;
		}
	}

	static long parseLong(String s) {
		try {
			return Long.parseLong(s.trim());
		} catch (Exception e) {
			return 0;
		}
	}

	static String str(JsonObject o, String key) {
		JsonElement e = o.get(key);
		return e == null || e.isJsonNull() ? "" : e.getAsString();
	}

	/** The JSON form a request carries in its "__DATA" field (empty when none). */
	static JsonObject body(Map<String, String> q) {
		String data = q.get("__DATA");
		return data == null || data.isEmpty() ? new JsonObject() : JsonParser.parseString(data).getAsJsonObject();
	}

	static JsonObject ok(String msg) {
		return json("success", true, "msg", msg);
	}

	static JsonObject fail(String msg) {
		return json("success", false, "msg", msg);
	}

	/** A JSON object from key/value pairs. */
	static JsonObject json(Object... kv) {
		JsonObject o = new JsonObject();
		for (int i = 0; i < kv.length; i += 2) {
			Object v = kv[i + 1];
			if (v instanceof JsonElement) {
				o.add((String) kv[i], (JsonElement) v);
			} else if (v instanceof Number) {
				o.addProperty((String) kv[i], (Number) v);
			} else if (v instanceof Boolean) {
				o.addProperty((String) kv[i], (Boolean) v);
			} else {
				o.addProperty((String) kv[i], String.valueOf(v));
			}
		}
		return o;
	}

	public static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type + (type.startsWith("image") ? "" : "; charset=UTF-8"));
		ex.sendResponseHeaders(status, body.length);
		try (OutputStream out = ex.getResponseBody()) {
			out.write(body);
		}
	}
}
