/*
 * Stand-in OA server, calendar: "calendarDuty=0&type=add|update|delete|select" (EzwebClient.setCalendar,
 * selectCalendar) on the entries stored in the seed's table calendar (the columns of the phone's
 * C_CALENDAR), and the entries a user's contact sync carries (OAServer's getUsedContact).
 */
package stubs.oaserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.Map;

class CalendarPart implements OAServer.Part {

	private final OAServer server;
	private long lastId;

	CalendarPart(OAServer server) {
		this.server = server;
		if (!server.data.has("calendar")) {
			server.data.add("calendar", new JsonArray());
		}
		for (JsonElement e : table()) {
			lastId = Math.max(lastId, OAServer.parseLong(OAServer.str(e.getAsJsonObject(), "ID")));
		}
	}

	/** The entries a user created, in stored order. */
	static JsonArray entries(OAServer server, String userId) {
		return server.stored("calendar", "CONTENT", null, "CREATEUSER", userId == null ? "" : userId);
	}

	@Override
	public JsonObject action(String action, Map<String, String> q) {
		if (!action.equals("calendarDuty")) {
			return null;
		}
		String type = String.valueOf(q.get("type"));
		if (type.equals("select")) {
			return OAServer.rows(entries(server, q.get("CREATEUSER")), q);
		}
		JsonObject body = JsonParser.parseString(q.get("__DATA")).getAsJsonObject();
		JsonObject stored = entry(OAServer.str(body, "ID"));
		switch (type) {
		case "add":
			if (OAServer.str(body, "CONTENT").isEmpty() || server.user(OAServer.str(body, "CREATEUSER")) == null) {
				return OAServer.json("success", false, "msg", "日程内容或创建人为空");
			}
			if (OAServer.str(body, "ID").isEmpty() || stored != null) {
				// a new id when the phone sends none (or one already taken)
				body.addProperty("ID", String.valueOf(++lastId));
			}
			lastId = Math.max(lastId, OAServer.parseLong(OAServer.str(body, "ID")));
			table().add(body);
			return OAServer.json("success", true, "msg", "日程已保存", "id", OAServer.str(body, "ID"));
		case "update":
			if (stored == null) {
				return OAServer.json("success", false, "msg", "日程不存在");
			}
			if (!OAServer.str(stored, "CREATEUSER").equals(OAServer.str(body, "CREATEUSER"))) {
				return OAServer.json("success", false, "msg", "只有创建人可以修改");
			}
			for (Map.Entry<String, JsonElement> e : body.entrySet()) {
				stored.add(e.getKey(), e.getValue());
			}
			return OAServer.json("success", true, "msg", "日程已修改");
		case "delete":
			if (stored == null) {
				return OAServer.json("success", false, "msg", "日程不存在");
			}
			table().remove(stored);
			return OAServer.json("success", true, "msg", "日程已删除");
		default:
			return null;
		}
	}

	private JsonObject entry(String id) {
		for (JsonElement e : table()) {
			if (!id.isEmpty() && OAServer.str(e.getAsJsonObject(), "ID").equals(id)) {
				return e.getAsJsonObject();
			}
		}
		return null;
	}

	private JsonArray table() {
		return server.data.getAsJsonArray("calendar");
	}
}
