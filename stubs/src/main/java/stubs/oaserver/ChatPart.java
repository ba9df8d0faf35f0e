/*
 * Part of the OA server stand-in (see OAServer): the chat's files. The chat uploads a picture, voice
 * or file with "action?uploadFile=0&type=<image/voice/file/video/card>" (ChatFragment, InputView) and
 * sends the other side the URL "upload/mobile/<type>/<name>", which the other side then fetches
 * (EzwebClient.download). The files are kept in memory under that path.
 */
package stubs.oaserver;

import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

class ChatPart implements OAServer.Part {

	private final Map<String, byte[]> files = new HashMap<String, byte[]>();

	ChatPart(OAServer server) {
	}

	/** Stores each uploaded file under upload/mobile/[type/]name; the reply names the first one's URL. */
	@Override
	public JsonObject action(String action, Map<String, String> q) {
		if (!action.equals("uploadFile")) {
			return null;
		}
		String dir = "/ezweb/upload/mobile/" + (q.get("type") == null ? "" : q.get("type") + "/");
		String url = null;
		for (Map.Entry<String, byte[]> file : OAServer.multipart(q).entrySet()) {
			files.put(dir + file.getKey(), file.getValue());
			url = url == null ? dir.substring(1) + file.getKey() : url;
		}
		return url == null ? OAServer.json("success", false, "msg", "没有文件") : OAServer.json("success", true, "msg", "上传成功", "url", url);
	}

	/** An uploaded file, by its URL path; false for every other path. */
	@Override
	public boolean serve(HttpExchange ex, String path, Map<String, String> q) throws IOException {
		byte[] file = files.get(URLDecoder.decode(path, "UTF-8"));
		if (file == null) {
			return false;
		}
		OAServer.send(ex, 200, "application/octet-stream", file);
		return true;
	}
}
