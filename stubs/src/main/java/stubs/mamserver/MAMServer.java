/*
 * Stand-in for the MAM (mobile application management) server that the engine platform's sign-in
 * gate calls at the string resource mam_host + "/term/...". It is a sign-in and device-policy
 * server: it listens on 127.0.0.1 only, seeds its policies and users from mam-seed.json beside this
 * class and keeps the terminals (devices) that sign in, in memory:
 *   GET  /term/{appId}/form           the policies with their form fields;
 *   POST /term/{softToken}/           a filled-in policy form (+ policyName): checked against the
 *                                     stored users, answers auditSid, authStatus, passwdType and where
 *                                     the user's 6-digit code went (mobileNo, email);
 *   GET  /term/{auditSid}/at          the access token, RC4-encrypted with the code (p1) and signed
 *                                     with MD5(token + code) (p2);
 *   GET  /term/{auditSid}/atWithoutPwd  waitting until the policy's audit delay has passed (the
 *                                     administrator's approval), then the access token;
 *   POST /term/{softToken}/directAt   md5Pwd of a user's 16-digit administrator password: the token
 *                                     as for /at, keyed with that password; the terminal is approved;
 *   GET  /term/{softToken}/authSid    audit while not approved, else auth with a new AuthSid;
 *   POST /term/{softToken}/authSid    md5Code = MD5(token + AuthSid) authorises the terminal.
 * Replies are {"status":"ok"|"failed"|..., "info":"<JSON text>"}.
 */
package stubs.mamserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.HashMap;
import java.util.Map;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import stubs.oaserver.OAServer;

public class MAMServer {

	/** One device signing in. */
	static class Terminal {
		String auditSid;
		JsonObject user;
		/** The key the token is encrypted with: the user's code, or the administrator password. */
		String code;
		String token;
		boolean denied;
		long submittedAt = System.currentTimeMillis();
		/** The policy's audit delay; -1 when the administrator password signed it in (no audit). */
		long auditDelay = -1;
		String authSid;
		boolean authorised;
	}

	private final HttpServer server;
	private final JsonObject seed;
	private final Map<String, Terminal> bySoftToken = new HashMap<String, Terminal>();
	private final Map<String, Terminal> byAuditSid = new HashMap<String, Terminal>();
	private final SecureRandom random = new SecureRandom();
	/** The administrator's audit delay for every policy, in place of the seed's; null for the seed's. */
	private Long approveAfterMs;

	/** Port 0 takes any free port. */
	public static MAMServer start(int port) throws IOException {
		return new MAMServer(port);
	}

	private MAMServer(int port) throws IOException {
		try (InputStream in = MAMServer.class.getResourceAsStream("mam-seed.json")) {
			seed = JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
		}
		server = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
		server.createContext("/term/", this::term);
		server.start();
	}

	/** The value mam_host takes for this server. */
	public String getUrl() {
		return "http://127.0.0.1:" + server.getAddress().getPort();
	}

	public void stop() {
		server.stop(0);
	}

	public synchronized void setApproveAfterMs(Long ms) {
		approveAfterMs = ms;
	}

	/** The administrator's approval is in once the audit delay has passed since the submission. */
	private boolean approved(Terminal t) {
		long delay = t.auditDelay < 0 ? 0 : approveAfterMs != null ? approveAfterMs : t.auditDelay;
		return !t.denied && System.currentTimeMillis() >= t.submittedAt + delay;
	}

	private void term(HttpExchange ex) throws IOException {
		String[] path = ex.getRequestURI().getPath().substring("/term/".length()).split("/", 2);
		String id = path[0];
		String op = path.length > 1 ? path[1] : "";
		boolean post = "POST".equals(ex.getRequestMethod());
		Map<String, String> params = post ? OAServer.parseParams(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8))
				: new HashMap<String, String>();
		JsonObject reply;
		synchronized (this) {
			if (op.equals("form")) {
				reply = forms();
			} else if (op.isEmpty() && post) {
				reply = submit(id, params);
			} else if (op.equals("at")) {
				reply = accessToken(byAuditSid.get(id));
			} else if (op.equals("atWithoutPwd")) {
				reply = approvedToken(byAuditSid.get(id));
			} else if (op.equals("directAt") && post) {
				reply = direct(id, params.get("md5Pwd"));
			} else if (op.equals("authSid")) {
				reply = post ? authorise(bySoftToken.get(id), params.get("md5Code")) : authStatus(bySoftToken.get(id));
			} else {
				OAServer.send(ex, 404, "application/json", "not found".getBytes(StandardCharsets.UTF_8));
				return;
			}
		}
		OAServer.send(ex, 200, "application/json", reply.toString().getBytes(StandardCharsets.UTF_8));
	}

	private JsonObject forms() {
		JsonArray list = new JsonArray();
		for (JsonElement e : seed.getAsJsonArray("policies")) {
			JsonObject policy = new JsonObject();
			policy.add("policy", e.getAsJsonObject().get("policy"));
			policy.add("fields", e.getAsJsonObject().get("fields"));
			list.add(policy);
		}
		return ok(list);
	}

	private JsonObject submit(String softToken, Map<String, String> params) {
		JsonObject policy = null;
		for (JsonElement e : seed.getAsJsonArray("policies")) {
			if (e.getAsJsonObject().get("policy").getAsString().equals(params.get("policyName"))) {
				policy = e.getAsJsonObject();
			}
		}
		if (policy == null) {
			return status("failed");
		}
		Terminal t = new Terminal();
		t.user = findUser(params);
		boolean denied = t.user == null && policy.getAsJsonArray("fields").size() > 0;
		t.code = t.user != null ? t.user.get("code").getAsString() : String.format("%06d", random.nextInt(1000000));
		t.token = newId();
		t.denied = denied;
		t.auditDelay = policy.get("approveAfterMs").getAsLong();
		register(softToken, t);
		JsonObject info = new JsonObject();
		info.addProperty("auditSid", t.auditSid);
		info.addProperty("authStatus", denied ? "Denied" : "Submitted");
		info.addProperty("passwdType", "digit");
		if (t.user != null) {
			info.add("mobileNo", t.user.get("mobile"));
			info.add("email", t.user.get("email"));
			System.out.println("MAM server: code " + t.code + " sent to " + t.user.get("mobile").getAsString());
		} else if (!denied) {
			System.out.println("MAM server: code " + t.code + " issued to the administrator for " + softToken);
		}
		return ok(info);
	}

	/** The stored user whose values equal every submitted field that the user has; at least one must be compared. */
	private JsonObject findUser(Map<String, String> params) {
		for (JsonElement e : seed.getAsJsonArray("users")) {
			JsonObject user = e.getAsJsonObject();
			int compared = 0;
			boolean equal = true;
			for (Map.Entry<String, String> p : params.entrySet()) {
				if (user.has(p.getKey()) && !p.getKey().equals("code") && !p.getKey().equals("directPassword")) {
					compared++;
					equal &= user.get(p.getKey()).getAsString().equals(p.getValue());
				}
			}
			if (equal && compared > 0) {
				return user;
			}
		}
		return null;
	}

	private JsonObject accessToken(Terminal t) {
		if (t == null || t.denied) {
			return status("failed");
		}
		JsonObject info = new JsonObject();
		info.addProperty("p1", rc4Hex(t.token, t.code));
		info.addProperty("p2", md5(t.token + t.code));
		return ok(info);
	}

	private JsonObject approvedToken(Terminal t) {
		if (t == null) {
			return status("failed");
		}
		if (t.denied) {
			return status("denied");
		}
		if (!approved(t)) {
			return status("waitting");
		}
		JsonObject reply = status("ok");
		reply.addProperty("accessToken", t.token);
		return reply;
	}

	private JsonObject direct(String softToken, String md5Pwd) {
		for (JsonElement e : seed.getAsJsonArray("users")) {
			JsonObject user = e.getAsJsonObject();
			if (md5(user.get("directPassword").getAsString()).equals(md5Pwd)) {
				Terminal t = new Terminal();
				t.user = user;
				t.code = user.get("directPassword").getAsString();
				t.token = newId();
				register(softToken, t);
				return accessToken(t);
			}
		}
		return status("failed");
	}

	private JsonObject authStatus(Terminal t) {
		if (t == null || t.denied) {
			return status("failed");
		}
		JsonObject info = new JsonObject();
		if (!approved(t)) {
			info.addProperty("AuthStatus", "audit");
			return ok(info);
		}
		if (t.authSid == null) {
			t.authSid = newId();
		}
		info.addProperty("AuthStatus", t.authorised ? "pass" : "auth");
		info.addProperty("AuthSid", t.authSid);
		return ok(info);
	}

	private JsonObject authorise(Terminal t, String md5Code) {
		if (t == null || t.authSid == null || !md5(t.token + t.authSid).equals(md5Code)) {
			return status("failed");
		}
		t.authorised = true;
		JsonObject info = new JsonObject();
		info.addProperty("AuthStatus", "pass");
		info.addProperty("AuthSid", t.authSid);
		return ok(info);
	}

	private void register(String softToken, Terminal t) {
		Terminal old = bySoftToken.put(softToken, t);
		if (old != null) {
			byAuditSid.remove(old.auditSid);
		}
		t.auditSid = newId();
		byAuditSid.put(t.auditSid, t);
	}

	private String newId() {
		return String.format("%016x", random.nextLong());
	}

	static String md5(String s) {
		try {
			StringBuilder hex = new StringBuilder();
			for (byte b : MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8))) {
				hex.append(String.format("%02x", b));
			}
			return hex.toString();
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	static String rc4Hex(String text, String key) {
		try {
			Cipher rc4 = Cipher.getInstance("ARCFOUR");
			rc4.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key.getBytes(StandardCharsets.UTF_8), "ARCFOUR"));
			StringBuilder hex = new StringBuilder();
			for (byte b : rc4.doFinal(text.getBytes(StandardCharsets.UTF_8))) {
				hex.append(String.format("%02x", b));
			}
			return hex.toString();
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	private static JsonObject status(String status) {
		JsonObject reply = new JsonObject();
		reply.addProperty("status", status);
		return reply;
	}

	private static JsonObject ok(JsonElement info) {
		JsonObject reply = status("ok");
		reply.addProperty("info", info.toString());
		return reply;
	}
}
