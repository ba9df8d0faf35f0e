package com.ue.oa.email;

import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.GreenMailUtil;
import com.icegreen.greenmail.util.ServerSetup;

import jakarta.mail.Message;
import jakarta.mail.internet.InternetAddress;
import jakarta.mail.internet.MimeBodyPart;
import jakarta.mail.internet.MimeMessage;
import jakarta.mail.internet.MimeMultipart;
import jakarta.mail.internet.MimeUtility;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONObject;

import stubs.oaserver.OAServer;

/**
 * The mail server of runs and tests (not app code): GreenMail on 127.0.0.1 (SMTP, POP3, IMAP) with a
 * mailbox for each seeded user of the OA server (oa-seed.json: "mail" as address and login,
 * "password") and a few messages between them, one with an attachment.
 */
public final class MailServer {

	/** The protocols' usual ports (25, 110, 143), or free ones. */
	public static GreenMail start(boolean defaultPorts) throws Exception {
		ServerSetup[] setups = { new ServerSetup(25, "127.0.0.1", "smtp"), new ServerSetup(110, "127.0.0.1", "pop3"),
				new ServerSetup(143, "127.0.0.1", "imap") };
		GreenMail mail = new GreenMail(defaultPorts ? setups : ServerSetup.dynamicPort(setups));
		mail.start();
		try (InputStream in = OAServer.class.getResourceAsStream("oa-seed.json")) {
			JSONArray users = new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8)).getJSONArray("users");
			for (int i = 0; i < users.length(); i++) {
				JSONObject u = users.getJSONObject(i);
				mail.setUser(u.getString("mail"), u.getString("mail"), u.getString("password"));
			}
		}
		send(mail, "李娜", "lina@oa.test", "zhangwei@oa.test", "年度工作总结初稿", "张主任：<br>年度工作总结初稿已完成，请审阅。", null, 30);
		send(mail, "王强", "wangqiang@oa.test", "zhangwei@oa.test", "机房巡检报告", "本周机房巡检报告见附件。",
				"巡检报告.txt", 20);
		send(mail, "张伟", "zhangwei@oa.test", "lina@oa.test", "关于元旦值班安排", "请财务处于本周五前报送值班表。", null, 10);
		return mail;
	}

	/** Sends one HTML message over the server's SMTP, with a small text attachment if named, dated some minutes ago. */
	public static void send(GreenMail mail, String name, String from, String to, String subject, String html, String attachment,
			int minutesAgo)
			throws Exception {
		MimeMessage msg = new MimeMessage(GreenMailUtil.getSession(mail.getSmtp().getServerSetup()));
		msg.setFrom(new InternetAddress(from, name, "UTF-8"));
		msg.setRecipients(Message.RecipientType.TO, InternetAddress.parse(to));
		msg.setSubject(subject, "UTF-8");
		MimeMultipart body = new MimeMultipart();
		MimeBodyPart text = new MimeBodyPart();
		text.setContent(html, "text/html;charset=UTF-8");
		body.addBodyPart(text);
		if (attachment != null) {
			MimeBodyPart file = new MimeBodyPart();
			file.setText(subject + "\n", "UTF-8");
			file.setFileName(MimeUtility.encodeText(attachment, "UTF-8", null));
			file.setDisposition(MimeBodyPart.ATTACHMENT);
			body.addBodyPart(file);
		}
		msg.setContent(body);
		msg.setSentDate(new Date(System.currentTimeMillis() - minutesAgo * 60000L));
		GreenMailUtil.sendMimeMessage(msg);
	}
}
