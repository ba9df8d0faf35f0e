/*
 * Stand-in OA server, meeting sign-in: "signMeeting=getList&type=todo|history" (the meetings a user
 * is invited to and has not signed in to yet, or has) and "signMeeting=sign&nfcId=&tzId=&roomId="
 * (sign-in at the meeting's room: its NFC tag or QR code names the room), on the seed's table
 * signMeetings (attendees and the users signed in, comma-joined ids).
 */
package stubs.oaserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.Arrays;
import java.util.Map;

class MeetingPart implements OAServer.Part {

	private final OAServer server;

	MeetingPart(OAServer server) {
		this.server = server;
		if (!server.data.has("signMeetings")) {
			server.data.add("signMeetings", new JsonArray());
		}
	}

	@Override
	public JsonObject action(String action, Map<String, String> q) {
		if (!action.equals("signMeeting")) {
			return null;
		}
		String userId = q.get("userId");
		if ("getList".equals(q.get("signMeeting"))) {
			boolean history = "history".equals(q.get("type"));
			JsonArray rows = new JsonArray();
			for (JsonElement e : server.stored("signMeetings", "itemsContent", q.get("key"))) {
				JsonObject m = e.getAsJsonObject();
				if (has(m, "attendees", userId) && has(m, "signed", userId) == history) {
					rows.add(m);
				}
			}
			return OAServer.rows(rows, q);
		}
		if ("sign".equals(q.get("signMeeting"))) {
			for (JsonElement e : server.data.getAsJsonArray("signMeetings")) {
				JsonObject m = e.getAsJsonObject();
				if (!OAServer.str(m, "tzId").equals(q.get("tzId"))) {
					continue;
				}
				// an NFC sign-in sends the tag read (and the form's room); a QR sign-in the room only ("null" tag)
				String nfcId = q.get("nfcId");
				boolean byTag = nfcId != null && !nfcId.isEmpty() && !nfcId.equals("null");
				if (byTag ? !OAServer.str(m, "nfcId").equals(nfcId) : !OAServer.str(m, "roomId").equals(q.get("roomId"))) {
					return OAServer.json("success", false, "msg", "签到地点不是本会议的会场");
				}
				if (!has(m, "attendees", userId)) {
					return OAServer.json("success", false, "msg", "您不在本会议的参会人员中");
				}
				if (has(m, "signed", userId)) {
					return OAServer.json("success", false, "msg", "您已签到");
				}
				String signed = OAServer.str(m, "signed");
				m.addProperty("signed", signed.isEmpty() ? userId : signed + "," + userId);
				return OAServer.json("success", true, "msg", "签到成功");
			}
			return OAServer.json("success", false, "msg", "会议不存在");
		}
		return null;
	}

	private static boolean has(JsonObject m, String field, String userId) {
		return Arrays.asList(OAServer.str(m, field).split(",")).contains(userId);
	}
}
