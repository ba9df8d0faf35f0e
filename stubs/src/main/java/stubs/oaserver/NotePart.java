/*
 * Stand-in OA server, internal notes (便笺): the "getNote=1&action=..." calls of EzwebClient and the
 * note attachment download "downloadFile=0&type=oa_note". Notes, the recipients' receipts (one a
 * recipient: status, reply id "rid"), the replies and the attachments are stored in the seed's
 * tables notes, noteReceipts, noteReplies and noteFiles; every reply is worked out from them.
 */
package stubs.oaserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Date;
import java.util.List;
import java.util.Map;

class NotePart implements OAServer.Part {

	static final String UNREAD = "未读";
	static final String READ = "已读";
	static final String REPLIED = "已回复";
	static final String FINISHED = "已办结";
	/** statusValue of a finished note (the app's NoteBaseAdapter.NOTE_STAUS_FINISH). */
	static final String FINISHED_VALUE = "3";

	private final OAServer server;
	private long lastId;

	NotePart(OAServer server) {
		this.server = server;
		for (String table : new String[] { "notes", "noteReceipts", "noteReplies", "noteFiles" }) {
			if (!server.data.has(table)) {
				server.data.add(table, new JsonArray());
			}
			for (JsonElement e : server.data.getAsJsonArray(table)) {
				JsonObject row = e.getAsJsonObject();
				lastId = Math.max(lastId, Math.max(OAServer.parseLong(OAServer.str(row, "id")), OAServer.parseLong(OAServer.str(row, "rid"))));
			}
		}
	}

	@Override
	public JsonObject action(String action, Map<String, String> q) {
		if (!action.equals("getNote")) {
			return null;
		}
		String userId = q.get("userId");
		String noteId = q.get("noteId");
		String sub = q.get("action");
		if (sub == null) {
			// the plain note list (oa/fragment/NoticeFragment): the notes received
			return OAServer.rows(box("recevieListView", userId, q.get("key")), q);
		}
		switch (sub) {
		case "getNewId":
			return OAServer.json("rows", array(OAServer.json("newId", nextId())));
		case "noteSave":
			return save(JsonParser.parseString(q.get("__DATA")).getAsJsonObject());
		case "forward":
			return forward(JsonParser.parseString(q.get("__DATA")).getAsJsonObject());
		case "replyNote":
			return reply(JsonParser.parseString(q.get("__DATA")).getAsJsonObject());
		case "uploadFile":
			return upload(noteId, userId, q.get("rid"), q);
		case "getNoteInfoById":
			JsonObject note = note(noteId);
			return OAServer.rows(note == null ? new JsonArray() : array(info(note, userId)), q);
		case "getNoteReplyInfoById":
			return OAServer.rows(replies(noteId), q);
		case "read":
			return setRead(receipt(noteId, userId));
		case "noteSetRead":
			return setRead(receiptByRid(q.get("replyId")));
		case "nodeEnd":
			return finish(receiptByRid(q.get("replyId")), noteId);
		default:
			// the boxes: inboxListView, recevieListView, toBoxListView, draft, spam, 1 (focus)
			return OAServer.rows(box(sub, userId, q.get("key")), q);
		}
	}

	/** The note attachment download; false for every other request. */
	@Override
	public boolean serve(HttpExchange ex, String path, Map<String, String> q) throws IOException {
		if (!q.containsKey("downloadFile") || !"oa_note".equals(q.get("type"))) {
			return false;
		}
		for (JsonElement e : table("noteFiles")) {
			JsonObject file = e.getAsJsonObject();
			if (OAServer.str(file, "id").equals(q.get("fileId"))) {
				OAServer.send(ex, 200, "application/octet-stream", Base64.getDecoder().decode(OAServer.str(file, "data")));
				return true;
			}
		}
		OAServer.send(ex, 404, "text/plain", "no such file".getBytes("UTF-8"));
		return true;
	}

	// ---- boxes ----

	/** The rows of one box of the user, newest first, whose text holds the search key. */
	private JsonArray box(String box, String userId, String key) {
		JsonArray rows = new JsonArray();
		boolean received = box.equals("recevieListView") || box.equals("inboxListView") || box.equals("spam") || box.equals("1");
		for (JsonElement e : table(received ? "noteReceipts" : "notes")) {
			JsonObject r = e.getAsJsonObject();
			boolean mine = OAServer.str(r, "userId").equals(userId);
			boolean in;
			switch (box) {
			case "recevieListView":
				in = mine && !flag(r, "spam");
				break;
			case "inboxListView":
				in = mine && !flag(r, "spam") && !FINISHED_VALUE.equals(OAServer.str(r, "statusValue"));
				break;
			case "spam":
				in = mine && flag(r, "spam");
				break;
			case "1":
				in = mine && flag(r, "focus");
				break;
			case "toBoxListView":
				in = mine && OAServer.str(r, "state").equals("1");
				break;
			case "draft":
				in = mine && !OAServer.str(r, "state").equals("1");
				break;
			default:
				in = false;
			}
			String text = OAServer.str(r, received ? "itemsContent" : "content");
			if (in && (key == null || key.isEmpty() || key.equals("null") || text.contains(key))) {
				rows.add(received ? receivedRow(r) : sentRow(r));
			}
		}
		return rows;
	}

	private JsonObject receivedRow(JsonObject r) {
		JsonObject note = note(OAServer.str(r, "noteId"));
		JsonObject row = OAServer.json("id", OAServer.str(r, "noteId"), "rid", OAServer.str(r, "rid"), "type", "oa_note",
				"name", OAServer.str(r, "fromName"), "time", OAServer.str(r, "time"), "itemsContent", OAServer.str(r, "itemsContent"),
				"status", OAServer.str(r, "status"), "statusValue", OAServer.str(r, "statusValue"),
				"userIcon", icon(OAServer.str(r, "fromUserId")));
		row.add("documents", note == null ? new JsonArray() : note.getAsJsonArray("documents"));
		return row;
	}

	private JsonObject sentRow(JsonObject n) {
		JsonObject row = OAServer.json("id", OAServer.str(n, "id"), "rid", "", "type", "oa_note",
				"name", OAServer.str(n, "rangeName"), "time", OAServer.str(n, "sendTime"), "itemsContent", OAServer.str(n, "content"),
				"status", OAServer.str(n, "state").equals("1") ? "已发送" : "草稿", "statusValue", "",
				"userIcon", icon(OAServer.str(n, "userId")));
		row.add("documents", n.getAsJsonArray("documents"));
		return row;
	}

	// ---- one note ----

	/** The note as the reader shows it to this user: with the user's receipt and the newest reply. */
	private JsonObject info(JsonObject note, String userId) {
		String noteId = OAServer.str(note, "id");
		JsonObject receipt = receipt(noteId, userId);
		JsonArray replies = replies(noteId);
		String replyTo = OAServer.str(note, "userName");
		if (OAServer.str(note, "userId").equals(userId)) {
			// the author answers the last one who replied
			replyTo = replies.size() > 0 ? OAServer.str(replies.get(0).getAsJsonObject(), "name") : "";
		}
		JsonObject info = OAServer.json("id", noteId, "rid", receipt == null ? "" : OAServer.str(receipt, "rid"),
				"title", OAServer.str(note, "title"), "content", OAServer.str(note, "content"),
				"createUserName", OAServer.str(note, "userName"), "replyUserName", replyTo,
				"sendTime", OAServer.str(note, "sendTime"), "receivers", OAServer.str(note, "rangeName"),
				"status", receipt == null ? "" : OAServer.str(receipt, "status"), "countCommnet", replies.size());
		info.add("documents", note.getAsJsonArray("documents"));
		info.add("comment", replies.size() > 0 ? replies.get(0) : new JsonObject());
		return info;
	}

	/** The replies to a note, newest first. */
	private JsonArray replies(String noteId) {
		JsonArray rows = new JsonArray();
		for (JsonElement e : table("noteReplies")) {
			JsonObject r = e.getAsJsonObject();
			if (OAServer.str(r, "noteId").equals(noteId)) {
				rows.add(r);
			}
		}
		return rows;
	}

	// ---- changes ----

	/** Sends a note to the users of its range; with nobody in the range it stays a draft. */
	private JsonObject save(JsonObject body) {
		String id = OAServer.str(body, "id");
		if (id.isEmpty()) {
			return OAServer.json("success", false, "msg", "便笺编号为空");
		}
		JsonObject note = note(id);
		if (note == null) {
			note = newNote(id, OAServer.str(body, "userId"));
		}
		JsonObject user = server.user(OAServer.str(body, "userId"));
		note.addProperty("userName", user == null ? OAServer.str(body, "userName") : OAServer.str(user, "name"));
		for (String field : new String[] { "content", "range", "rangeName" }) {
			note.addProperty(field, OAServer.str(body, field));
		}
		if (OAServer.str(body, "title").length() > 0) {
			note.addProperty("title", OAServer.str(body, "title"));
		}
		if (OAServer.str(note, "range").isEmpty()) {
			note.addProperty("state", "0");
			return OAServer.json("success", true, "msg", "没有收件人，已存入草稿箱");
		}
		note.addProperty("state", "1");
		note.addProperty("sendTime", now());
		for (String to : OAServer.str(note, "range").split(",")) {
			deliver(note, to, OAServer.str(note, "userId"), OAServer.str(note, "content"));
		}
		return OAServer.json("success", true, "msg", "发送成功");
	}

	/** A new note with the forwarded text, the original's attachments and the given range. */
	private JsonObject forward(JsonObject body) {
		JsonObject original = note(OAServer.str(body, "id"));
		if (original == null) {
			return OAServer.json("success", false, "msg", "原便笺不存在");
		}
		if (OAServer.str(body, "range").isEmpty()) {
			return OAServer.json("success", false, "msg", "收件人为空");
		}
		JsonObject copy = body.deepCopy();
		copy.addProperty("id", nextId());
		newNote(OAServer.str(copy, "id"), OAServer.str(body, "userId")).add("documents", original.getAsJsonArray("documents").deepCopy());
		JsonObject reply = save(copy);
		reply.addProperty("msg", "转发成功");
		return reply;
	}

	/**
	 * A reply: stored with the files uploaded for it, the replier's receipt marked replied, and
	 * delivered to the author (or, from the author, to every recipient).
	 */
	private JsonObject reply(JsonObject body) {
		JsonObject note = note(OAServer.str(body, "noteId"));
		JsonObject user = server.user(OAServer.str(body, "userId"));
		if (note == null || user == null) {
			return OAServer.json("success", false, "msg", "便笺不存在");
		}
		String userId = OAServer.str(user, "id");
		String rid = OAServer.str(body, "rid");
		JsonArray documents = new JsonArray();
		for (JsonElement e : table("noteFiles")) {
			JsonObject f = e.getAsJsonObject();
			if (OAServer.str(f, "noteId").equals(OAServer.str(note, "id")) && !rid.isEmpty() && OAServer.str(f, "rid").equals(rid)
					&& !flag(f, "attached")) {
				f.addProperty("attached", true);
				documents.add(OAServer.json("id", OAServer.str(f, "id"), "title", OAServer.str(f, "title")));
			}
		}
		JsonObject r = OAServer.json("id", nextId(), "noteId", OAServer.str(note, "id"), "rid", rid, "userId", userId,
				"name", OAServer.str(user, "name"), "userIcon", icon(userId), "time", now(), "itemsContent", OAServer.str(body, "content"));
		r.add("documents", documents);
		table("noteReplies").add(r);
		moveToTop(table("noteReplies"), r);
		JsonObject own = receiptByRid(rid);
		if (own != null) {
			own.addProperty("status", REPLIED);
			own.addProperty("statusValue", "2");
		}
		if (OAServer.str(note, "userId").equals(userId)) {
			for (String to : OAServer.str(note, "range").split(",")) {
				deliver(note, to, userId, OAServer.str(body, "content"));
			}
		} else {
			deliver(note, OAServer.str(note, "userId"), userId, OAServer.str(body, "content"));
		}
		return OAServer.json("success", true, "msg", "回复成功");
	}

	/** Stores the uploaded files: a new note's id gets a draft note holding them. */
	private JsonObject upload(String noteId, String userId, String rid, Map<String, String> q) {
		Map<String, byte[]> files = OAServer.multipart(q);
		if (noteId == null || noteId.isEmpty() || files.isEmpty()) {
			return OAServer.json("success", false, "msg", "上传失败");
		}
		JsonObject note = note(noteId);
		if (note == null) {
			note = newNote(noteId, userId);
		}
		for (Map.Entry<String, byte[]> file : files.entrySet()) {
			String name = file.getKey().substring(file.getKey().lastIndexOf('/') + 1);
			JsonObject f = OAServer.json("id", nextId(), "noteId", noteId, "rid", rid == null ? "" : rid, "userId", userId,
					"title", name, "data", Base64.getEncoder().encodeToString(file.getValue()));
			table("noteFiles").add(f);
			if (OAServer.str(f, "rid").isEmpty()) {
				note.getAsJsonArray("documents").add(OAServer.json("id", OAServer.str(f, "id"), "title", name));
			}
		}
		return OAServer.json("success", true, "msg", "上传成功");
	}

	private JsonObject setRead(JsonObject receipt) {
		if (receipt == null) {
			return OAServer.json("success", false, "msg", "不是收件人");
		}
		if (UNREAD.equals(OAServer.str(receipt, "status"))) {
			receipt.addProperty("status", READ);
			receipt.addProperty("statusValue", "2");
		}
		return OAServer.json("success", true, "msg", "已阅");
	}

	private JsonObject finish(JsonObject receipt, String noteId) {
		if (receipt == null || !OAServer.str(receipt, "noteId").equals(noteId)) {
			return OAServer.json("success", false, "msg", "不是收件人");
		}
		receipt.addProperty("status", FINISHED);
		receipt.addProperty("statusValue", FINISHED_VALUE);
		return OAServer.json("success", true, "msg", "办结成功");
	}

	/** Puts the note (again) at the top of the user's inbox, unread, showing the given text. */
	private void deliver(JsonObject note, String toUserId, String fromUserId, String text) {
		JsonObject to = server.user(toUserId.trim());
		if (to == null) {
			return;
		}
		JsonObject receipt = receipt(OAServer.str(note, "id"), OAServer.str(to, "id"));
		if (receipt == null) {
			receipt = OAServer.json("rid", nextId(), "noteId", OAServer.str(note, "id"), "userId", OAServer.str(to, "id"));
			table("noteReceipts").add(receipt);
		}
		JsonObject from = server.user(fromUserId);
		receipt.addProperty("fromUserId", fromUserId);
		receipt.addProperty("fromName", from == null ? "" : OAServer.str(from, "name"));
		receipt.addProperty("itemsContent", text);
		receipt.addProperty("time", now());
		receipt.addProperty("status", UNREAD);
		receipt.addProperty("statusValue", "1");
		moveToTop(table("noteReceipts"), receipt);
	}

	// ---- stored data ----

	private JsonObject newNote(String id, String userId) {
		JsonObject user = server.user(userId);
		JsonObject note = OAServer.json("id", id, "userId", userId, "userName", user == null ? "" : OAServer.str(user, "name"),
				"title", "", "content", "", "range", "", "rangeName", "", "state", "0", "sendTime", now());
		note.add("documents", new JsonArray());
		table("notes").add(note);
		moveToTop(table("notes"), note);
		return note;
	}

	private JsonObject note(String id) {
		for (JsonElement e : table("notes")) {
			if (OAServer.str(e.getAsJsonObject(), "id").equals(id)) {
				return e.getAsJsonObject();
			}
		}
		return null;
	}

	private JsonObject receipt(String noteId, String userId) {
		for (JsonElement e : table("noteReceipts")) {
			JsonObject r = e.getAsJsonObject();
			if (OAServer.str(r, "noteId").equals(noteId) && OAServer.str(r, "userId").equals(userId)) {
				return r;
			}
		}
		return null;
	}

	private JsonObject receiptByRid(String rid) {
		for (JsonElement e : table("noteReceipts")) {
			if (rid != null && !rid.isEmpty() && OAServer.str(e.getAsJsonObject(), "rid").equals(rid)) {
				return e.getAsJsonObject();
			}
		}
		return null;
	}

	private JsonArray table(String name) {
		return server.data.getAsJsonArray(name);
	}

	private static void moveToTop(JsonArray a, JsonObject row) {
		List<JsonElement> rest = new ArrayList<JsonElement>();
		for (JsonElement e : a) {
			if (e != row) {
				rest.add(e);
			}
		}
		while (a.size() > 0) {
			a.remove(a.size() - 1);
		}
		a.add(row);
		for (JsonElement e : rest) {
			a.add(e);
		}
	}

	private String nextId() {
		return String.valueOf(++lastId);
	}

	private static String icon(String userId) {
		return "upload/mobile/photo/" + userId + ".jpg";
	}

	private static boolean flag(JsonObject o, String key) {
		return o.has(key) && o.get(key).getAsBoolean();
	}

	private static JsonArray array(JsonObject o) {
		JsonArray a = new JsonArray();
		a.add(o);
		return a;
	}

	private static String now() {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date());
	}
}
