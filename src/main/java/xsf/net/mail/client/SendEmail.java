/*
 * Sends one HTML email over SMTP using the host, credentials and auth flag fixed at construction.
 * sendEmail builds a fresh Session on each call and fills a MimeMessage with sender, recipient,
 * subject and date. It hands the message to Transport.send and reports the outcome in a Result
 * instead of throwing.
 */
package xsf.net.mail.client;

import java.util.Date;
import java.util.Properties;

import javax.mail.Authenticator;
import javax.mail.Message;
import javax.mail.MessagingException;
import javax.mail.Multipart;
import javax.mail.PasswordAuthentication;
import javax.mail.Session;
import javax.mail.Transport;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeBodyPart;
import javax.mail.internet.MimeMessage;
import javax.mail.internet.MimeMultipart;

import xsf.Result;

/***
 * 发送邮件类
 */
public class SendEmail {

	/**
	 * The user and password are read only when authRequired is true; otherwise no login is
	 * supplied.
	 */
	private String smtpHost;
	private String smtpUser;
	private String smtpPassword;
	private boolean authRequired;

	public SendEmail(String smtpHost, String smtpUser, String smtpPassword,
			boolean authRequired) {
		this.smtpHost = smtpHost;
		this.smtpUser = smtpUser;
		this.smtpPassword = smtpPassword;
		this.authRequired = authRequired;
	}

	/**
	 * Never throws: any failure is caught and reported as a false Result carrying the exception
	 * message.
	 */
	public Result sendEmail(String recipientAddress, String subject,
			String content, String senderaddress) {
		Result result = new Result();
		Properties props = new Properties();
		props.put("mail.smtp.host", this.smtpHost);
		// The mail.smtp.auth property is given as the text "true" or "false", so the flag is
		// written through String.valueOf.
		props.put("mail.smtp.auth", String.valueOf(this.authRequired));
		Session ses;
		// The anonymous Authenticator below reads the credentials through this reference when the
		// connection asks for them.
		final SendEmail self = this;
		try {
			// With auth on, credentials come only from the Authenticator, which the static
			// Transport.send below uses when it connects.
			if (authRequired) {
				ses = Session.getInstance(props, new Authenticator() {
					protected final PasswordAuthentication getPasswordAuthentication() {
						return new PasswordAuthentication(self.smtpUser, self.smtpPassword);
					}
				});
			} else {
				ses = Session.getInstance(props);
			}

			ses.setDebug(false);

			String[] headvalues = { "gb2312" };
			Multipart mp = createHtmlMultipart(content);
			MimeMessage msg = new MimeMessage(ses);

			msg.setFrom(new InternetAddress(senderaddress));
			msg.setContent(mp);
			msg.setContentLanguage(headvalues);
			msg.setContent(content, "text/html; charset=gb2312");

			msg.setRecipient(Message.RecipientType.TO, new InternetAddress(
					recipientAddress));
			msg.setSubject(subject);
			msg.setSentDate(new Date());
			// saveChanges fills headers such as Message-ID and Content-Type from the content that
			// was set.
			msg.saveChanges();

			Transport transport = ses.getTransport("smtp");

			Transport.send(msg, msg.getAllRecipients());
			transport.close();
			result.setResult(true);
		} catch (Exception e) {
			e.printStackTrace();
			result.setResult(false);
			// Exception.getMessage can be null, so a failed Result may carry no message text.
			result.setMessage(e.getMessage());
		}
		return result;
	}

	/**
	 * Wraps the HTML in a single-part multipart. Returns null instead of throwing if the part
	 * cannot be built.
	 */
	private static Multipart createHtmlMultipart(String content) {
		MimeBodyPart htmlPart = new MimeBodyPart();
		Multipart result = new MimeMultipart();
		String[] headvalues = { "gb2312" };
		try {
			// The language and charset match the values that sendEmail sets on the message itself.
			htmlPart.setContentLanguage(headvalues);
			htmlPart.setContent(content, "text/html; charset=gb2312");
			result.addBodyPart(htmlPart);
		} catch (MessagingException e) {
			e.printStackTrace();
			result = null;
		}
		return result;
	}
}
