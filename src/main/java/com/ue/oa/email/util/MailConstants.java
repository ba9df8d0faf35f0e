/*
 * Shared mail constants: the "cid:" prefix that sendMail puts before an attachment's content id in
 * the body, the INBOX folder name used for receipt, and type names such as SENT.
 */
package com.ue.oa.email.util;

public class MailConstants {

	public static final String PREFIX_CID = "cid:";
	
	public static final int ATTACHMENT_INLINE = 1;
	
	public static final String MARK_HTML = "<!--HTML-->";

	public static final String INBOX = "INBOX";

	public static final String KEY_FOCUS = "IS_FOCUS";

	public static final String KEY_TYPE = "TYPE";
	
	public static final String DRAFT = "DRAFT";
	
	public static final String SPAM = "SPAM";
	
	public static final String SENT = "SENT";
}
