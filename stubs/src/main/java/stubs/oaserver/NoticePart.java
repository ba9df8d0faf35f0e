/*
 * Stand-in OA server, news and notices: "getMoreNews" (the next pages of the stored news), and the
 * notice lists "getNotice" (newest first, each row's time also as send_time) and "getMeetingNotice"
 * from the seed's tables notices and meetingNotices, whose rows name the stored form file (formId,
 * info_id, pid) that opening a notice shows; and
 * "meetingNoticeOperate", the demo meeting screen's save and read of a meeting notice; and each
 * news item's page.
 */
package stubs.oaserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

class NoticePart implements OAServer.Part {

	private final OAServer server;

	NoticePart(OAServer server) {
		this.server = server;
	}

	@Override
	public JsonObject action(String action, Map<String, String> q) {
		switch (action) {
		case "getMoreNews":
			return OAServer.rows(server.stored("news", "title", q.get("key")), q);
		case "getNotice":
			return OAServer.rows(newestFirst(server.stored("notices", "itemsContent", q.get("key"))), q);
		case "getMeetingNotice":
			return OAServer.rows(server.stored("meetingNotices", "itemsContent", q.get("key")), q);
		case "meetingNoticeOperate":
			return meeting(q);
		default:
			return null;
		}
	}

	/** Copies of the rows, newest first, each with its time also as send_time (the 工作 tab's notice row reads that). */
	private static JsonArray newestFirst(JsonArray rows) {
		List<JsonObject> sorted = new ArrayList<JsonObject>();
		for (JsonElement e : rows) {
			JsonObject row = e.getAsJsonObject().deepCopy();
			row.addProperty("send_time", OAServer.str(row, "time"));
			sorted.add(row);
		}
		sorted.sort((a, b) -> OAServer.str(b, "time").compareTo(OAServer.str(a, "time")));
		JsonArray a = new JsonArray();
		sorted.forEach(a::add);
		return a;
	}

	/** A news item's page, "ezweb/news/&lt;id&gt;.html" (the row's url): its stored title, time and text. */
	@Override
	public boolean serve(HttpExchange ex, String path, Map<String, String> q) throws IOException {
		if (!path.startsWith("/ezweb/news/") || !path.endsWith(".html")) {
			return false;
		}
		String id = path.substring("/ezweb/news/".length(), path.length() - ".html".length());
		JsonArray rows = server.stored("news", "", null, "id", id);
		if (rows.size() == 0) {
			return false;
		}
		JsonObject news = rows.get(0).getAsJsonObject();
		String page = "<html><head><meta charset=\"UTF-8\"><title>" + OAServer.str(news, "title") + "</title></head><body><h3>"
				+ OAServer.str(news, "title") + "</h3><p>" + OAServer.str(news, "time") + "</p><p>" + OAServer.str(news, "summary") + "</p></body></html>";
		OAServer.send(ex, 200, "text/html", page.getBytes(StandardCharsets.UTF_8));
		return true;
	}

	/**
	 * "saveMeetingNotice" stores a new meeting (the demo meeting screen's form, __DATA) as a meeting
	 * notice; "getMeetingNotice" answers the stored meeting of noticeId with its form's fields.
	 */
	private JsonObject meeting(Map<String, String> q) {
		JsonArray notices = server.data.getAsJsonArray("meetingNotices");
		if ("saveMeetingNotice".equals(q.get("action"))) {
			JsonObject form = JsonParser.parseString(q.get("__DATA")).getAsJsonObject();
			long id = 0;
			for (JsonElement e : notices) {
				id = Math.max(id, OAServer.parseLong(OAServer.str(e.getAsJsonObject(), "id")));
			}
			JsonObject row = OAServer.json("id", String.valueOf(id + 1), "type", "oa_meetnotice",
					"itemsContent", OAServer.str(form, "MEETINGNAME"), "userId", OAServer.str(form, "USER_ID"),
					"name", OAServer.str(form, "USER_NAME"), "time", OAServer.str(form, "BEGINTIME"), "status", "0",
					"meetingName", OAServer.str(form, "MEETINGNAME"), "beginTime", OAServer.str(form, "BEGINTIME"),
					"endTime", OAServer.str(form, "ENDTIME"), "roomName", OAServer.str(form, "ROOM_NAME"),
					"attendeeids", OAServer.str(form, "ATTENDEEIDS"), "attendeenames", OAServer.str(form, "ATTENDEENAMES"),
					"meetingtopics", OAServer.str(form, "MEETINGTOPICS"));
			notices.add(row);
			return OAServer.json("success", true, "id", String.valueOf(id + 1));
		}
		if ("getMeetingNotice".equals(q.get("action"))) {
			return OAServer.rows(server.stored("meetingNotices", "", null, "id", q.get("noticeId")), q);
		}
		return null;
	}
}
