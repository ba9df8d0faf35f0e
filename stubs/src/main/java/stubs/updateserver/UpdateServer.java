/*
 * Stand-in for the app update server that the uexCheckVersion plug-in asks (its URL comes from the
 * page). It listens on 127.0.0.1 only and serves the version record stored in version.json beside
 * this class and the APK file that record names:
 *   GET /version?vcode=N&vname=X  answers {"downurl","msg","forceUpdate"} when the stored version
 *                                 code is higher than N, else {} (no update);
 *   GET /apk/NAME                 the stored APK file.
 */
package stubs.updateserver;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

import stubs.oaserver.OAServer;

public class UpdateServer {

	private final HttpServer server;
	private final JsonObject record;

	/** Port 0 takes any free port. */
	public UpdateServer(int port) throws IOException {
		try (InputStream in = UpdateServer.class.getResourceAsStream("version.json")) {
			record = JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
		}
		server = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
		server.createContext("/version", this::version);
		server.createContext("/apk/", this::apk);
		server.start();
	}

	public int getPort() {
		return server.getAddress().getPort();
	}

	public void stop() {
		server.stop(0);
	}

	/** Marks the stored update forced (forceUpdate 1) or not (0, as the record has it). */
	public void setForceUpdate(boolean force) {
		record.addProperty("forceUpdate", force ? 1 : 0);
	}

	private void version(HttpExchange ex) throws IOException {
		Map<String, String> query = new HashMap<String, String>();
		String raw = ex.getRequestURI().getRawQuery();
		if (raw != null) {
			for (String pair : raw.split("&")) {
				int eq = pair.indexOf('=');
				if (eq > 0) {
					query.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
				}
			}
		}
		int vcode;
		try {
			vcode = Integer.parseInt(query.get("vcode"));
		} catch (NumberFormatException e) {
			OAServer.send(ex, 400, "text/plain", "vcode missing".getBytes(StandardCharsets.UTF_8));
			return;
		}
		JsonObject reply = new JsonObject();
		if (record.get("vcode").getAsInt() > vcode) {
			reply.addProperty("downurl", "http://127.0.0.1:" + getPort() + "/apk/" + record.get("apk").getAsString());
			reply.addProperty("msg", record.get("msg").getAsString());
			reply.addProperty("forceUpdate", record.get("forceUpdate").getAsInt());
		}
		OAServer.send(ex, 200, "application/json", reply.toString().getBytes(StandardCharsets.UTF_8));
	}

	private void apk(HttpExchange ex) throws IOException {
		String name = ex.getRequestURI().getPath().substring("/apk/".length());
		InputStream in = name.equals(record.get("apk").getAsString()) ? UpdateServer.class.getResourceAsStream(name) : null;
		if (in == null) {
			OAServer.send(ex, 404, "text/plain", "no such file".getBytes(StandardCharsets.UTF_8));
			return;
		}
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		try {
			byte[] buf = new byte[4096];
			int n;
			while ((n = in.read(buf)) != -1) {
				bytes.write(buf, 0, n);
			}
		} finally {
			in.close();
		}
		OAServer.send(ex, 200, "application/vnd.android.package-archive", bytes.toByteArray());
	}
}
