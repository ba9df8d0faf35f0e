package com.ue.oa.email.util;

import android.content.Context;

import com.ue.asf.app.ASFApplication;
import com.ue.asf.util.JSONHelper;
import com.ue.oa.email.entity.EmailAttachment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import javax.mail.BodyPart;
import javax.mail.Flags;
import javax.mail.Message;
import javax.mail.Multipart;
import javax.mail.Part;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeMessage;
import javax.mail.internet.MimeUtility;

import org.json.JSONObject;

/**
 * 解析一封收到的邮件: addresses, subject, date, body text and attachments. Attachments are saved
 * under the work dir's "email/file/"; inline ones keep their Content-ID so the body's "cid:"
 * references can be pointed at the saved files.
 */
public class ReciveOneMail {

	private MimeMessage mimeMessage;
	private Context context;
	private StringBuffer bodyText = new StringBuffer();
	private String dateFormat = "yyyy-MM-dd HH:mm:ss";
	private List<JSONObject> attach = new ArrayList<JSONObject>();
	private List<EmailAttachment> emailAtt = new ArrayList<EmailAttachment>();

	public ReciveOneMail(MimeMessage mimeMessage, Context context) {
		this.mimeMessage = mimeMessage;
		this.context = context;
	}

	public void setDateFormat(String format) {
		this.dateFormat = format;
	}

	/**
	 * 发件人: "name<address>", or the address alone when there is no name.
	 */
	public String getFrom() throws Exception {
		javax.mail.Address[] from = mimeMessage.getFrom();
		if (from == null || from.length == 0) {
			return "";
		}
		return formatAddress((InternetAddress) from[0]);
	}

	/**
	 * 收件人/抄送/密送 (type "TO", "CC" or "BCC"), joined with ",".
	 */
	public String getMailAddress(String type) throws Exception {
		Message.RecipientType recipientType;
		if ("TO".equalsIgnoreCase(type)) {
			recipientType = Message.RecipientType.TO;
		} else if ("CC".equalsIgnoreCase(type)) {
			recipientType = Message.RecipientType.CC;
		} else if ("BCC".equalsIgnoreCase(type)) {
			recipientType = Message.RecipientType.BCC;
		} else {
			throw new IllegalArgumentException("unknown address type: " + type);
		}
		javax.mail.Address[] addresses = mimeMessage.getRecipients(recipientType);
		StringBuilder builder = new StringBuilder();
		if (addresses != null) {
			for (javax.mail.Address address : addresses) {
				if (builder.length() > 0) {
					builder.append(",");
				}
				builder.append(formatAddress((InternetAddress) address));
			}
		}
		return builder.toString();
	}

	private String formatAddress(InternetAddress address) throws Exception {
		String personal = address.getPersonal();
		String mail = address.getAddress() == null ? "" : address.getAddress();
		if (personal == null || personal.length() == 0) {
			return mail;
		}
		return MimeUtility.decodeText(personal) + "<" + mail + ">";
	}

	public String getSubject() throws Exception {
		String subject = mimeMessage.getSubject();
		return subject == null ? "" : MimeUtility.decodeText(subject);
	}

	public String getSentDate() throws Exception {
		Date date = mimeMessage.getSentDate();
		return date == null ? "" : new SimpleDateFormat(dateFormat).format(date);
	}

	/**
	 * True once the message carries the SEEN flag: its caller stores this as the mail's read state.
	 */
	public boolean isNew(Message message) throws Exception {
		return message.getFlags().contains(Flags.Flag.SEEN);
	}

	/**
	 * 读取正文: text/plain and text/html parts (html preferred inside multipart/alternative).
	 */
	public void getMailContent(Part part) throws Exception {
		if (part.isMimeType("text/plain") || part.isMimeType("text/html")) {
			if (!isAttachment(part)) {
				bodyText.append((String) part.getContent());
			}
		} else if (part.isMimeType("multipart/alternative")) {
			Multipart multipart = (Multipart) part.getContent();
			Part chosen = null;
			for (int i = 0; i < multipart.getCount(); i++) {
				BodyPart bodyPart = multipart.getBodyPart(i);
				if (chosen == null || bodyPart.isMimeType("text/html")) {
					chosen = bodyPart;
				}
			}
			if (chosen != null) {
				getMailContent(chosen);
			}
		} else if (part.isMimeType("multipart/*")) {
			Multipart multipart = (Multipart) part.getContent();
			for (int i = 0; i < multipart.getCount(); i++) {
				getMailContent(multipart.getBodyPart(i));
			}
		} else if (part.isMimeType("message/rfc822")) {
			getMailContent((Part) part.getContent());
		}
	}

	/**
	 * 正文; inline images point at their saved files once saveAttchment ran.
	 */
	public String getBodyText() {
		String text = bodyText.toString();
		for (EmailAttachment att : emailAtt) {
			if (att.getContentId() != null && att.getPath() != null) {
				text = text.replace(MailConstants.PREFIX_CID + att.getContentId(), "file://" + att.getPath());
			}
		}
		return text;
	}

	/**
	 * 是否含有附件 (inline parts count too).
	 */
	public boolean isContainAttach(Part part) throws Exception {
		if (part.isMimeType("multipart/*")) {
			Multipart multipart = (Multipart) part.getContent();
			for (int i = 0; i < multipart.getCount(); i++) {
				BodyPart bodyPart = multipart.getBodyPart(i);
				if (isAttachment(bodyPart) || isContainAttach(bodyPart)) {
					return true;
				}
			}
		} else if (part.isMimeType("message/rfc822")) {
			return isContainAttach((Part) part.getContent());
		}
		return false;
	}

	private boolean isAttachment(Part part) throws Exception {
		String disposition = part.getDisposition();
		return Part.ATTACHMENT.equalsIgnoreCase(disposition)
				|| (Part.INLINE.equalsIgnoreCase(disposition) && part.getFileName() != null)
				|| (disposition == null && part.getFileName() != null && !part.isMimeType("multipart/*"));
	}

	/**
	 * 保存附件 to the work dir's "email/file/"; with recursive, parts nested in multiparts too.
	 */
	public void saveAttchment(Part part, boolean recursive) throws Exception {
		if (part.isMimeType("multipart/*")) {
			Multipart multipart = (Multipart) part.getContent();
			for (int i = 0; i < multipart.getCount(); i++) {
				BodyPart bodyPart = multipart.getBodyPart(i);
				if (isAttachment(bodyPart)) {
					saveFile(bodyPart);
				} else if (recursive) {
					saveAttchment(bodyPart, true);
				}
			}
		} else if (part.isMimeType("message/rfc822") && recursive) {
			saveAttchment((Part) part.getContent(), true);
		}
	}

	private void saveFile(Part part) throws Exception {
		String fileName = part.getFileName() == null ? "attachment" : new File(MimeUtility.decodeText(part.getFileName())).getName();
		File dir = new File(ASFApplication.getWorkDir() + "email/file/");
		dir.mkdirs();
		File file = new File(dir, fileName);
		for (int i = 1; file.exists(); i++) {
			file = new File(dir, i + "_" + fileName);
		}
		InputStream in = part.getInputStream();
		try {
			OutputStream out = new FileOutputStream(file);
			try {
				byte[] buffer = new byte[8192];
				int len;
				while ((len = in.read(buffer)) != -1) {
					out.write(buffer, 0, len);
				}
			} finally {
				out.close();
			}
		} finally {
			in.close();
		}
		int disposition = Part.INLINE.equalsIgnoreCase(part.getDisposition()) ? MailConstants.ATTACHMENT_INLINE : 0;
		String[] ids = part.getHeader("Content-ID");
		String contentId = ids == null || ids.length == 0 ? null : ids[0].replaceAll("[<>]", "");

		JSONObject obj = new JSONObject();
		JSONHelper.put(obj, "name", fileName);
		JSONHelper.put(obj, "path", file.getAbsolutePath());
		JSONHelper.put(obj, "type", getType(fileName));
		JSONHelper.put(obj, "attachmentSize", String.valueOf(file.length()));
		JSONHelper.put(obj, "disposition", disposition);
		JSONHelper.put(obj, "contentId", contentId);
		attach.add(obj);

		EmailAttachment att = new EmailAttachment();
		att.setTitle(fileName);
		att.setPath(file.getAbsolutePath());
		att.setType(getType(fileName));
		att.setSize(String.valueOf(file.length()));
		att.setDisposition(disposition);
		att.setContentId(contentId);
		emailAtt.add(att);
	}

	/**
	 * 附件类型: 2 image, 3 audio, 5 video, 7 vcard, 6 other files.
	 */
	private int getType(String fileName) {
		String name = fileName.toLowerCase();
		if (name.matches(".*\\.(jpg|jpeg|png|gif|bmp)$")) {
			return 2;
		} else if (name.matches(".*\\.(amr|mp3|wav|aac|m4a)$")) {
			return 3;
		} else if (name.matches(".*\\.(mp4|3gp|avi|mov)$")) {
			return 5;
		} else if (name.endsWith(".vcard")) {
			return 7;
		}
		return 6;
	}

	public List<JSONObject> getAttach() {
		return attach;
	}

	public List<EmailAttachment> getEmailAtt() {
		return emailAtt;
	}
}
