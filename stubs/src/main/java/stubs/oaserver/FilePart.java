/*
 * Stand-in OA server, files (公文): the to-read list and its marks, the message tab, the file form
 * (XForm query and save, also at the .NET form server's GLG/filequery.aspx and GLG/FlowSave.aspx),
 * opinions, used opinions, attachments (upload, list, download, delete), the file's own actions
 * (delete, delay, receive, focus, history) and the flow server under "DsoaMobile/ds_Flow/" (next
 * nodes and their users, send on, send to the end, take back, fall back).
 * Stored in the seed's tables: inbox (one row a handler and file; readType 0 to do, 1 to read,
 * 2 read, 3 handled), files (one row a file: its form, flow and field values), forms (template and
 * actions of each form), flows (the nodes of each flow, each with its users), opinions,
 * attachments (content in base64) and messages (the message tab's rows, each counting a list).
 */
package stubs.oaserver;

import static stubs.oaserver.OAServer.body;
import static stubs.oaserver.OAServer.fail;
import static stubs.oaserver.OAServer.ok;
import static stubs.oaserver.OAServer.str;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Base64;
import java.util.Date;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

class FilePart implements OAServer.Part {

	static final String TO_DO = "0";
	static final String TO_READ = "1";
	static final String READ = "2";
	static final String HANDLED = "3";

	private final OAServer server;
	private long lastId;

	FilePart(OAServer server) {
		this.server = server;
		for (String table : new String[] { "inbox", "files", "opinions", "attachments", "usedOpinions", "messages", "handWritings", "voices", "meetingAgents" }) {
			if (!server.data.has(table)) {
				server.data.add(table, new JsonArray());
			}
			for (JsonElement e : server.data.getAsJsonArray(table)) {
				for (String key : new String[] { "id", "info_id", "pnid" }) {
					lastId = Math.max(lastId, OAServer.parseLong(OAServer.str(e.getAsJsonObject(), key)));
				}
			}
		}
	}

	@Override
	public JsonObject action(String action, Map<String, String> q) {
		String userId = q.get("userId");
		switch (action) {
		case "getMessage":
			return OAServer.rows(messages(userId), q);
		case "getReview":
			return OAServer.rows(server.stored("inbox", "itemsContent", q.get("key"), "userId", userId, "readType", TO_READ), q);
		case "reviewedFiles":
			for (String id : q.get("ids").split(",")) {
				setReadType(row("inbox", "id", id), READ);
			}
			return ok("已阅");
		case "setReviewed":
			return setReadType(row("inbox", "id", str(body(q), "id")), READ);
		case "setReviewedNew":
			return setReadType(inboxRow(str(body(q), "userId"), str(body(q), "infoId"), TO_READ), READ);
		case "setFileRead":
			return set(row("inbox", "id", q.get("id")), "status", "1", "已读");
		case "receiveFile":
			return set(row("inbox", "id", str(body(q), "id")), "status", "1", "已签收");
		case "transferDelayFile":
			return set(row("inbox", "id", str(body(q), "id")), "delay", "1", "已缓办");
		case "setFocus":
			return focus(body(q));
		case "openSaveGufiles":
			return set(row("inbox", "id", str(body(q), "id")), "opened", "1", "");
		case "dividedReview":
			return partReview(body(q));
		case "getInboxComment":
		case "getXFormComments":
			return OAServer.rows(server.stored("opinions", "itemsContent", null, "info_id", q.containsKey("infoId") ? q.get("infoId") : q.get("info_id")), q);
		case "saveOpinion":
			return saveOpinion(body(q));
		case "saveUsedOpinion":
			return saveUsedOpinion(body(q));
		case "deleteUsedOpinion":
			return remove("usedOpinions", "id", q.get("id")) ? ok("删除成功") : fail("常用意见不存在");
		case "xformAction":
			return form(q.get("formNo"), q.get("info_id"), q.get("user_id"));
		case "XForm":
			return saveForm(q.get("XNO"), JsonParser.parseString(q.get("__DATA")).getAsJsonObject(), q.get("userId"));
		case "deleteXFormFile":
			String infoId = str(body(q), "info_id");
			boolean deleted = remove("files", "info_id", infoId);
			while (remove("inbox", "info_id", infoId)) {
			}
			return deleted ? ok("删除成功") : fail("文件不存在");
		case "getInfo":
			JsonObject file = row("files", "info_id", q.get("infoId"));
			JsonArray info = new JsonArray();
			if (file != null) {
				info.add(OAServer.json("title", OAServer.str(file, "title"), "status", OAServer.str(file, "status"), "userId", OAServer.str(file, "userId")));
			}
			return OAServer.rows(info, q);
		case "getXFormAttachment":
			return OAServer.rows(attachmentGroups(q.get("info_id")), q);
		case "getAttachType":
			return OAServer.rows(attachTypes(q.get("info_id")), q);
		case "attachUploadAction":
			return upload(q, q.get("info_id"), q.get("type"), q.get("user_id"), "", "");
		case "comAttachUploadAction":
			return upload(q, q.get("info_id"), "opinion", q.get("userId"), q.get("pid"), q.get("pnid"));
		case "uploadSavedFileAction":
			return replaceFile(q);
		case "handWriteOpinionAction":
			return handWriting(q);
		case "voiceOpinionAction":
			return voice(q);
		case "signMeeting":
			return agent(q);
		case "deleteUploadFile":
			return remove("attachments", "id", str(body(q), "attachFileId")) ? ok("删除成功") : fail("附件不存在");
		default:
			return null;
		}
	}

	/** Attachment, handwriting and voice downloads, and the flow server. */
	@Override
	public boolean serve(HttpExchange ex, String path, Map<String, String> q) throws IOException {
		if ("download".equals(q.get("handWriteOpinionAction")) || "download".equals(q.get("voiceOpinionAction"))) {
			JsonObject row = q.containsKey("voice_id") ? row("voices", "voiceId", q.get("voice_id"))
					: row("handWritings", "pid", q.get("pid"), "pnid", q.get("pnid"));
			String data = row == null ? "" : OAServer.str(row, q.containsKey("voice_id") ? "data" : "PIC".equals(q.get("type")) ? "PIC" : "DATA");
			if (data.isEmpty()) {
				OAServer.send(ex, 404, "text/plain", "no file".getBytes(StandardCharsets.UTF_8));
			} else {
				OAServer.send(ex, 200, "application/octet-stream", Base64.getDecoder().decode(data));
			}
			return true;
		}
		String id = q.containsKey("downloadFile") && !"oa_note".equals(q.get("type")) ? q.get("fileId") : q.get("optionId");
		if (path.equals("/ezweb/action") && (q.containsKey("downloadFile") && !"oa_note".equals(q.get("type")) || q.containsKey("opintionDownloadFile"))) {
			JsonObject file = row("attachments", "id", id);
			if (file == null) {
				OAServer.send(ex, 404, "text/plain", ("no file " + id).getBytes(StandardCharsets.UTF_8));
			} else {
				ex.getResponseHeaders().set("Content-Disposition", "attachment; filename=\"" + OAServer.str(file, "title") + "\"");
				OAServer.send(ex, 200, "application/octet-stream", Base64.getDecoder().decode(OAServer.str(file, "data")));
			}
			return true;
		}
		boolean dotNet = path.endsWith("/GLG/filequery.aspx") || path.endsWith("/GLG/FlowSave.aspx");
		if (!path.startsWith("/DsoaMobile/ds_Flow/") && !dotNet) {
			return false;
		}
		if ("POST".equals(ex.getRequestMethod())) {
			q.putAll(OAServer.parseParams(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)));
		}
		if (dotNet) {
			// the .NET form server (Feature.DOT_NET): the same form query and save
			JsonObject reply = path.endsWith("/GLG/filequery.aspx") ? form(q.get("formNo"), q.get("info_id"), q.get("user_id"))
					: saveForm(q.get("XNO"), JsonParser.parseString(q.get("__DATA")).getAsJsonObject(), null);
			OAServer.send(ex, 200, "application/json", reply.toString().getBytes(StandardCharsets.UTF_8));
			return true;
		}
		String name = path.substring("/DsoaMobile/ds_Flow/".length());
		JsonObject flow = flowParams(q.get("flowParms"));
		if (name.equals("moblieGetNodeUsers.action")) {
			OAServer.send(ex, 200, "text/xml", nextNodes(flow).getBytes(StandardCharsets.UTF_8));
			return true;
		}
		JsonObject reply;
		if (name.equals("moblieSending.action")) {
			reply = send(flow, q.get("UList"));
		} else if (name.equals("MobileSendToEnd.jsp")) {
			reply = send(flow, "");
		} else if (name.equals("mobileReturnInBox.action")) {
			reply = "1".equals(q.get("isth")) ? fallBack(q) : takeBack(q);
		} else {
			return false;
		}
		OAServer.send(ex, 200, "application/json", reply.toString().getBytes(StandardCharsets.UTF_8));
		return true;
	}

	// ---- lists ----

	/** The message tab: each stored row with the newest entry and unread count of the list it names. */
	private JsonArray messages(String userId) {
		JsonArray rows = new JsonArray();
		for (JsonElement e : server.data.getAsJsonArray("messages")) {
			JsonObject row = e.getAsJsonObject().deepCopy();
			String readType = OAServer.str(row, "readType");
			if (!readType.isEmpty()) {
				int unread = 0;
				JsonObject newest = null;
				for (JsonElement f : server.stored("inbox", "", null, "userId", userId, "readType", readType)) {
					JsonObject file = f.getAsJsonObject();
					unread += "0".equals(OAServer.str(file, "status")) ? 1 : 0;
					if (newest == null || OAServer.str(file, "time").compareTo(OAServer.str(newest, "time")) > 0) {
						newest = file;
					}
				}
				row.addProperty("new_msg_count", unread);
				row.addProperty("msg_title", newest == null ? "" : OAServer.str(newest, "itemsContent"));
				row.addProperty("send_time", newest == null ? "" : OAServer.str(newest, "time"));
			}
			rows.add(row);
		}
		return rows;
	}

	// ---- marks on a file ----

	private JsonObject setReadType(JsonObject row, String readType) {
		return set(row, "readType", readType, "已阅");
	}

	private JsonObject set(JsonObject row, String field, String value, String msg) {
		if (row == null) {
			return fail("文件不存在");
		}
		row.addProperty(field, value);
		return ok(msg);
	}

	/** isAttention "true" follows the file, anything else stops following it. */
	private JsonObject focus(JsonObject body) {
		JsonObject row = row("inbox", "id", str(body, "id"));
		if (row == null) {
			row = inboxRow(str(body, "userId"), str(body, "info_id"), null);
		}
		if (row == null) {
			return fail("文件不存在");
		}
		boolean focus = "true".equals(str(body, "isAttention"));
		row.addProperty("isAttention", focus);
		return ok(focus ? "关注成功" : "已取消关注");
	}

	/** 分阅: the file goes to each picked user's to-read list. */
	private JsonObject partReview(JsonObject body) {
		JsonObject file = row("files", "info_id", str(body, "infoId"));
		if (file == null) {
			return fail("文件不存在");
		}
		JsonObject from = server.user(str(body, "userId"));
		for (String id : str(body, "userIds").split(",")) {
			if (server.user(id.trim()) != null && inboxRow(id.trim(), str(file, "info_id"), TO_READ) == null) {
				handOn(file, id.trim(), TO_READ, from, "分阅", str(file, "pid"), "");
			}
		}
		return ok("分阅成功");
	}

	// ---- opinions ----

	private JsonObject saveOpinion(JsonObject body) {
		String text = str(body, "opinion");
		JsonObject user = server.user(str(body, "userId"));
		if (text.trim().isEmpty() || user == null) {
			return fail("意见不能为空");
		}
		JsonObject row = OAServer.json("id", nextId(), "info_id", str(body, "info_id"), "pid", str(body, "pid"), "pnid", str(body, "pnid"),
				"userId", OAServer.str(user, "id"), "name", OAServer.str(user, "name"), "userIcon", "upload/user/" + OAServer.str(user, "id") + ".jpg",
				"itemsContent", text, "time", now(), "documents", new JsonArray());
		server.data.getAsJsonArray("opinions").add(row);
		JsonObject inbox = inboxRow(OAServer.str(user, "id"), str(body, "info_id"), null);
		if (inbox != null) {
			inbox.addProperty("textOpinion", text);
		}
		return ok("意见保存成功");
	}

	/** A used opinion is kept once a user: saving one already stored changes nothing. */
	private JsonObject saveUsedOpinion(JsonObject body) {
		String text = str(body, "opinion").trim();
		String userId = str(body, "userId");
		if (text.isEmpty()) {
			return fail("意见不能为空");
		}
		if (server.stored("usedOpinions", "", null, "userId", userId, "context", text).size() == 0) {
			server.data.getAsJsonArray("usedOpinions").add(OAServer.json("id", nextId(), "userId", userId, "context", text, "moduleId", str(body, "moduleId")));
		}
		return ok("保存成功");
	}

	/** A handwritten opinion a node (pid, pnid): its strokes (DATA) and its picture (PIC, the .png sent). */
	private JsonObject handWriting(Map<String, String> q) {
		String sub = q.get("handWriteOpinionAction");
		JsonObject row = row("handWritings", "pid", q.get("pid"), "pnid", q.get("pnid"));
		if ("save".equals(sub)) {
			Map<String, byte[]> files = OAServer.multipart(q);
			if (files.isEmpty()) {
				return fail("上传失败");
			}
			if (row == null) {
				row = OAServer.json("pid", q.get("pid"), "pnid", q.get("pnid"), "info_id", q.get("info_id"), "userId", q.get("userId"));
				server.data.getAsJsonArray("handWritings").add(row);
			}
			for (Map.Entry<String, byte[]> f : files.entrySet()) {
				row.addProperty(f.getKey().endsWith(".png") ? "PIC" : "DATA", Base64.getEncoder().encodeToString(f.getValue()));
			}
			JsonObject inbox = row("inbox", "pid", q.get("pid"), "pnid", q.get("pnid"), "userId", q.get("userId"));
			if (inbox != null) {
				inbox.addProperty("hasHandWrite", true);
			}
			return ok("手写意见保存成功");
		}
		if ("delete".equals(sub)) {
			return remove("handWritings", "pnid", q.get("pnid")) ? ok("删除成功") : fail("没有手写意见");
		}
		return row == null ? fail("没有手写意见") : ok("有手写意见");
	}

	/** Voice opinions: saved (the .amr sent, its length "time") into the user's opinion of the node, deleted by id. */
	private JsonObject voice(Map<String, String> q) {
		if ("delete".equals(q.get("voiceOpinionAction"))) {
			JsonObject voice = row("voices", "voiceId", q.get("voice_id"));
			for (JsonElement e : voice == null ? new JsonArray() : server.data.getAsJsonArray("opinions")) {
				JsonArray list = e.getAsJsonObject().getAsJsonArray("commentVoice");
				for (int i = 0; list != null && i < list.size(); i++) {
					if (OAServer.str(list.get(i).getAsJsonObject(), "voiceId").equals(q.get("voice_id"))) {
						list.remove(i);
					}
				}
			}
			return remove("voices", "voiceId", q.get("voice_id")) ? ok("删除成功") : fail("语音不存在");
		}
		Map<String, byte[]> files = OAServer.multipart(q);
		JsonObject user = server.user(q.get("userId"));
		if (files.isEmpty() || user == null) {
			return fail("上传失败");
		}
		JsonObject opinion = row("opinions", "info_id", q.get("info_id"), "pnid", q.get("pnid"), "userId", q.get("userId"));
		if (opinion == null) {
			opinion = OAServer.json("id", nextId(), "info_id", q.get("info_id"), "pid", q.get("pid"), "pnid", q.get("pnid"), "userId", q.get("userId"),
					"name", OAServer.str(user, "name"), "userIcon", "upload/user/" + q.get("userId") + ".jpg", "itemsContent", "", "time", now(), "documents", new JsonArray());
			server.data.getAsJsonArray("opinions").add(opinion);
		}
		if (!opinion.has("commentVoice")) {
			opinion.add("commentVoice", new JsonArray());
		}
		String id = nextId();
		server.data.getAsJsonArray("voices").add(OAServer.json("voiceId", id, "data", Base64.getEncoder().encodeToString(files.values().iterator().next())));
		opinion.getAsJsonArray("commentVoice").add(OAServer.json("voiceId", id, "voiceTime", q.get("time"), "pid", q.get("pid"), "pnid", q.get("pnid")));
		return ok("语音意见保存成功");
	}

	/**
	 * 代会: a meeting notice's (tzId) invitee (wtrId) sets or cancels a stand-in (dhId, dhName); getAgent
	 * tells whether one is set, and the invitee may sign in himself only while none is.
	 */
	private JsonObject agent(Map<String, String> q) {
		JsonObject row = row("meetingAgents", "tzId", q.get("tzId"), "wtrId", q.get("wtrId"));
		switch (q.get("signMeeting")) {
		case "getAgent":
			return OAServer.json("success", true, "canSign", String.valueOf(row == null), "isAgentMeeting", String.valueOf(row != null),
					"dhName", row == null ? "" : OAServer.str(row, "dhName"));
		case "setAgent":
			remove("meetingAgents", "key", "tzId" + q.get("tzId") + "/" + q.get("wtrId"));
			if ("ok".equals(q.get("setStatus"))) {
				server.data.getAsJsonArray("meetingAgents").add(OAServer.json("key", "tzId" + q.get("tzId") + "/" + q.get("wtrId"), "tzId", q.get("tzId"),
						"wtrId", q.get("wtrId"), "wtrName", q.get("wtrName"), "dhId", q.get("dhId"), "dhName", q.get("dhName")));
				return ok("代会人已设置");
			}
			return ok("已取消代会");
		default:
			return null;
		}
	}

	// ---- the form ----

	/**
	 * The form of a file (or an empty one of the form formNo, with a new info_id: its first save
	 * makes the draft of that id, later saves update it): template, actions and field values.
	 */
	private JsonObject form(String formNo, String infoId, String userId) {
		JsonObject form = server.data.getAsJsonObject("forms").getAsJsonObject(formNo);
		if (form == null) {
			return fail("表单不存在");
		}
		JsonObject file = infoId == null || infoId.isEmpty() ? null : row("files", "info_id", infoId);
		JsonObject values = file == null ? new JsonObject() : file.getAsJsonObject("fields").deepCopy();
		values.addProperty("info_id", file == null ? nextId() : OAServer.str(file, "info_id"));
		values.addProperty("wfId", file == null ? OAServer.str(form, "wfId") : OAServer.str(file, "wfId"));
		values.addProperty("userId", userId);
		String template = OAServer.str(form, "template");
		JsonObject reply = OAServer.json("description", OAServer.str(form, "name"), "hash", Integer.toHexString(template.hashCode()),
				"template", template, "data", values);
		reply.add("actions", form.get("actions") == null ? new JsonArray() : form.get("actions"));
		return reply;
	}

	/**
	 * Saves the fields the page sends: into the file named by their info_id, or, without a stored
	 * one, into a new file of that id or a new id (a draft of the saving user, of the form XNO).
	 */
	private JsonObject saveForm(String formNo, JsonObject fields, String userId) {
		JsonObject form = server.data.getAsJsonObject("forms").getAsJsonObject(formNo);
		if (form == null) {
			return fail("表单不存在");
		}
		String infoId = str(fields, "info_id");
		JsonObject file = infoId.isEmpty() ? null : row("files", "info_id", infoId);
		if (file == null) {
			infoId = infoId.isEmpty() ? nextId() : infoId;
			file = OAServer.json("info_id", infoId, "formId", formNo, "moduleId", OAServer.str(form, "moduleId"), "wfId", OAServer.str(form, "wfId"),
					"pid", nextId(), "pnid", nextId(), "userId", userId == null ? str(fields, "userId") : userId, "status", "draft", "time", now(), "fields", new JsonObject());
			server.data.getAsJsonArray("files").add(file);
		}
		JsonObject stored = file.getAsJsonObject("fields");
		for (Map.Entry<String, JsonElement> e : fields.entrySet()) {
			if (!e.getKey().equals("info_id") && !e.getKey().equals("userId") && !e.getKey().equals("wfId")) {
				stored.add(e.getKey(), e.getValue());
			}
		}
		file.addProperty("title", OAServer.str(stored, "title"));
		for (JsonElement e : server.stored("inbox", "", null, "info_id", infoId)) {
			e.getAsJsonObject().addProperty("itemsContent", OAServer.str(stored, "title"));
		}
		// the saver's node: his to-do row's, or the draft's first node
		JsonObject mine = row("inbox", "userId", userId == null ? str(fields, "userId") : userId, "info_id", infoId, "readType", TO_DO);
		return OAServer.json("success", true, "msg", "保存成功", "info_id", infoId, "pid", OAServer.str(file, "pid"),
				"pnid", OAServer.str(mine == null ? file : mine, "pnid"), "WFID", OAServer.str(file, "wfId"));
	}

	// ---- attachments ----

	/** The file's attachments in one group; each can be deleted and edited. */
	private JsonArray attachmentGroups(String infoId) {
		JsonArray docs = new JsonArray();
		for (JsonElement e : server.stored("attachments", "", null, "info_id", infoId)) {
			JsonObject a = e.getAsJsonObject();
			if (!"opinion".equals(OAServer.str(a, "type"))) {
				docs.add(OAServer.json("id", OAServer.str(a, "id"), "title", OAServer.str(a, "title"), "canDelete", 1, "canEdit", 1,
						"actName", OAServer.str(a, "actName"), "type", OAServer.str(a, "type")));
			}
		}
		JsonArray groups = new JsonArray();
		if (docs.size() > 0) {
			JsonObject group = OAServer.json("name", "附件", "canShow", 1);
			group.add("document", docs);
			groups.add(group);
		}
		return groups;
	}

	/** The kinds of attachment a file takes, with how many it holds of each. */
	private JsonArray attachTypes(String infoId) {
		int count = 0;
		for (JsonElement e : server.stored("attachments", "", null, "info_id", infoId)) {
			count += "1".equals(OAServer.str(e.getAsJsonObject(), "type")) ? 1 : 0;
		}
		JsonArray a = new JsonArray();
		a.add(OAServer.json("type", "1", "fileType", "*", "fileCount", count, "name", "附件"));
		return a;
	}

	private JsonObject upload(Map<String, String> q, String infoId, String type, String userId, String pid, String pnid) {
		Map<String, byte[]> files = OAServer.multipart(q);
		if (files.isEmpty() || row("files", "info_id", infoId) == null) {
			return fail("上传失败");
		}
		JsonObject opinion = row("opinions", "info_id", infoId, "pnid", pnid, "userId", userId);
		for (Map.Entry<String, byte[]> f : files.entrySet()) {
			String id = nextId();
			server.data.getAsJsonArray("attachments").add(OAServer.json("id", id, "info_id", infoId, "type", type == null ? "1" : type,
					"title", f.getKey(), "userId", userId, "pid", pid, "pnid", pnid, "time", now(), "data", Base64.getEncoder().encodeToString(f.getValue())));
			if ("opinion".equals(type) && opinion != null) {
				// an opinion's attachment shows under the uploader's opinion of the node
				opinion.getAsJsonArray("documents").add(OAServer.json("id", id, "title", f.getKey()));
			}
		}
		return ok("上传成功");
	}

	/** An edited document (WPS save) replaces the stored content of attachment id. */
	private JsonObject replaceFile(Map<String, String> q) {
		JsonObject row = row("attachments", "id", q.get("id"));
		Map<String, byte[]> files = OAServer.multipart(q);
		if (row == null || files.isEmpty()) {
			return fail("上传失败");
		}
		row.addProperty("data", Base64.getEncoder().encodeToString(files.values().iterator().next()));
		return ok("上传成功");
	}

	// ---- flow ----

	/** The Flow element of flowParms: Key (info id), UserID, Pid, Pnid, WfID. */
	private static JsonObject flowParams(String xml) {
		JsonObject o = new JsonObject();
		Matcher m = Pattern.compile("<(\\w+)>([^<]*)</\\1>").matcher(xml == null ? "" : xml);
		while (m.find()) {
			o.addProperty(m.group(1), m.group(2));
		}
		return o;
	}

	/** The nodes after the handler's node in the file's flow, each with its users, as XML. */
	private String nextNodes(JsonObject flow) {
		JsonObject inbox = handlersRow(flow);
		JsonObject file = row("files", "info_id", str(flow, "Key"));
		JsonArray nodes = file == null ? null : server.data.getAsJsonObject("flows").getAsJsonArray(OAServer.str(file, "wfId"));
		StringBuilder xml = new StringBuilder("<Nodes OutFlag=\"0\">");
		if (nodes != null) {
			int current = -1;
			for (int i = 0; i < nodes.size(); i++) {
				if (inbox != null && OAServer.str(nodes.get(i).getAsJsonObject(), "NodeCaption").equals(OAServer.str(inbox, "actName"))) {
					current = i;
				}
			}
			JsonObject next = current + 1 < nodes.size() ? nodes.get(current + 1).getAsJsonObject() : null;
			for (JsonObject node : next == null ? new JsonObject[0] : new JsonObject[] { next }) {
				xml.append("<Node NodeID=\"").append(OAServer.str(node, "NodeID")).append("\" ID=\"").append(OAServer.str(node, "ID"))
						.append("\" LineCaption=\"\" NodeCaption=\"").append(OAServer.str(node, "NodeCaption")).append("\" MultiUser=\"")
						.append(OAServer.str(node, "MultiUser")).append("\" NodeType=\"").append(OAServer.str(node, "NodeType"))
						.append("\" Enabled=\"1\" showNode=\"1\">");
				for (JsonElement u : node.has("users") ? node.getAsJsonArray("users") : new JsonArray()) {
					JsonObject user = server.user(u.getAsString());
					xml.append("<Node UType=\"0\" Id=\"").append(OAServer.str(user, "id")).append("\" UName=\"").append(OAServer.str(user, "name"))
							.append("\" fId=\"").append(OAServer.str(user, "deptId")).append("\" fName=\"")
							.append(server.deptName(OAServer.str(user, "deptId"))).append("\"/>");
				}
				xml.append("</Node>");
			}
		}
		return xml.append("</Nodes>").toString();
	}

	/**
	 * Sends the handler's file on: his to-do row is handled, and each user of UList
	 * (";:nodeId:userId:nodeName:deptName:userName:deptId"...) gets it to do at that node. An empty
	 * UList ends the flow.
	 */
	private JsonObject send(JsonObject flow, String uList) {
		JsonObject inbox = handlersRow(flow);
		JsonObject file = row("files", "info_id", str(flow, "Key"));
		if (inbox == null || file == null) {
			return fail("文件已不在待办中");
		}
		JsonObject from = server.user(str(flow, "UserID"));
		String pnid = nextId();
		int sent = 0;
		for (String entry : uList == null ? new String[0] : uList.split(";")) {
			String[] f = entry.split(":", -1);
			if (f.length >= 4 && server.user(f[2]) != null) {
				handOn(file, f[2], TO_DO, from, f[3], OAServer.str(inbox, "pid"), pnid).addProperty("fromRowId", OAServer.str(inbox, "id"));
				sent++;
			}
		}
		if (uList != null && !uList.isEmpty() && sent == 0) {
			return fail("请选择人员");
		}
		if ("draft".equals(OAServer.str(file, "status"))) {
			// the creator's row of her sent draft: handled, and hers to take back
			server.data.getAsJsonArray("inbox").add(inbox);
		}
		inbox.addProperty("readType", HANDLED);
		file.addProperty("status", sent == 0 ? "end" : "flow");
		return ok(sent == 0 ? "办结成功" : "发送成功");
	}

	/**
	 * The to-do row of the flow's handler (UserID) at his node (Pnid) of the file (Key); for a draft
	 * its creator's, not yet stored, at the flow's first node, so that she sends it to the step after.
	 */
	private JsonObject handlersRow(JsonObject flow) {
		JsonObject row = row("inbox", "userId", str(flow, "UserID"), "info_id", str(flow, "Key"), "pnid", str(flow, "Pnid"), "readType", TO_DO);
		JsonObject file = row("files", "info_id", str(flow, "Key"));
		if (row == null && file != null && "draft".equals(OAServer.str(file, "status")) && OAServer.str(file, "userId").equals(str(flow, "UserID"))) {
			JsonArray nodes = server.data.getAsJsonObject("flows").getAsJsonArray(OAServer.str(file, "wfId"));
			String first = nodes == null || nodes.size() == 0 ? "" : OAServer.str(nodes.get(0).getAsJsonObject(), "NodeCaption");
			row = newRow(file, str(flow, "UserID"), TO_DO, server.user(str(flow, "UserID")), first, OAServer.str(file, "pid"), OAServer.str(file, "pnid").isEmpty() ? nextId() : OAServer.str(file, "pnid"));
		}
		return row;
	}

	/** 收回: the rows the handler's last send made go, and his row is to do again. */
	private JsonObject takeBack(Map<String, String> q) {
		JsonObject mine = row("inbox", "userId", q.get("userid"), "info_id", q.get("info_id"), "pnid", q.get("pnid"));
		if (mine == null || !HANDLED.equals(OAServer.str(mine, "readType"))) {
			return fail("文件不能收回");
		}
		while (remove("inbox", "fromRowId", OAServer.str(mine, "id"))) {
		}
		mine.addProperty("readType", TO_DO);
		return ok("收回成功");
	}

	/** 退回: the handler's to-do row goes, and the sender's row is to do again with the reason. */
	private JsonObject fallBack(Map<String, String> q) {
		JsonObject mine = row("inbox", "userId", q.get("userid"), "info_id", q.get("info_id"), "pnid", q.get("pnid"));
		JsonObject sender = mine == null ? null : row("inbox", "id", OAServer.str(mine, "fromRowId"));
		if (sender == null || !TO_DO.equals(OAServer.str(mine, "readType"))) {
			return fail("文件不能退回");
		}
		remove("inbox", "id", OAServer.str(mine, "id"));
		while (remove("inbox", "fromRowId", OAServer.str(sender, "id"))) {
		}
		sender.addProperty("readType", TO_DO);
		sender.addProperty("BACKREASON", q.get("TxtReason"));
		return ok("退回成功");
	}

	/** A new inbox row: the file for userId, in his list readType, from the user from at node act. */
	private JsonObject handOn(JsonObject file, String userId, String readType, JsonObject from, String act, String pid, String pnid) {
		JsonObject row = newRow(file, userId, readType, from, act, pid, pnid);
		server.data.getAsJsonArray("inbox").add(row);
		return row;
	}

	private JsonObject newRow(JsonObject file, String userId, String readType, JsonObject from, String act, String pid, String pnid) {
		return OAServer.json("id", nextId(), "userId", userId, "readType", readType, "info_id", OAServer.str(file, "info_id"),
				"formId", OAServer.str(file, "formId"), "moduleId", OAServer.str(file, "moduleId"), "pid", pid, "pnid", pnid,
				"wfId", OAServer.str(file, "wfId"), "type", "1", "itemsContent", OAServer.str(file, "title"), "name", OAServer.str(from, "name"),
				"userIcon", "upload/user/" + OAServer.str(from, "id") + ".jpg", "time", now(), "status", "0", "isUrgent", 0, "isTimeout", "0",
				"isAttention", false, "mustOpinion", "0", "actName", act);
	}

	// ---- stored data ----

	/** The first row of a table whose fields equal the given name/value pairs, or null. */
	private JsonObject row(String table, String... fieldValues) {
		JsonArray a = server.stored(table, "", null, fieldValues);
		return a.size() == 0 ? null : a.get(0).getAsJsonObject();
	}

	/** The user's inbox row of a file (in list readType, or any list when null). */
	private JsonObject inboxRow(String userId, String infoId, String readType) {
		return readType == null ? row("inbox", "userId", userId, "info_id", infoId) : row("inbox", "userId", userId, "info_id", infoId, "readType", readType);
	}

	private boolean remove(String table, String field, String value) {
		JsonArray a = server.data.getAsJsonArray(table);
		for (int i = 0; i < a.size(); i++) {
			if (OAServer.str(a.get(i).getAsJsonObject(), field).equals(value)) {
				a.remove(i);
				return true;
			}
		}
		return false;
	}

	private String nextId() {
		return String.valueOf(++lastId);
	}

	private static String now() {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date());
	}
}
