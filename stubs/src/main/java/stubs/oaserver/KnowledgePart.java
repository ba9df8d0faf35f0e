/*
 * Stand-in OA server, knowledge base: "getKnowledge=getDataList|searchData|download" on the folders
 * and documents stored in the seed's tables knowledgeFolders and knowledgeDocs (a document's
 * content is kept base64 in "data").
 */
package stubs.oaserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.Map;

class KnowledgePart implements OAServer.Part {

	private final OAServer server;

	KnowledgePart(OAServer server) {
		this.server = server;
	}

	@Override
	public JsonObject action(String action, Map<String, String> q) {
		if (!action.equals("getKnowledge")) {
			return null;
		}
		if ("getDataList".equals(q.get("getKnowledge"))) {
			return folder(q);
		}
		if ("searchData".equals(q.get("getKnowledge"))) {
			JsonArray docs = new JsonArray();
			for (JsonElement e : server.stored("knowledgeDocs", "title", q.get("key"))) {
				JsonObject d = e.getAsJsonObject();
				docs.add(OAServer.json("id", OAServer.str(d, "id"), "title", OAServer.str(d, "title"), "time", OAServer.str(d, "time")));
			}
			return OAServer.rows(docs, q);
		}
		return null;
	}

	/**
	 * One row: the folder (the top one for an empty pid) with a page of its children, sub-folders
	 * (type 0, with their document count) before documents (type 1).
	 */
	private JsonObject folder(Map<String, String> q) {
		String pid = q.get("pid") == null ? "" : q.get("pid");
		JsonObject folder = null;
		for (JsonElement e : server.data.getAsJsonArray("knowledgeFolders")) {
			JsonObject f = e.getAsJsonObject();
			if (pid.isEmpty() ? OAServer.str(f, "pid").isEmpty() : OAServer.str(f, "id").equals(pid)) {
				folder = f;
			}
		}
		if (folder == null) {
			return OAServer.json("rows", new JsonArray(), "total", 0);
		}
		String id = OAServer.str(folder, "id");
		JsonArray children = new JsonArray();
		for (JsonElement e : server.stored("knowledgeFolders", "name", null, "pid", id)) {
			JsonObject f = e.getAsJsonObject();
			children.add(OAServer.json("type", "0", "id", OAServer.str(f, "id"), "name", OAServer.str(f, "name"), "pid", id,
					"createUser", OAServer.str(f, "createUser"),
					"count", String.valueOf(server.stored("knowledgeDocs", "title", null, "pid", OAServer.str(f, "id")).size())));
		}
		for (JsonElement e : server.stored("knowledgeDocs", "title", null, "pid", id)) {
			JsonObject d = e.getAsJsonObject();
			children.add(OAServer.json("type", "1", "id", OAServer.str(d, "id"), "pid", id, "name", OAServer.str(d, "title"),
					"title", OAServer.str(d, "title"), "time", OAServer.str(d, "time")));
		}
		JsonObject row = OAServer.json("id", id, "name", OAServer.str(folder, "name"), "pid", OAServer.str(folder, "pid"),
				"createUser", OAServer.str(folder, "createUser"));
		row.add("children", OAServer.rows(children, q).getAsJsonArray("rows"));
		JsonArray rows = new JsonArray();
		rows.add(row);
		return OAServer.json("rows", rows, "total", children.size());
	}

	/** A document's download; false for every other request. */
	@Override
	public boolean serve(HttpExchange ex, String path, Map<String, String> q) throws IOException {
		if (!"download".equals(q.get("getKnowledge"))) {
			return false;
		}
		for (JsonElement e : server.data.getAsJsonArray("knowledgeDocs")) {
			JsonObject d = e.getAsJsonObject();
			if (OAServer.str(d, "id").equals(q.get("id"))) {
				OAServer.send(ex, 200, "application/octet-stream", Base64.getDecoder().decode(OAServer.str(d, "data")));
				return true;
			}
		}
		OAServer.send(ex, 404, "text/plain", "no such document".getBytes(StandardCharsets.UTF_8));
		return true;
	}
}
