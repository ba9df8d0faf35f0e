/*
 * Stand-in OA server, the personal panel and settings: the user's own file lists (created, drafts,
 * delayed, recycle, track, history, integrated query, focus) worked out from the files and inbox
 * tables, help documents, profile fields and photo, password and phone, SMS codes (stored, none
 * sent), forgotten password, message alerts, application alerts, the module tabs, delegation, and
 * the weather page that EzwebClient.WEATHER_URL points at on this machine.
 * Its own tables in the seed: documents, smsCodes, delegates, appReminds, moduleSettings, weather.
 */
package stubs.oaserver;

import static stubs.oaserver.OAServer.body;
import static stubs.oaserver.OAServer.fail;
import static stubs.oaserver.OAServer.ok;
import static stubs.oaserver.OAServer.str;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.List;
import java.util.Map;
import java.util.Random;

class UserSettingPart implements OAServer.Part {

	private final OAServer server;
	private final Random random = new Random();

	UserSettingPart(OAServer server) {
		this.server = server;
		for (String table : new String[] { "documents", "smsCodes", "delegates", "appReminds", "moduleSettings", "weather" }) {
			if (!server.data.has(table)) {
				server.data.add(table, new JsonArray());
			}
		}
	}

	@Override
	public JsonObject action(String action, Map<String, String> q) {
		String userId = q.get("userId");
		String key = q.get("key");
		switch (action) {
		case "getExsitFile":
			return OAServer.rows(files(userId, key, q.get("type"), false), q);
		case "getHistory":
			return OAServer.rows("3".equals(q.get("getHistory")) ? files(userId, key, q.get("type"), true) : history(userId, key, q.get("type")), q);
		case "getFileDelay":
			return OAServer.rows(inbox(userId, key, "0", "delay", "1"), q);
		case "setInbox":
			return back(body(q));
		case "getFileRecycle":
			return OAServer.rows(filter(inbox(userId, key, "3"), "flow"), q);
		case "getFileTrace":
			return OAServer.rows(trace(userId, key), q);
		case "getFocus":
			return OAServer.rows(focus(userId, key), q);
		case "deleteFocus":
			for (String id : q.get("ids").split(",")) {
				JsonObject row = row("inbox", "id", id.trim());
				if (row != null && OAServer.str(row, "userId").equals(userId)) {
					row.addProperty("isAttention", false);
				}
			}
			return ok("取消关注成功");
		case "getDocument":
			return "getData".equals(q.get("getDocument")) ? OAServer.rows(server.data.getAsJsonArray("documents"), q) : null;
		case "getSMS":
			return "1".equals(q.get("getSMS")) ? OAServer.rows(sms(q.get("phone")), q) : null;
		case "authenticateUser":
			return authenticate(body(q));
		case "resetPassword":
			return setPassword(server.user(str(body(q), "userId")), null, str(body(q), "newPassword"));
		case "changePassword":
			return setPassword(server.user(str(body(q), "userId")), str(body(q), "oldPassword"), str(body(q), "newPassword"));
		case "changePhone":
			return changePhone(body(q));
		case "setUserData":
			return setUserData(body(q));
		case "uploadPhoto":
			return uploadPhoto(userId, q);
		case "setRemind":
			return setRemind(body(q));
		case "getApplicationRemind":
			return OAServer.rows(appReminds(userId), q);
		case "setApplicationRemind":
			return setAppRemind(body(q));
		case "setModule":
			return setModule(body(q));
		case "getDelegate":
			return OAServer.rows(delegate(userId), q);
		case "setDelegate":
			return setDelegate(body(q));
		default:
			return null;
		}
	}

	/** User photos once uploaded, help document downloads, and the weather page. */
	@Override
	public boolean serve(HttpExchange ex, String path, Map<String, String> q) throws IOException {
		if (path.startsWith("/ezweb/upload/mobile/photo/") && path.endsWith(".jpg")) {
			String id = path.substring(path.lastIndexOf('/') + 1, path.length() - 4);
			JsonObject user = server.user(id);
			if (user == null || OAServer.str(user, "photo").isEmpty()) {
				return false;
			}
			OAServer.send(ex, 200, "image/jpeg", Base64.getDecoder().decode(OAServer.str(user, "photo")));
			return true;
		}
		if (path.equals("/ezweb/action") && "download".equals(q.get("getDocument"))) {
			JsonObject doc = row("documents", "id", q.get("id"));
			if (doc == null) {
				OAServer.send(ex, 404, "text/plain", ("no document " + q.get("id")).getBytes(StandardCharsets.UTF_8));
			} else {
				OAServer.send(ex, 200, "application/octet-stream", Base64.getDecoder().decode(OAServer.str(doc, "data")));
			}
			return true;
		}
		if (path.equals("/ezweb/rhdc_client/nbs/forgetPassword.htm") || path.equals("/ezweb/rhdc_client/nbs/singlesign.htm")) {
			// the web pages of the account: password help, and sign-on (l = login name) into the activation page
			JsonArray users = server.stored("users", "", null, "logname", q.get("l") == null ? "" : q.get("l"));
			String body = path.endsWith("forgetPassword.htm") ? "<h3>找回密码</h3><p>请在登录页点击“忘记密码”，用手机短信验证码重设密码。</p>"
					: users.size() == 0 ? "<h3>用户激活</h3><p>用户不存在</p>"
							: "<h3>用户激活</h3><p>" + OAServer.str(users.get(0).getAsJsonObject(), "name") + "（" + q.get("l") + "）的帐号已激活。</p>";
			OAServer.send(ex, 200, "text/html", ("<html><body>" + body + "</body></html>").getBytes(StandardCharsets.UTF_8));
			return true;
		}
		if (path.equals("/weather/index.do")) {
			JsonObject w = row("weather", "id", q.get("id"));
			String page = w == null ? "<html><body>无此城市</body></html>"
					: "<html><body><h2>" + OAServer.str(w, "city") + "</h2><div class=\"skweather\">" + OAServer.str(w, "weather")
							+ "</div><div class=\"b\">" + OAServer.str(w, "wind") + "</div><div class=\"list\"><span>今天</span><span>"
							+ OAServer.str(w, "temperature") + "</span><br></div></body></html>";
			OAServer.send(ex, 200, "text/html", page.getBytes(StandardCharsets.UTF_8));
			return true;
		}
		return false;
	}

	// ---- file lists ----

	/** Files the user created (not drafts), or the user's drafts; key searches titles, type is module ids. */
	private JsonArray files(String userId, String key, String type, boolean drafts) {
		JsonArray a = new JsonArray();
		for (JsonElement e : server.stored("files", "title", key, "userId", userId)) {
			JsonObject file = e.getAsJsonObject();
			if (drafts == "draft".equals(OAServer.str(file, "status")) && ofType(file, type)) {
				a.add(fileRow(file));
			}
		}
		return a;
	}

	/** 办文记录 and 综合查询: each file the user has read or handled, newest first. */
	private JsonArray history(String userId, String key, String type) {
		JsonArray a = new JsonArray();
		for (JsonElement e : server.stored("inbox", "itemsContent", key, "userId", userId)) {
			JsonObject row = e.getAsJsonObject();
			String readType = OAServer.str(row, "readType");
			if ((readType.equals("2") || readType.equals("3")) && ofType(row, type)) {
				a.add(inboxRow(row));
			}
		}
		return a;
	}

	/** 跟踪: files still in flow that the user created or handled. */
	private JsonArray trace(String userId, String key) {
		JsonArray a = filter(files(userId, key, null, false), "flow");
		List<String> infoIds = new ArrayList<String>();
		for (JsonElement e : a) {
			infoIds.add(OAServer.str(e.getAsJsonObject(), "info_id"));
		}
		for (JsonElement e : filter(inbox(userId, key, "3"), "flow")) {
			if (!infoIds.contains(OAServer.str(e.getAsJsonObject(), "info_id"))) {
				a.add(e);
			}
		}
		return a;
	}

	private JsonArray focus(String userId, String key) {
		JsonArray a = new JsonArray();
		for (JsonElement e : server.stored("inbox", "itemsContent", key, "userId", userId)) {
			if (e.getAsJsonObject().get("isAttention") != null && e.getAsJsonObject().get("isAttention").getAsBoolean()) {
				a.add(inboxRow(e.getAsJsonObject()));
			}
		}
		return a;
	}

	/** The user's inbox rows of a read type, with the other field/value pairs given. */
	private JsonArray inbox(String userId, String key, String readType, String... more) {
		List<String> fields = new ArrayList<String>(Arrays.asList("userId", userId, "readType", readType));
		fields.addAll(Arrays.asList(more));
		JsonArray a = new JsonArray();
		for (JsonElement e : server.stored("inbox", "itemsContent", key, fields.toArray(new String[0]))) {
			a.add(inboxRow(e.getAsJsonObject()));
		}
		return a;
	}

	/** The rows whose file has the given status. */
	private JsonArray filter(JsonArray rows, String status) {
		JsonArray a = new JsonArray();
		for (JsonElement e : rows) {
			JsonObject file = row("files", "info_id", OAServer.str(e.getAsJsonObject(), "info_id"));
			if (file != null && status.equals(OAServer.str(file, "status"))) {
				a.add(e);
			}
		}
		return a;
	}

	private static boolean ofType(JsonObject row, String type) {
		return type == null || type.isEmpty() || type.equals("null") || Arrays.asList(type.split(",")).contains(OAServer.str(row, "moduleId"));
	}

	/** A list row for an inbox row: its fields, the form id under both spellings, attachments and opinions. */
	private JsonObject inboxRow(JsonObject inbox) {
		JsonObject row = inbox.deepCopy();
		JsonObject file = row("files", "info_id", OAServer.str(inbox, "info_id"));
		row.addProperty("formid", OAServer.str(inbox, "formId"));
		row.addProperty("ginfos_status", file != null && "draft".equals(OAServer.str(file, "status")) ? "0" : "1");
		return withDocuments(row);
	}

	/** A list row for a file: its creator, current handlers (actList) and, for drafts, ginfos_status 0. */
	private JsonObject fileRow(JsonObject file) {
		JsonObject creator = server.user(OAServer.str(file, "userId"));
		JsonObject row = OAServer.json("id", OAServer.str(file, "info_id"), "info_id", OAServer.str(file, "info_id"),
				"formId", OAServer.str(file, "formId"), "formid", OAServer.str(file, "formId"), "moduleId", OAServer.str(file, "moduleId"),
				"wfId", OAServer.str(file, "wfId"), "pid", OAServer.str(file, "pid"), "pnid", "", "type", "1",
				"itemsContent", OAServer.str(file, "title"), "name", creator == null ? "" : OAServer.str(creator, "name"),
				"userIcon", "upload/user/" + OAServer.str(file, "userId") + ".jpg", "time", OAServer.str(file, "time"),
				"ginfos_status", "draft".equals(OAServer.str(file, "status")) ? "0" : "1");
		JsonArray acts = new JsonArray();
		for (JsonElement e : server.stored("inbox", "", null, "info_id", OAServer.str(file, "info_id"), "readType", "0")) {
			JsonObject handler = server.user(OAServer.str(e.getAsJsonObject(), "userId"));
			String act = OAServer.str(e.getAsJsonObject(), "actName");
			row.addProperty("actName", act);
			acts.add(OAServer.json("actName", act, "actUser", handler == null ? "" : OAServer.str(handler, "name"),
					"actOrganName", handler == null ? "" : server.deptName(OAServer.str(handler, "deptId")),
					"actUserIcon", "upload/user/" + OAServer.str(e.getAsJsonObject(), "userId") + ".jpg"));
		}
		if ("end".equals(OAServer.str(file, "status"))) {
			row.addProperty("actName", "办结");
		}
		row.add("actList", acts);
		return withDocuments(row);
	}

	private JsonObject withDocuments(JsonObject row) {
		JsonArray docs = new JsonArray();
		for (JsonElement e : server.stored("attachments", "", null, "info_id", OAServer.str(row, "info_id"))) {
			JsonObject a = e.getAsJsonObject();
			if (!"opinion".equals(OAServer.str(a, "type"))) {
				docs.add(OAServer.json("id", OAServer.str(a, "id"), "title", OAServer.str(a, "title"), "canDelete", 0, "canEdit", 0));
			}
		}
		row.add("documents", docs);
		row.addProperty("countCommnet", server.stored("opinions", "", null, "info_id", OAServer.str(row, "info_id")).size());
		return row;
	}

	/** 退回待办: a delayed file goes back to the user's to-do list. */
	private JsonObject back(JsonObject body) {
		JsonObject row = row("inbox", "id", str(body, "id"));
		if (row == null || !OAServer.str(row, "userId").equals(str(body, "userId")) || !"1".equals(OAServer.str(row, "delay"))) {
			return fail("文件不在缓办中");
		}
		row.remove("delay");
		return ok("已退回待办");
	}

	// ---- account ----

	/** The stored code of a phone; a phone without one gets a new code, kept (an SMS gateway's log shows it). */
	private JsonArray sms(String phone) {
		JsonArray a = new JsonArray();
		if (phone == null || phone.isEmpty()) {
			return a;
		}
		JsonObject row = row("smsCodes", "phone", phone);
		if (row == null) {
			row = OAServer.json("phone", phone, "code", String.format("%06d", random.nextInt(1000000)));
			server.data.getAsJsonArray("smsCodes").add(row);
			System.out.println("OA server: SMS code for " + phone + ": " + OAServer.str(row, "code"));
		}
		a.add(OAServer.json("sms", OAServer.str(row, "code")));
		return a;
	}

	private JsonObject authenticate(JsonObject body) {
		for (JsonElement e : server.data.getAsJsonArray("users")) {
			JsonObject u = e.getAsJsonObject();
			if (OAServer.str(u, "logname").equals(str(body, "logName"))) {
				if (!OAServer.str(u, "mobile").equals(str(body, "phone"))) {
					break;
				}
				JsonObject reply = ok("验证通过");
				reply.addProperty("userId", OAServer.str(u, "id"));
				return reply;
			}
		}
		return fail("用户名与手机号不匹配");
	}

	/** Sets the password; with an old password given, only when it is the stored one. */
	private JsonObject setPassword(JsonObject user, String oldPassword, String newPassword) {
		if (user == null) {
			return fail("用户不存在");
		}
		if (oldPassword != null && !OAServer.str(user, "password").equals(oldPassword)) {
			return fail("原密码错误");
		}
		if (newPassword.isEmpty()) {
			return fail("新密码不能为空");
		}
		user.addProperty("password", newPassword);
		return ok("密码修改成功");
	}

	private JsonObject changePhone(JsonObject body) {
		JsonObject user = server.user(str(body, "userId"));
		if (user == null || !OAServer.str(user, "password").equals(str(body, "password"))) {
			return fail("密码错误");
		}
		user.addProperty("mobile", str(body, "phone"));
		OAServer.changed(user);
		return ok("手机号修改成功");
	}

	/** Profile fields by the app's key names. */
	private JsonObject setUserData(JsonObject body) {
		JsonObject user = server.user(str(body, "userId"));
		String field = null;
		switch (str(body, "key")) {
		case "shortNumber":
			field = "shortNumber";
			break;
		case "fixed_telephone":
			field = "fixedPhone";
			break;
		case "signature":
			field = "signature";
			break;
		case "mobile":
			field = "mobile";
			break;
		default:
			break;
		}
		if (user == null || field == null) {
			return fail("修改失败");
		}
		user.addProperty(field, str(body, "value"));
		OAServer.changed(user);
		return ok("修改成功");
	}

	private JsonObject uploadPhoto(String userId, Map<String, String> q) {
		JsonObject user = server.user(userId);
		Map<String, byte[]> files = OAServer.multipart(q);
		if (user == null || files.isEmpty()) {
			return fail("上传失败");
		}
		user.addProperty("photo", Base64.getEncoder().encodeToString(files.values().iterator().next()));
		return ok("上传成功");
	}

	// ---- alerts, modules, delegation ----

	private JsonObject setRemind(JsonObject body) {
		JsonObject user = server.user(str(body, "userId"));
		String key = str(body, "key");
		if (user == null || !Arrays.asList("allNewsRemind", "voice", "vibrate", "nightMode").contains(key)) {
			return fail("设置失败");
		}
		user.getAsJsonObject("remind").addProperty(key, Boolean.parseBoolean(str(body, "value")));
		return ok("设置成功");
	}

	/** One row an application, in the applications' order: on unless the user turned it off. */
	private JsonArray appReminds(String userId) {
		JsonArray a = new JsonArray();
		for (JsonElement e : server.data.getAsJsonArray("applications")) {
			String appId = OAServer.str(e.getAsJsonObject(), "id");
			JsonArray set = server.stored("appReminds", "", null, "userId", userId, "appId", appId);
			a.add(OAServer.json("appId", Integer.parseInt(appId), "status", set.size() == 0 || set.get(0).getAsJsonObject().get("status").getAsBoolean()));
		}
		return a;
	}

	private JsonObject setAppRemind(JsonObject body) {
		String userId = str(body, "userId");
		if (server.user(userId) == null || row("applications", "id", str(body, "appId")) == null) {
			return fail("设置失败");
		}
		JsonArray set = server.stored("appReminds", "", null, "userId", userId, "appId", str(body, "appId"));
		JsonObject row = set.size() > 0 ? set.get(0).getAsJsonObject() : OAServer.json("userId", userId, "appId", str(body, "appId"));
		if (set.size() == 0) {
			server.data.getAsJsonArray("appReminds").add(row);
		}
		row.addProperty("status", Boolean.parseBoolean(str(body, "status")));
		return ok("设置成功");
	}

	/** The user's choice and order of an application's modules (tabs). */
	private JsonObject setModule(JsonObject body) {
		String userId = str(body, "userId");
		if (server.user(userId) == null || !body.has("data") || !body.get("data").isJsonArray()) {
			return fail("保存失败");
		}
		for (JsonElement e : body.getAsJsonArray("data")) {
			JsonObject m = e.getAsJsonObject();
			String id = OAServer.str(m, "id");
			JsonArray set = server.stored("moduleSettings", "", null, "userId", userId, "id", id);
			JsonObject row = set.size() > 0 ? set.get(0).getAsJsonObject() : OAServer.json("userId", userId, "id", id);
			if (set.size() == 0) {
				server.data.getAsJsonArray("moduleSettings").add(row);
			}
			row.addProperty("selected", Boolean.parseBoolean(OAServer.str(m, "selected")));
			row.addProperty("itemIndex", m.get("itemIndex").getAsInt());
		}
		return ok("保存成功");
	}

	/** The modules with the user's choice and order applied (getModule). */
	static JsonArray modules(OAServer server, String userId) {
		List<JsonObject> list = new ArrayList<JsonObject>();
		for (JsonElement e : server.data.getAsJsonArray("modules")) {
			JsonObject m = e.getAsJsonObject().deepCopy();
			JsonArray set = server.data.has("moduleSettings") ? server.stored("moduleSettings", "", null, "userId", userId, "id", OAServer.str(m, "id")) : new JsonArray();
			if (set.size() > 0) {
				m.add("selected", set.get(0).getAsJsonObject().get("selected"));
				m.add("itemIndex", set.get(0).getAsJsonObject().get("itemIndex"));
			}
			list.add(m);
		}
		list.sort((a, b) -> a.get("itemIndex").getAsInt() - b.get("itemIndex").getAsInt());
		JsonArray a = new JsonArray();
		list.forEach(a::add);
		return a;
	}

	private JsonArray delegate(String userId) {
		JsonArray a = new JsonArray();
		JsonObject d = row("delegates", "userId", userId);
		if (d != null) {
			JsonObject row = d.deepCopy();
			JsonObject agent = server.user(OAServer.str(d, "muserId"));
			row.addProperty("muserName", agent == null ? "" : OAServer.str(agent, "name"));
			row.addProperty("mdept", server.deptName(OAServer.str(d, "mdeptId")));
			a.add(row);
		}
		return a;
	}

	/** On: an agent other than the user, and start no later than end (yyyy-MM-dd); off keeps the rest. */
	private JsonObject setDelegate(JsonObject body) {
		String userId = str(body, "userId");
		boolean on = Boolean.parseBoolean(str(body, "status"));
		if (server.user(userId) == null) {
			return fail("用户不存在");
		}
		if (on && (server.user(str(body, "muserId")) == null || str(body, "muserId").equals(userId))) {
			return fail("代办人不正确");
		}
		if (on && str(body, "start").compareTo(str(body, "end")) > 0) {
			return fail("结束时间早于开始时间");
		}
		JsonObject row = row("delegates", "userId", userId);
		if (row == null) {
			row = OAServer.json("userId", userId);
			server.data.getAsJsonArray("delegates").add(row);
		}
		row.addProperty("status", on);
		if (on) {
			for (String k : new String[] { "muserId", "mdeptId", "start", "end" }) {
				row.addProperty(k, str(body, k));
			}
			row.addProperty("isreview", Boolean.parseBoolean(str(body, "isreview")));
		}
		return ok("代办信息已保存");
	}

	// ---- helpers ----

	private JsonObject row(String table, String field, String value) {
		JsonArray a = server.stored(table, "", null, field, value == null ? "" : value);
		return a.size() == 0 ? null : a.get(0).getAsJsonObject();
	}
}
