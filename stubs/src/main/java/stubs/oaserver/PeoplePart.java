/*
 * Part of the OA server stand-in (see OAServer): the moments feed (communityAction), its likes and
 * its comments, answered from the stored tables "moments", "momentLikes" and "momentComments".
 */
package stubs.oaserver;

import static stubs.oaserver.OAServer.json;
import static stubs.oaserver.OAServer.str;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

class PeoplePart implements OAServer.Part {

	private final OAServer server;

	PeoplePart(OAServer server) {
		this.server = server;
	}

	@Override
	public JsonObject action(String action, Map<String, String> q) {
		if (!action.equals("communityAction")) {
			return null;
		}
		String what = String.valueOf(q.get("action"));
		if (what.equals("getCommunityList")) {
			return OAServer.rows(moments(q.get("userId")), q);
		}
		JsonObject body = JsonParser.parseString(q.get("__DATA")).getAsJsonObject();
		JsonObject moment = find("moments", "id", str(body, "communityId"));
		if (moment == null) {
			return json("success", false, "msg", "null");
		}
		String momentId = str(moment, "id");
		String userId = str(body, "userId");
		if (what.equals("changeCommunityParise")) {
			// A like toggles: the user's like is taken back when there is one.
			JsonArray likes = server.data.getAsJsonArray("momentLikes");
			JsonObject like = null;
			for (JsonElement e : likes) {
				JsonObject l = e.getAsJsonObject();
				if (str(l, "momentId").equals(momentId) && str(l, "userId").equals(userId)) {
					like = l;
				}
			}
			if (like != null) {
				likes.remove(like);
			} else {
				likes.add(json("momentId", momentId, "userId", userId));
			}
			return json("success", true, "msg", likers(momentId));
		}
		if (what.equals("saveCommuntiyComment")) {
			JsonArray comments = server.data.getAsJsonArray("momentComments");
			comments.add(json("id", String.valueOf(System.nanoTime()), "momentId", momentId, "userId", userId,
					"parentId", str(body, "parentCommentId"), "content", str(body, "content"),
					"time", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date())));
			return json("success", true, "msg", "评论成功", "rows", comments(momentId).toString());
		}
		return null;
	}

	/** The feed, newest first, as the user sees it (isLike: the user likes it). */
	private JsonArray moments(String userId) {
		List<JsonObject> sorted = new ArrayList<JsonObject>();
		for (JsonElement e : server.data.getAsJsonArray("moments")) {
			sorted.add(e.getAsJsonObject());
		}
		sorted.sort((a, b) -> str(b, "time").compareTo(str(a, "time")));
		JsonArray rows = new JsonArray();
		for (JsonObject m : sorted) {
			String id = str(m, "id");
			boolean liked = false;
			for (JsonElement e : server.data.getAsJsonArray("momentLikes")) {
				liked |= str(e.getAsJsonObject(), "momentId").equals(id) && str(e.getAsJsonObject(), "userId").equals(userId);
			}
			JsonArray comments = comments(id);
			JsonObject row = json("id", id, "time", str(m, "time"), "name", name(str(m, "userId")),
					"userIcon", "upload/mobile/photo/" + str(m, "userId") + ".jpg", "itemsTitle", str(m, "title"),
					"itemsContent", str(m, "content"), "praiseNames", likers(id), "isLike", liked, "comment", comments);
			row.add("itemsImg", m.has("images") ? m.get("images") : new JsonArray());
			if (comments.size() > 0) {
				JsonObject first = comments.get(0).getAsJsonObject();
				row.addProperty("commentId", str(first, "commentId"));
				row.addProperty("commentName", str(first, "commentName"));
				row.addProperty("commentTime", str(first, "commentTime"));
			}
			rows.add(row);
		}
		return rows;
	}

	/** A moment's comments, oldest first; a reply names the one it answers. */
	private JsonArray comments(String momentId) {
		JsonArray rows = new JsonArray();
		for (JsonElement e : server.data.getAsJsonArray("momentComments")) {
			JsonObject c = e.getAsJsonObject();
			if (str(c, "momentId").equals(momentId)) {
				String name = name(str(c, "userId"));
				JsonObject parent = find("momentComments", "id", str(c, "parentId"));
				if (parent != null) {
					name += " 回复 " + name(str(parent, "userId"));
				}
				rows.add(json("commentId", str(c, "id"), "commentName", name, "commentTime", str(c, "time"),
						"commentContent", str(c, "content")));
			}
		}
		return rows;
	}

	/** The names of those who like the moment, in the order they did ("" for none). */
	private String likers(String momentId) {
		StringBuilder names = new StringBuilder();
		for (JsonElement e : server.data.getAsJsonArray("momentLikes")) {
			if (str(e.getAsJsonObject(), "momentId").equals(momentId)) {
				names.append(names.length() > 0 ? "," : "").append(name(str(e.getAsJsonObject(), "userId")));
			}
		}
		return names.toString();
	}

	private String name(String userId) {
		JsonObject u = server.user(userId);
		return u == null ? "" : str(u, "name");
	}

	private JsonObject find(String table, String field, String value) {
		for (JsonElement e : server.data.getAsJsonArray(table)) {
			if (str(e.getAsJsonObject(), field).equals(value)) {
				return e.getAsJsonObject();
			}
		}
		return null;
	}
}
