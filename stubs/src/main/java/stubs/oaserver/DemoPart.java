/*
 * Stand-in OA server, the demo modules' lists: the work lists GET ezweb/modules/mobile/demo/<type>.json
 * (table demoWork, rows whose module is <type>), the pages their rows open, .../demo/page/<id>.html
 * (table demoPages), the business messages "getBusinessMessage=1&userId="
 * (table business, the user's rows) and "getBusinessList=1&action=...&key=&type=" (table businessList:
 * rows of that action, searched by title, of that type unless none is given; getBusinessPrice: the
 * offers stored for infoId).
 */
package stubs.oaserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Map;

class DemoPart implements OAServer.Part {

	private static final String WORK = "/ezweb/modules/mobile/demo/";

	private final OAServer server;

	DemoPart(OAServer server) {
		this.server = server;
	}

	@Override
	public boolean serve(HttpExchange ex, String path, Map<String, String> q) throws IOException {
		if (!path.startsWith(WORK)) {
			return false;
		}
		if (path.startsWith(WORK + "page/") && path.endsWith(".html")) {
			String id = path.substring(WORK.length() + 5, path.length() - ".html".length());
			JsonArray pages = server.stored("demoPages", "", null, "id", id);
			if (pages.size() == 0) {
				return false;
			}
			JsonObject page = pages.get(0).getAsJsonObject();
			String html = "<html><head><meta charset=\"utf-8\"><title>" + OAServer.str(page, "title") + "</title></head><body><h3>"
					+ OAServer.str(page, "title") + "</h3><p>" + OAServer.str(page, "text") + "</p></body></html>";
			OAServer.send(ex, 200, "text/html; charset=utf-8", html.getBytes(StandardCharsets.UTF_8));
			return true;
		}
		if (!path.endsWith(".json")) {
			return false;
		}
		String type = path.substring(WORK.length(), path.length() - ".json".length());
		JsonArray rows = server.stored("demoWork", "", null, "module", type);
		OAServer.send(ex, 200, "application/json", OAServer.json("rows", rows, "total", rows.size()).toString().getBytes(StandardCharsets.UTF_8));
		return true;
	}

	@Override
	public JsonObject action(String action, Map<String, String> q) {
		if (action.equals("getBusinessMessage")) {
			return OAServer.rows(server.stored("business", "", null, "userId", q.get("userId")), q);
		}
		if (!action.equals("getBusinessList")) {
			return null;
		}
		String kind = String.valueOf(q.get("action"));
		if (kind.equals("getBusinessPrice")) {
			return OAServer.rows(server.stored("businessPrices", "", null, "infoId", q.get("infoId")), q);
		}
		String type = q.get("type");
		JsonArray rows = new JsonArray();
		for (JsonElement e : server.stored("businessList", "title", q.get("key"), "list", kind)) {
			if (type == null || type.isEmpty() || type.equals("null") || OAServer.str(e.getAsJsonObject(), "type").equals(type)) {
				rows.add(e);
			}
		}
		return OAServer.rows(rows, q);
	}
}
