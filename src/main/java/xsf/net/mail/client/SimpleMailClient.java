/*
 * Sends and receives mail through JavaMail for the app's email module. Construction stores the
 * SMTP and optional receive account settings, then builds a session plus an empty MIME message and
 * multipart; the setters fill that message and send() delivers it over a new SMTP session made
 * from the shared properties, adding SSL socket settings when validateSSL is on. receive() pages
 * through a remote POP3 or IMAP folder from newest to oldest and stores each message not yet saved
 * for the account. receiveItem() reopens one message by its stored number, checks its UID, and
 * loads its body and attachments into the local store, leaving the folder open until close().
 */
package xsf.net.mail.client;

import android.content.Context;
import android.os.Handler;
import android.util.Log;

import com.sun.mail.imap.IMAPFolder;
import com.sun.mail.pop3.POP3Folder;
import com.ue.asf.ID;
import com.ue.asf.app.ASFApplication;
import com.ue.oa.config.Feature;
import com.ue.oa.email.activity.EmailBoxActivity;
import com.ue.oa.email.dao.EmailDAO;
import com.ue.oa.email.entity.Email;
import com.ue.oa.email.entity.EmailAttachment;
import com.ue.oa.email.util.EmailUtils;
import com.ue.oa.email.util.MailManager;
import com.ue.oa.email.util.ReciveOneMail;
import com.ue.oa.util.LogUtil;
import com.ue.oa.util.Utils;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import javax.activation.DataHandler;
import javax.activation.FileDataSource;
import javax.mail.BodyPart;
import javax.mail.FetchProfile;
import javax.mail.Folder;
import javax.mail.Message;
import javax.mail.MessagingException;
import javax.mail.Multipart;
import javax.mail.Session;
import javax.mail.Store;
import javax.mail.Transport;
import javax.mail.internet.AddressException;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeBodyPart;
import javax.mail.internet.MimeMessage;
import javax.mail.internet.MimeMultipart;
import javax.mail.internet.MimeUtility;

import org.json.JSONObject;

import xsf.Config;
import xsf.Result;
import xsf.Value;
import xsf.util.DateHelper;
import xsf.util.StringHelper;

public class SimpleMailClient {
	/**
	 * Shared by every session this client builds; setSmtpHost, setAuth and applySslProperties
	 * write into it, and send and checkMail read it when they create their sessions.
	 */
	private Properties properties = new Properties();
	private Session session;

	/**
	 * Message under construction and its parts; getSession replaces both, so calling it again
	 * drops anything already set.
	 */
	private MimeMessage mimeMessage;
	private Multipart multipart;

	private Store store;
	private Folder folder;

	private boolean validateSSL = false;
	private final String SSL_FACTORY = "javax.net.ssl.SSLSocketFactory";

	private String smtpHost;
	private String smtpUser;
	private String smtpPassword;

	private String receiveHost;
	private String receiveUser;
	private String receivePassword;

	/**
	 * Only the SMTP side is filled here, so receive and receiveItem have no host or credentials
	 * when a client is built this way.
	 */
	public SimpleMailClient(String smtpHost, String sender, String password)
			throws Exception {
		this.smtpHost = smtpHost;
		this.smtpUser = sender;
		this.smtpPassword = password;

		setSmtpHost(smtpHost);
		if (!getSession()) {
			throw new Exception("获取会话失败！");
		}
	}

	/**
	 * Fails with an exception when getSession cannot build the session and message, so a
	 * constructed client always has a message ready to fill.
	 */
	public SimpleMailClient(String receiveHost, String receiverUser,
			String receiverPass, String smtpHost, String sender,
			String password, boolean toValidateSSL) throws Exception {
		this.receiveHost = receiveHost;
		this.receiveUser = receiverUser;
		this.receivePassword = receiverPass;

		this.smtpHost = smtpHost;
		this.smtpUser = sender;
		this.smtpPassword = password;

		this.validateSSL = toValidateSSL;
		setSmtpHost(smtpHost);
		if (!getSession()) {
			throw new Exception("获取会话失败！");
		}
	}

	public SimpleMailClient() throws Exception {
		this(Config.MAIL_SERVER, Config.MAIL_USER, Config.MAIL_PASSWORD);
	}

	public boolean isValidateSSL() {
		return validateSSL;
	}

	public void setValidateSSL(boolean validateSSL) {
		this.validateSSL = validateSSL;
	}

	/**
	 * SMTP user and password are taken from the receive account.
	 */
	public SimpleMailClient(String receiveHost, String receiverUser,
			String receiverPass, String stmpHost, boolean sameAccount,
			boolean validateSSL) throws Exception {
		this(receiveHost, receiverUser, receiverPass, stmpHost, receiverUser,
				receiverPass, validateSSL);
	}

	public void setSmtpHost(String smtphost) {
		this.smtpHost = smtphost;
		properties.put("mail.smtp.host", this.smtpHost);
	}

	/**
	 * Returns false on failure instead of throwing; the constructors turn that false into an
	 * exception.
	 */
	public boolean getSession() {

		boolean result = false;
		try {
			session = Session.getDefaultInstance(properties, null);
		} catch (Exception e1) {
			e1.printStackTrace();
			return result;
		}

		try {
			mimeMessage = new MimeMessage(session);
			multipart = new MimeMultipart();
			result = true;
		} catch (Exception e1) {
			e1.printStackTrace();
		}
		return result;
	}

	/**
	 * Only has an effect on sessions created afterwards, such as the ones send and checkMail build
	 * from these properties.
	 */
	public void setAuth(boolean auth) {
		properties.put("mail.smtp.auth", auth ? "true" : "false");
	}

	public void setSubject(String mailaddr) throws MessagingException {
		mimeMessage.setSubject(mailaddr);
	}

	/**
	 * Each call adds another HTML part after any earlier parts and attachments, with a charset
	 * meta tag put in front of the markup.
	 */
	public void setBody(String mailbody) throws MessagingException {
		BodyPart bp = new MimeBodyPart();
		bp.setContent("<meta http-equiv=Content-Type content=text/html; charset=utf-8>"
				+ mailbody, "text/html;charset=utf-8");
		multipart.addBodyPart(bp);
	}

	/**
	 * The file name is MIME-encoded so non-ASCII names survive in headers; if encoding fails the
	 * name is left null.
	 */
	public void addAttachment(EmailAttachment emailAtt)
			throws MessagingException {
		String fileName = emailAtt.getPath();
		int de = emailAtt.getDisposition();
		BodyPart bp = new MimeBodyPart();
		FileDataSource fileds = new FileDataSource(fileName);
		bp.setDataHandler(new DataHandler(fileds));
		String fname = null;
		try {
			fname = MimeUtility.encodeText(fileds.getName());
		} catch (UnsupportedEncodingException e1) {
			e1.printStackTrace();
		}
		bp.setFileName(fname);
		// Disposition 1 marks an inline part and gives it the attachment's Content-ID, so HTML in
		// the body can refer to it by cid.
		if (de == 1) {
			bp.setDisposition("inline");
			bp.setHeader("Content-ID", emailAtt.getContentId());
		}
		multipart.addBodyPart(bp);
	}

	/**
	 * Each map supplies ACCOUNT as the address and NICK_NAME as the display name; a null list or
	 * type leaves the message unchanged.
	 */
	public void setRecipients(Message.RecipientType type,
			List<Map<String, String>> recipients) throws MessagingException {
		if (recipients == null || type == null) {
			return;
		}
		// Slots stay null for null maps or names that fail to encode, and are dropped before the
		// recipients are set.
		InternetAddress[] address = new InternetAddress[recipients.size()];

		for (int i = 0; i < recipients.size(); i++) {
			Map<String, String> re = recipients.get(i);
			if (re == null) {
				continue;
			}

			String nick_name = re.get("NICK_NAME");
			// A nickname that is itself an address is swapped for the name EmailUtils derives from
			// it, as is an empty nickname below.
			if (EmailUtils.isEmail(nick_name)) {
				nick_name = EmailUtils.getNameByEmail(nick_name);
			}

			String email = re.get("ACCOUNT");
			try {
				if (StringHelper.isNullOrEmpty(nick_name)) {
					address[i] = new InternetAddress(email,
							EmailUtils.getNameByEmail(email));
				} else {
					address[i] = new InternetAddress(email, nick_name);
				}
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
		}
		List<InternetAddress> valid = new ArrayList<InternetAddress>();
		for (InternetAddress a : address) {
			if (a != null) {
				valid.add(a);
			}
		}
		// Replaces any recipients of this type set earlier, including ones from setTo, setCC or
		// setBCC.
		mimeMessage.setRecipients(type,
				valid.toArray(new InternetAddress[valid.size()]));
	}

	public void setSentDate(Date date) throws MessagingException {
		mimeMessage.setSentDate(date);
	}

	public void setFrom(InternetAddress address) throws AddressException,
			MessagingException {
		mimeMessage.setFrom(address);
	}

	/**
	 * Accepts a comma-separated list; InternetAddress.parse throws AddressException on malformed
	 * input.
	 */
	public void setTo(String addr) throws AddressException, MessagingException {
		mimeMessage.setRecipients(Message.RecipientType.TO,
				InternetAddress.parse(addr));
	}

	public void setCC(String addr) throws AddressException, MessagingException {
		mimeMessage.setRecipients(Message.RecipientType.CC,
				InternetAddress.parse(addr));
	}

	public void setBCC(String addr) throws AddressException, MessagingException {
		mimeMessage.setRecipients(Message.RecipientType.BCC,
				InternetAddress.parse(addr));
	}

	/**
	 * Zero or negative means the transport is told -1, which JavaMail reads as the protocol's
	 * default port.
	 */
	private int sendPort;

	public int getSendPort() {
		return sendPort;
	}

	public void setSendPort(int sendPort) {
		this.sendPort = sendPort;
	}

	private int receivePort = -1;

	public void setReceivePort(int receivePort) {
		// Zero or negative ports are stored as -1, the default-port value passed to Store.connect.
		this.receivePort = receivePort > 0 ? receivePort : -1;
	}

	/**
	 * Succeeds only if an SMTP connection and login go through; the connection is closed straight
	 * away and any error just returns false.
	 */
	public boolean checkMail() {

		boolean isChecked = false;
		try {
			applySslProperties();
			Session ses = Session.getInstance(properties, null);
			ses.setDebug(false);
			Transport transport = ses.getTransport("smtp");
			transport.connect((String) properties.get("mail.smtp.host"),
					sendPort > 0 ? sendPort : -1, smtpUser, smtpPassword);

			isChecked = true;
			transport.close();
		} catch (Exception mex) {
			mex.printStackTrace();
		}

		return isChecked;

	}

	/**
	 * Sends the message over a new session built from the current properties, so later changes to
	 * auth or SSL settings apply.
	 */
	public Result send() {
		Result result;
		try {
			// saveChanges is needed after attaching the multipart so MIME headers such as
			// Content-Type match the new content.
			mimeMessage.setContent(multipart);
			mimeMessage.saveChanges();
			Log.e("MAIL", "正在发送邮件....");
			applySslProperties();
			Session ses = Session.getInstance(properties, null);
			Transport transport = ses.getTransport("smtp");
			try {
				transport.connect((String) properties.get("mail.smtp.host"),
						sendPort > 0 ? sendPort : -1, smtpUser, smtpPassword);

				transport.sendMessage(mimeMessage, mimeMessage.getAllRecipients());
			} finally {
				// Closing in finally releases the connection even when login or sending throws.
				transport.close();
			}
			result = new Result(true, "发送成功");
		} catch (Exception e) {
			e.printStackTrace();

			// Failures are written with their stack trace to oa_log_mail.log in the app work
			// directory and reported as a false Result.
			String msg = "邮件发送失败！";
			String path = ASFApplication.getWorkDir();
			path += "oa_log_mail.log";
			LogUtil.print(path, msg + "\n" + Utils.getStackTraceString(e));
			result = new Result(false, msg);
		}
		return result;
	}

	/**
	 * Switches SMTP to an SSL socket factory without plain fallback; the socket factory port is
	 * set only when a positive send port is given.
	 */
	private void applySslProperties() {
		if (isValidateSSL()) {
			properties.setProperty("mail.smtp.socketFactory.class",
					SSL_FACTORY);
			properties.setProperty("mail.smtp.socketFactory.fallback",
					"false");
			if (getSendPort() > 0) {
				properties.setProperty("mail.smtp.socketFactory.port",
						getSendPort() + "");
			}
		}
	}

	/**
	 * Runs send on a new thread and discards its Result, so callers learn nothing of failure.
	 */
	public void asynSend() {
		new Thread() {
			@Override
			public void run() {
				send();
			}
		}.start();
	}

	/**
	 * Returns the folder's total message count, not how many messages were new; uses local store
	 * and folder variables, so close() does not touch them.
	 */
	public int receive(Context ctx, String protocol, String folderName,
			long accountId) throws Exception {
		long t = System.currentTimeMillis();
		long elapsed;

		String storeType = protocol;

		// SSL turns the protocol name into its secure store, e.g. pop3 into pop3s or imap into
		// imaps.
		if (isValidateSSL()) {
			storeType += "s";
		}

		long time1 = 0;

		Store store = session.getStore(storeType);
		store.connect(receiveHost, receivePort, receiveUser, receivePassword);
		Folder folder = null;
		int inMails;
		try {

		if (Feature.DEBUG) {
			elapsed = System.currentTimeMillis() - t;
			Log.e("MAIL", "connect time:" + elapsed);
		}

		folder = store.getFolder(folderName);
		folder.open(Folder.READ_ONLY);

		// 获得邮件的总数目
		inMails = folder.getMessageCount();

		int pageCount = 10; // 每页邮件数
		// Rounds up so a partial last page is still read, e.g. 23 messages give 3 pages.
		int pages = inMails / pageCount;
		if (inMails % pageCount != 0) {
			pages += 1;
		}

		System.out.println("邮件总共有：" + inMails);

		// pages are walked from the newest message backwards
		for (int i = 1; i < pages + 1; i++) {
			// Each page covers ten numbers ending at end; with 23 messages, page 1 is 14 to 23,
			// page 2 is 4 to 13, and page 3 computes -6 to 3, clamped to 1 to 3.
			int start = inMails - i * 9 - (i - 1) * 1;
			int end = inMails - (i - 1) * pageCount;
			if (end > inMails) {
				end = inMails;
			}
			if (start <= 0) {
				start = 1;
			}
			System.out.println("start:" + start + "-----end:" + end);
			Message[] message;
			// Both branches fetch only envelopes first, and differ in how the UID is read: a
			// string for POP3, a number made into text for IMAP.
			if (folder instanceof POP3Folder) {
				POP3Folder pFolder = (POP3Folder) folder;
				FetchProfile profile = new FetchProfile();
				profile.add(FetchProfile.Item.ENVELOPE);

				message = folder.getMessages(start, end);
				folder.fetch(message, profile);

				if (Feature.DEBUG) {
					elapsed = System.currentTimeMillis() - t;
					Log.e("MAIL", "fetch time:" + elapsed);
				}

				for (int msgNum = 0, l = message.length; msgNum < l; msgNum++) {

					if (Feature.DEBUG) {
						time1 = System.currentTimeMillis();
					}
					Message msg = message[msgNum];
					ensureOpen(msg);

					ReciveOneMail pmm = new ReciveOneMail((MimeMessage) msg,
							ctx);
					String uid = pFolder.getUID(msg);

					processReceivedMail(ctx, uid, msg, pmm, accountId);

					if (Feature.DEBUG) {
						String subject = null;
						try {
							subject = MimeUtility.decodeText(msg.getSubject());
						} catch (Exception e) {
							e.printStackTrace();
						}
						String str2 = "Time:"
								+ (System.currentTimeMillis() - time1)
								+ ",Subject:" + subject + ",UID=" + uid;
						Log.e("MAIL", str2);
					}
				}
			}

			else if (folder instanceof IMAPFolder) {
				IMAPFolder pFolder = (IMAPFolder) folder;
				FetchProfile profile = new FetchProfile();
				profile.add(FetchProfile.Item.ENVELOPE);

				message = folder.getMessages(start, end);
				folder.fetch(message, profile);
				for (int msgNum = 0, l = message.length; msgNum < l; msgNum++) {
					Message msg = message[msgNum];
					ensureOpen(msg);

					ReciveOneMail pmm = new ReciveOneMail((MimeMessage) msg,
							ctx);
					String uid = pFolder.getUID(msg) + "";

					processReceivedMail(ctx, uid, msg, pmm, accountId);
				}
			}
		}

		} finally {
			// The folder is closed without expunging, and the store is closed even when reading
			// fails.
			if (folder != null && folder.isOpen()) {
				folder.close(false);
			}
			store.close();
		}

		if (Feature.DEBUG) {
			elapsed = System.currentTimeMillis() - t;
			Log.e("MAIL", "receive time:" + elapsed);
		}

		System.out.println("-----------------接收完成------------------");

		return inMails;
	}

	/**
	 * Saves a message only when its UID is not yet stored for this account, so running receive
	 * again adds no duplicates.
	 */
	private static void processReceivedMail(Context mContext, String uid,
			Message msg, ReciveOneMail pmm, long accountId) throws Exception {
		System.currentTimeMillis();
		EmailDAO mailDao = new EmailDAO(mContext);
		if (!mailDao.isMailExist(uid, accountId)) {
			// Counter of newly saved mails, raised once for each message stored here.
			EmailUtils.NEW_EMAIL_COUNT++;
			long id = ID.get16bID();
			String sender = pmm.getFrom();
			String recipients = pmm.getMailAddress("TO");
			String carbonCopy = pmm.getMailAddress("CC");
			String blindCarbonCopy = pmm.getMailAddress("BCC");
			pmm.setDateFormat("yyyy-MM-dd HH:mm:ss");
			String title = pmm.getSubject();
			String sentDate = pmm.getSentDate();
			int isRead = pmm.isNew(msg) ? 1 : 0;
			int msgNo = msg.getMessageNumber();
			EmailUtils.saveEmailUser(sender, mContext);
			EmailUtils.saveEmailUser(recipients, mContext);
			EmailUtils.saveEmailUser(carbonCopy, mContext);
			Email mail = new Email();
			mail.setId(id);
			mail.setUid(uid);
			mail.setAccountId(accountId);
			mail.setTitle(title);
			mail.setSender(sender);
			mail.setRecipients(recipients);
			mail.setCarbonCopy(carbonCopy);
			mail.setBlindCarbonCopy(blindCarbonCopy);
			mail.setType("INBOX");
			mail.setSentDate(sentDate);
			mail.setCreateTime(DateHelper.getToDayLongString());
			mail.setIsRead(isRead);
			mail.setIsForward("0");
			mail.setIsReply("0");
			mail.setState(1);
			// The server message number is kept so receiveItem can later fetch the message
			// directly.
			mail.setMsgNo(Value.getString(Integer.valueOf(msgNo)));
			List<JSONObject> list = pmm.getAttach();
			MailManager.saveMailAndAtt(mailDao, mail, list);
			// Sends an empty message to the mailbox screen's handler, if one is set, after each
			// save.
			Handler handler = EmailBoxActivity.handler;
			if (handler != null) {
				handler.sendMessage(android.os.Message.obtain());
				System.out.println("sendmessage");
			}
		}
	}

	/**
	 * Leaves the store and folder open in the fields; close() must be called afterwards to release
	 * them.
	 */
	public Email receiveItem(Context ctx, String protocol, String folderName,
			String uid, String msgNo, long emailId) throws Exception {

		String storeType = protocol;
		if (isValidateSSL()) {
			storeType += "s";
		}
		store = session.getStore(storeType);
		store.connect(receiveHost, receivePort, receiveUser, receivePassword);
		folder = store.getFolder(folderName);
		folder.open(Folder.READ_ONLY);

		Email email = null;
		if (folder instanceof POP3Folder) {
			POP3Folder pFolder = (POP3Folder) folder;
			email = getAttachment(ctx, pFolder, uid, msgNo, emailId);
			// A null result means the stored number no longer points at this UID, as happens when
			// server numbering shifts; numbers are resynced from the server by UID and the lookup
			// is tried once more.
			if (email == null) {
				updateAllMsgNo(ctx, pFolder);
				EmailDAO mailDAO = new EmailDAO(ctx);
				String newMsgNo = mailDAO.getMsgNoByUid(uid);
				email = getAttachment(ctx, pFolder, uid, newMsgNo, emailId);
			}
		} else if (folder instanceof IMAPFolder) {
			IMAPFolder pFolder = (IMAPFolder) folder;
			email = getAttachment(ctx, pFolder, uid, msgNo, emailId);
			if (email == null) {
				updateAllMsgNo(ctx, pFolder);
				EmailDAO mailDAO = new EmailDAO(ctx);
				String newMsgNo = mailDAO.getMsgNoByUid(uid);
				email = getAttachment(ctx, pFolder, uid, newMsgNo, emailId);
			}
		}
		return email;
	}

	/**
	 * Walks every message in the folder and writes its current number against its UID in the local
	 * store.
	 */
	private void updateAllMsgNo(Context ctx, Folder folder) throws Exception {
		EmailDAO mailDAO = new EmailDAO(ctx);
		Message[] messages = folder.getMessages();
		for (int msgNum = 0, l = messages.length; msgNum < l; msgNum++) {
			Message msg = messages[msgNum];
			ensureOpen(msg);
			String newMsgNo = msg.getMessageNumber() + "";
			String newUid = getUID(folder, msg);
			boolean success = mailDAO.updateMsgNoByUid(newUid, newMsgNo);
			if (Feature.DEBUG) {
				Log.e("MAIL", "success" + success + " newUid:" + newUid
						+ " , newMsgNo:" + newMsgNo);
			}

		}
	}

	/**
	 * Returns null unless the message at the given number carries the expected UID, compared
	 * without regard to case.
	 */
	private Email getAttachment(Context ctx, Folder pFolder, String uid,
			String msgNo, long emailId) throws Exception {
		Email email = null;
		// A negative value, such as the -1 fallback given here, skips the lookup and yields null.
		int no = Value.getInt(msgNo, -1);
		if (no >= 0) {
			Message msg = pFolder.getMessage(no);
			ensureOpen(msg);
			String ruid = getUID(pFolder, msg);
			if (StringHelper.isNotNullAndEmpty(ruid) && ruid.equalsIgnoreCase(uid)) {
				ReciveOneMail pmm = new ReciveOneMail((MimeMessage) msg, ctx);
				email = processReceivedMailItem(msg, pmm, emailId);
			}

		}
		return email;
	}

	/**
	 * Folders other than POP3 or IMAP give an empty string, which never passes the UID match in
	 * getAttachment.
	 */
	private String getUID(Folder folder, Message msg) throws Exception {
		String uid = "";
		if (folder instanceof POP3Folder) {
			POP3Folder pFolder = (POP3Folder) folder;
			uid = pFolder.getUID(msg);
		} else if (folder instanceof IMAPFolder) {
			IMAPFolder pFolder = (IMAPFolder) folder;
			uid = pFolder.getUID(msg) + "";
		}
		return uid;
	}

	private void ensureOpen(Message msg) {
	}

	/**
	 * Does nothing unless both the store and folder fields are set, as after receiveItem; if
	 * closing throws, the fields keep their values.
	 */
	public void close() {
		if (store != null && folder != null) {
			try {
				folder.close(false);
				store.close();
				folder = null;
				store = null;
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Used by processReceivedMailItem to open the local store, so setContext must be called before
	 * receiveItem.
	 */
	private Context context;

	public void setContext(Context context) {
		this.context = context;
	}

	/**
	 * Parses the body, saves attachments when there are any, writes the content to the stored
	 * email with the given id, and replaces its stored attachment rows.
	 */
	public Email processReceivedMailItem(Message msg, ReciveOneMail pmm,
			long id) throws Exception {

		pmm.getMailContent(msg);
		int isHaveAtt = 0;
		if (pmm.isContainAttach(msg)) {
			isHaveAtt = 1;
		} // 判断是否包含附件

		java.util.List<JSONObject> list = null;

		Email e = new Email();

		if (isHaveAtt == 1) {
			pmm.saveAttchment(msg, true);
			list = pmm.getAttach();
			e.setAttachments(pmm.getEmailAtt());
		}

		String content = pmm.getBodyText();
		e.setContent(content);
		e.setIsHaveAtt(isHaveAtt);
		// Built from the field set by setContext, not from the context passed to receiveItem.
		EmailDAO mailDAO = new EmailDAO(context);
		mailDAO.updateContent(content, 1, id);

		// Old attachment rows are cleared before the new list is saved, so repeat loads of one
		// message do not pile up rows.
		mailDAO.clearAttchmentById(id);

		MailManager.saveAttByJsonList(mailDAO, list, id);

		return e;

	}

	/**
	 * Sends a sample HTML mail using the account settings from Config through the default
	 * constructor.
	 */
	public static void main(String[] args) throws Exception {
		String mailbody = "<meta http-equiv=Content-Type content=text/html; charset=gb2312>"
				+ "<div align=center><a href=http://www.csdn.net> csdn </a></div>";

		SimpleMailClient themail = new SimpleMailClient();
		themail.setAuth(true);
		themail.setSubject("标题");
		themail.setBody(mailbody);
		themail.setTo("recipient@mail.example");
		Result result = themail.send();

		if (!result.getResult()) {
		}
	}
}
