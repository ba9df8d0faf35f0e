/*
 * Connects stored EmailAccount settings to SimpleMailClient for sending, receiving and refetching
 * mail. Each call builds a client from the account's servers, credentials, ports and SSL flags; an
 * SSL value of 1 means on and any other value means off. Failures become a failure Result or a
 * null rather than an exception, and receipt errors are appended to oa_log_mail.log in the
 * application work directory. decodeText is a separate helper for header text.
 */
package com.ue.oa.email.util;

import android.content.Context;

import com.ue.asf.Value;
import com.ue.asf.app.ASFApplication;
import com.ue.oa.email.entity.Email;
import com.ue.oa.email.entity.EmailAccount;
import com.ue.oa.email.entity.EmailAttachment;
import com.ue.oa.util.LogUtil;
import com.ue.oa.util.Utils;

import java.io.UnsupportedEncodingException;
import java.util.Date;
import java.util.List;

import javax.mail.Message;
import javax.mail.MessagingException;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeUtility;

import xsf.Result;
import xsf.net.mail.client.SimpleMailClient;

public class MailHelper {
	public static Result sendMail(EmailAccount oa, Email m) {// 用邮箱账号和文件存储地址发送邮件
		// Failure is the default: an exception anywhere in the try block returns this result
		// unchanged.
		Result result = new Result(false, "发送失败");
		if (oa != null) {
			try {
				boolean isSSL = false;
				if (oa.getSendIsSsl() == 1) {
					isSSL = true;
				}
				SimpleMailClient themail = new SimpleMailClient(oa.getReceiveServer(), oa.getReceiveUserName(),
						oa.getReceivePassword(), oa.getSendServer(), oa.getSendUserName(), oa.getPassword(), isSSL);

				themail.setAuth(false);// 根据存放邮箱设置对象的属性配置smtpmailserver,userName,emailaddress,password
				themail.setSubject(m.getTitle());// 从文件对象中取出邮件的主题
				themail.setRecipients(Message.RecipientType.TO, m.getToList());// 从文件对象中取出接收者邮件地址数组set到RecipientType中
				themail.setRecipients(Message.RecipientType.CC, m.getCcList());// 从文件对象中取出抄送者及密送者邮件地址
				themail.setRecipients(Message.RecipientType.BCC, m.getBccList());
				themail.setFrom(new InternetAddress(oa.getAccount(), oa.getNickName()));
				themail.setSentDate(new Date());// 设置该邮件发送日期
				themail.setSendPort(oa.getSendPort());
				String content = m.getContent();
				List<EmailAttachment> attachmentList = m.getAttachments();
				if (attachmentList != null) {
					// 将附件添加进body并增加到邮件的attachments中
					for (EmailAttachment att : attachmentList) {
						// Each attachment's local path inside the body becomes a content-id
						// reference. Example: a body containing "img/a.png" for an attachment with
						// content id "x1" is sent with "cid:x1" in its place. A null body with
						// attachments throws here and ends in the default failure.
						content = content.replace(att.getPath(), MailConstants.PREFIX_CID + att.getContentId());
						themail.addAttachment(att);
					}
				}

				themail.setBody(content);// 将邮件的主体设置进对象中

				result = themail.send();// 发送邮件并返回结果类型
				// A null from send() is returned as it is, and SendTask shows its busy toast for
				// that case. Otherwise a success gets a fixed text and a failure keeps the
				// client's message.
				if (result != null) {
					if (result.getResult()) {
						result = new Result(true, "发送成功");
					} else {
						result = new Result(false, result.getMessage());
					}
				}

			} catch (Exception e) {
				e.printStackTrace();
			}
		} else {
			result = new Result(false, "发件人信息为空");
		}
		return result;
	}

	/**
	 * Synchronized on the MailHelper class, so although EmailService submits one task per account,
	 * receipts still run one at a time.
	 */
	public synchronized static Result receiveMail(Context context, EmailAccount oa) {// 接收邮件的方法
		Result result = new Result(false, "收取失败");
		if (context != null && oa != null) {
			try {
				boolean isSSL = false;
				if (oa.getReceiveIsSsl() == 1) {
					isSSL = true;
				}
				SimpleMailClient themail = new SimpleMailClient(oa.getReceiveServer(), oa.getAccount(),
						oa.getReceivePassword(), oa.getSendServer(), true, isSSL);
				themail.setReceivePort(oa.getReceivePort());

				// 读取新邮件
				int newMailCount = themail.receive(context, oa.getType(), MailConstants.INBOX, oa.getId());

				// The new-mail count appears only in the text; for example, 3 gives "收取邮件3条".
				result = new Result(true, "收取邮件" + newMailCount + "条");

			} catch (Exception e) {
				result = new Result(false, "收取失败");
				String log = "\n" + Utils.getStackTraceString(e) + "\n============================";
				LogUtil.print(ASFApplication.getWorkDir() + "oa_log_mail.log", log);
			}
		}
		return result;
	}

	/**
	 * Refetches one stored mail from the inbox by its uid and message number, using an existing
	 * client. Returns null when the client is null or the fetch throws, and leaves the client
	 * open.
	 */
	public static Email receiveMailItem(SimpleMailClient themail, EmailAccount oa, Context context, Email email) {
		Email newEamil = null;
		String uid = email.getUid();// 对方账户中该email对应的uuid
		String msgNo = email.getMsgNo();// 该email对应的msgno
		String emialId = Value.getString(email.getId());// 本地数据库中email的id
		long emailId = email.getId();// 本地数据库中emailid
		if (themail != null) {
			try {
				// 重新通过client取得这封邮件
				newEamil = themail.receiveItem(context, oa.getType(), MailConstants.INBOX, uid, msgNo, emailId);
			} catch (MessagingException e) {
				e.printStackTrace();
				String log = "\n" + Utils.getStackTraceString(e) + "\n============================";
				LogUtil.print(ASFApplication.getWorkDir() + "oa_log_mail.log", log);
			} catch (Exception e) {
				e.printStackTrace();
				String log = "\n" + Utils.getStackTraceString(e) + "\n============================";
				LogUtil.print(ASFApplication.getWorkDir() + "oa_log_mail.log", log);
			}
		}
		return newEamil;
	}

	public static void closeEmail(SimpleMailClient themail) {
		if (themail != null) {
			themail.close();
		}
	}

	/**
	 * Builds a receive client that the caller reuses with receiveMailItem and releases with
	 * closeEmail; returns null if construction throws. The account must not be null, because its
	 * SSL flag is read outside the try.
	 */
	public static SimpleMailClient getMailClient(Context context, EmailAccount oa) {
		boolean isSSL = false;
		if (oa.getReceiveIsSsl() == 1) {
			isSSL = true;
		}
		SimpleMailClient themail = null;
		try {
			themail = new SimpleMailClient(oa.getReceiveServer(), oa.getAccount(), oa.getReceivePassword(),
					oa.getSendServer(), true, isSSL);
			themail.setContext(context);
			themail.setReceivePort(oa.getReceivePort());
		} catch (Exception e) {
			e.printStackTrace();
		}
		return themail;
	}

	/**
	 * 解码
	 * 
	 * @param text
	 * @return
	 * @throws UnsupportedEncodingException
	 */
	public static String decodeText(String text) throws UnsupportedEncodingException {
		if (text == null)
			return null;
		// Encoded words starting "=?GB" or "=?gb" go through MimeUtility. Any other text is taken
		// as bytes read as ISO-8859-1 and decoded again with the platform default charset.
		if (text.startsWith("=?GB") || text.startsWith("=?gb"))
			text = MimeUtility.decodeText(text);
		else
			text = new String(text.getBytes("ISO8859_1"));
		return text;
	}

}
