package com.ue.asf.openfire;

import android.content.Context;
import android.util.Log;

import org.jivesoftware.smack.ConnectionConfiguration;
import org.jivesoftware.smack.ConnectionConfiguration.SecurityMode;
import org.jivesoftware.smack.PacketListener;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.filter.PacketTypeFilter;
import org.jivesoftware.smack.packet.Packet;
import org.jivesoftware.smack.util.StringUtils;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import xsf.net.chat.Message;
import xsf.util.StringHelper;

/**
 * Chat client of the app on an XMPP (Openfire) server. A user's JID is "userId@service"; the
 * password is given by the caller. A chat message goes to each recipient as an XMPP message: the
 * body holds the content and the packet properties hold the other fields, so the receiver gets
 * the message whole. A message with the integer properties WHAT, ARG1 and ARG2 is a notice.
 */
public class OpenfireClient {

	private static final String TAG = "OpenfireClient";

	/**
	 * The XMPP server; set by the config asset ("com.ue.asf.openfire.OpenfireClient.HOST=...").
	 * While it is empty there is no chat.
	 */
	public static String HOST = "";

	public static int PORT = 5222;

	/**
	 * The XMPP domain of the users' JIDs; empty means HOST.
	 */
	public static String SERVICE_NAME = "";

	private XMPPConnection connection;

	private OnReceiveMessage onReceiveMessage;

	public OpenfireClient(Context context) {
	}

	public void setOnReceiveMessage(OnReceiveMessage onReceiveMessage) {
		this.onReceiveMessage = onReceiveMessage;
	}

	/**
	 * Connects and logs in off the calling thread. A failure is logged and leaves the app
	 * running without chat; logging in again as the user already logged in does nothing.
	 */
	public void login(final String userId, final String password) {
		new Thread() {
			@Override
			public void run() {
				connect(userId, password);
			}
		}.start();
	}

	private synchronized void connect(String userId, String password) {
		if (StringHelper.isNullOrEmpty(HOST)) {
			Log.w(TAG, "no XMPP host set, chat is off");
			return;
		}
		try {
			if (connection != null) {
				if (connection.isAuthenticated() && userId.equals(StringUtils.parseName(connection.getUser()))) {
					return;
				}
				connection.disconnect();
			}
			ConnectionConfiguration config = new ConnectionConfiguration(HOST, PORT,
					StringHelper.isNullOrEmpty(SERVICE_NAME) ? HOST : SERVICE_NAME);
			config.setSecurityMode(SecurityMode.disabled);
			connection = new XMPPConnection(config);
			connection.connect();
			// Added before the login, so messages kept for the user while offline are not missed.
			connection.addPacketListener(packetListener, new PacketTypeFilter(org.jivesoftware.smack.packet.Message.class));
			connection.login(userId, password);
		} catch (Exception e) {
			Log.e(TAG, "XMPP login of " + userId + " failed: " + e.getMessage());
		}
	}

	/**
	 * Sends the message to each of its recipients but the sender; false when not logged in.
	 */
	public boolean send(Message message) {
		XMPPConnection conn = connection;
		if (conn == null || !conn.isAuthenticated()) {
			return false;
		}
		String to = StringHelper.join(",", message.getTo());
		for (Long userId : message.getTo()) {
			if (userId.longValue() == message.getFrom()) {
				continue;
			}
			org.jivesoftware.smack.packet.Message packet = new org.jivesoftware.smack.packet.Message(
					userId + "@" + conn.getServiceName(), org.jivesoftware.smack.packet.Message.Type.chat);
			packet.setBody(message.getContent());
			setProperty(packet, "ID", message.getId());
			setProperty(packet, "FROM_NAME", message.getFromName());
			setProperty(packet, "TO", to);
			setProperty(packet, "TYPE", message.getType());
			setProperty(packet, "URL", message.getUrl());
			setProperty(packet, "DATA", message.getData());
			setProperty(packet, "SEND_TIME", message.getSendTime().getTime());
			setProperty(packet, "CHAT_ID", message.getChatId());
			setProperty(packet, "CHAT_NAME", message.getChatName());
			conn.sendPacket(packet);
		}
		return true;
	}

	/**
	 * A property without a value is left out.
	 */
	private static void setProperty(Packet packet, String name, Object value) {
		if (value != null) {
			packet.setProperty(name, value);
		}
	}

	private PacketListener packetListener = new PacketListener() {

		@Override
		public void processPacket(Packet p) {
			org.jivesoftware.smack.packet.Message packet = (org.jivesoftware.smack.packet.Message) p;
			if (onReceiveMessage == null || packet.getType() == org.jivesoftware.smack.packet.Message.Type.error) {
				return;
			}
			if (packet.getProperty("WHAT") != null) {
				onReceiveMessage.onNotify((Integer) packet.getProperty("WHAT"), (Integer) packet.getProperty("ARG1"),
						(Integer) packet.getProperty("ARG2"));
			} else if (packet.getBody() != null) {
				onReceiveMessage.onReceived(toMessage(packet));
			}
		}
	};

	/**
	 * The sender is taken from the JID. The receiver's recipients are the others in the chat
	 * (the sender and the sender's other recipients), so a reply reaches all of them; a chat
	 * between two users has the other user's id as its chat id on each side.
	 */
	private Message toMessage(org.jivesoftware.smack.packet.Message packet) {
		Message message = new Message();
		long from = Long.parseLong(StringUtils.parseName(packet.getFrom()));
		String self = StringUtils.parseName(connection.getUser());
		List<Long> others = new ArrayList<Long>();
		others.add(from);
		String to = (String) packet.getProperty("TO");
		if (StringHelper.isNotNullAndEmpty(to)) {
			for (String userId : to.split(",")) {
				if (!userId.equals(self) && !others.contains(Long.valueOf(userId))) {
					others.add(Long.valueOf(userId));
				}
			}
		}
		Object id = packet.getProperty("ID");
		Object type = packet.getProperty("TYPE");
		Object sendTime = packet.getProperty("SEND_TIME");
		Object chatId = packet.getProperty("CHAT_ID");

		message.setId(id != null ? (String) id : packet.getPacketID());
		message.setFrom(from);
		message.setFromName((String) packet.getProperty("FROM_NAME"));
		for (Long userId : others) {
			message.addTo(userId);
		}
		message.setType(type != null ? (Integer) type : 1);
		message.setContent(packet.getBody());
		message.setUrl((String) packet.getProperty("URL"));
		message.setData((String) packet.getProperty("DATA"));
		message.setSendTime(sendTime != null ? new Date((Long) sendTime) : new Date());
		message.setChatId(others.size() == 1 || chatId == null ? from : (Long) chatId);
		message.setChatName((String) packet.getProperty("CHAT_NAME"));
		return message;
	}
}
