package com.ue.jsyc;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.File;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.file.Files;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.TreeSet;

import org.jivesoftware.smack.ConnectionConfiguration;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.filter.PacketTypeFilter;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.util.StringUtils;

import stubs.oaserver.OAServer;

/**
 * Another seeded user on another phone, for runs and tests (not app code): a plain Smack client on
 * the chat server, sending as the app's OpenfireClient does (the body and the properties FROM_NAME,
 * TO, TYPE, SEND_TIME, CHAT_ID, URL). It prints each message it gets and fetches the file that a
 * message points at. "file:<path>" as the text uploads that file to the OA server and sends it.
 */
public class ChatUser {

	private static final Map<String, ChatUser> online = new HashMap<>();

	final String id;
	final String name;
	private final XMPPConnection connection;
	/** The chat id of each group chat this user is in, by its other members' ids (sorted, joined with ","). */
	private final Map<String, Long> chats = new HashMap<>();
	/** What this user got: "<from name>: <body>", and "<file> <n> bytes" for each file fetched. */
	public final StringBuffer got = new StringBuffer();

	/** The seeded user with this logname, logged in to the server on this port at the first call. */
	public static synchronized ChatUser as(String logname, int port) throws Exception {
		ChatUser user = online.get(logname + ":" + port);
		if (user == null) {
			user = new ChatUser(seedUser(logname), port);
			online.put(logname + ":" + port, user);
		}
		return user;
	}

	private static JsonObject seedUser(String logname) throws Exception {
		try (InputStream in = OAServer.class.getResourceAsStream("oa-seed.json")) {
			for (JsonElement e : JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject()
					.getAsJsonArray("users")) {
				if (e.getAsJsonObject().get("logname").getAsString().equals(logname)) {
					return e.getAsJsonObject();
				}
			}
		}
		throw new IllegalArgumentException("no seeded user " + logname);
	}

	private ChatUser(JsonObject user, int port) throws Exception {
		id = user.get("id").getAsString();
		name = user.get("name").getAsString();
		ConnectionConfiguration config = new ConnectionConfiguration(XmppServer.DOMAIN, port, XmppServer.DOMAIN);
		config.setSecurityMode(ConnectionConfiguration.SecurityMode.disabled);
		connection = new XMPPConnection(config);
		connection.connect();
		connection.addPacketListener(p -> received((Message) p), new PacketTypeFilter(Message.class));
		connection.login(id, XmppServer.PASSWORD);
		// what the server kept for this user while offline comes first (a group chat's id among it)
		Thread.sleep(1000);
	}

	private void received(Message m) {
		if (m.getBody() == null) {
			return;
		}
		String from = StringUtils.parseName(m.getFrom());
		TreeSet<String> others = new TreeSet<>(Arrays.asList(String.valueOf(m.getProperty("TO")).split(",")));
		others.add(from);
		others.remove(id);
		if (m.getProperty("CHAT_ID") != null) {
			chats.put(String.join(",", others), (Long) m.getProperty("CHAT_ID"));
		}
		String line = name + " got from " + m.getProperty("FROM_NAME") + ": " + m.getBody();
		if (m.getProperty("DATA") != null) {
			line += " (data " + ((String) m.getProperty("DATA")).length() + " chars)";
		}
		String url = (String) m.getProperty("URL");
		if (url != null) {
			try (InputStream in = new URL(url).openStream()) {
				line += " (fetched " + url.substring(url.lastIndexOf('/') + 1) + ", " + in.readAllBytes().length + " bytes)";
			} catch (Exception e) {
				line += " (fetch of " + url + " failed: " + e + ")";
			}
		}
		got.append(line).append('\n');
		System.out.println("  " + line);
	}

	/**
	 * Sends the text to the users (ids joined with ","); "file:<path>" uploads that file to the OA
	 * server at rootUrl and sends it as a file message (type 6) with its URL.
	 */
	public void say(String to, String text, String rootUrl) throws Exception {
		TreeSet<String> others = new TreeSet<>(Arrays.asList(to.split(",")));
		Long chatId = others.size() > 1 ? chats.computeIfAbsent(String.join(",", others), k -> System.nanoTime()) : null;
		String url = null;
		int type = 1;
		if (text.startsWith("file:")) {
			File file = new File(text.substring(5));
			HttpURLConnection post = (HttpURLConnection) new URL(rootUrl + "ezweb/action?uploadFile=0&type=file").openConnection();
			post.setDoOutput(true);
			post.setRequestProperty("Content-Type", "multipart/form-data; boundary=chatuser");
			try (OutputStream out = post.getOutputStream()) {
				out.write(("--chatuser\r\nContent-Disposition: form-data; name=\"file0\"; filename=\"" + file.getName()
						+ "\"\r\nContent-Type: application/octet-stream\r\n\r\n").getBytes(StandardCharsets.UTF_8));
				out.write(Files.readAllBytes(file.toPath()));
				out.write("\r\n--chatuser--\r\n".getBytes(StandardCharsets.UTF_8));
			}
			try (InputStream in = post.getInputStream()) {
				url = rootUrl + JsonParser.parseString(new String(in.readAllBytes(), StandardCharsets.UTF_8)).getAsJsonObject().get("url").getAsString();
			}
			text = "[文件]";
			type = 6;
		}
		for (String userId : others) {
			Message m = new Message(userId + "@" + XmppServer.DOMAIN, Message.Type.chat);
			m.setBody(text);
			m.setProperty("ID", String.valueOf(System.nanoTime()));
			m.setProperty("FROM_NAME", name);
			m.setProperty("TO", to);
			m.setProperty("TYPE", type);
			m.setProperty("SEND_TIME", System.currentTimeMillis());
			if (chatId != null) {
				m.setProperty("CHAT_ID", chatId);
			}
			if (url != null) {
				m.setProperty("URL", url);
			}
			connection.sendPacket(m);
		}
		System.out.println("  " + name + " sent to " + to + ": " + text);
	}
}
