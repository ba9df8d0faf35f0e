/*
 * Stand-in OA server, news and notices: "getMoreNews" (the next pages of the stored news), and the
 * notice lists "getNotice" and "getMeetingNotice" from the seed's tables notices and meetingNotices,
 * whose rows name the stored form file (formId, info_id, pid) that opening a notice shows.
 */
package stubs.oaserver;

import com.google.gson.JsonObject;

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
			return OAServer.rows(server.stored("notices", "itemsContent", q.get("key")), q);
		case "getMeetingNotice":
			return OAServer.rows(server.stored("meetingNotices", "itemsContent", q.get("key")), q);
		default:
			return null;
		}
	}
}
