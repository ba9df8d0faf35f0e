/*
 * Stand-in OA server, the uexSYCOA plug-in's calls: the single sign-on check
 * "sjLoginValidate=1&userName=&TOKEN=" (a user's stored ssoToken; the reply names the flow server)
 * and the work lists "sjUserFileAction=1&action=...&num=&userid=", the first num rows of the user's
 * stored to-do, to-read, followed files, received notes, notices and meetings to sign in to.
 */
package stubs.oaserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.HashMap;
import java.util.Map;

class AppcanPart implements OAServer.Part {

	private final OAServer server;

	AppcanPart(OAServer server) {
		this.server = server;
	}

	@Override
	public JsonObject action(String action, Map<String, String> q) {
		if (action.equals("sjLoginValidate")) {
			for (JsonElement e : server.data.getAsJsonArray("users")) {
				JsonObject u = e.getAsJsonObject();
				if (OAServer.str(u, "logname").equals(q.get("userName")) && !OAServer.str(u, "ssoToken").isEmpty()
						&& OAServer.str(u, "ssoToken").equals(q.get("TOKEN"))) {
					return OAServer.json("userId", OAServer.str(u, "id"), "name", OAServer.str(u, "name"), "deptId", OAServer.str(u, "deptId"),
							"dsoaMoblieUrl", server.getRootUrl() + "DsoaMobile");
				}
			}
			return OAServer.json("status", "1", "message", "用户验证失败");
		}
		if (!action.equals("sjUserFileAction")) {
			return null;
		}
		String userId = q.get("userid");
		JsonArray rows;
		switch (String.valueOf(q.get("action"))) {
		case "getInboxList":
			rows = server.stored("inbox", "", null, "userId", userId, "readType", "0");
			break;
		case "getReviewList":
			rows = server.stored("inbox", "", null, "userId", userId, "readType", "1");
			break;
		case "getFavoriteList":
			rows = server.stored("inbox", "", null, "userId", userId, "isAttention", "true");
			break;
		case "getNoteList":
			rows = server.stored("noteReceipts", "", null, "userId", userId);
			break;
		case "getNoticeList":
			rows = server.stored("news", "", null);
			break;
		case "getSignMeetingList":
			rows = server.data.has("signMeetings") ? server.stored("signMeetings", "", null) : new JsonArray();
			break;
		default:
			return null;
		}
		Map<String, String> page = new HashMap<String, String>();
		page.put("limit", q.get("num"));
		return OAServer.rows(rows, page);
	}
}
