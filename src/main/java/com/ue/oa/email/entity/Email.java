package com.ue.oa.email.entity;

import java.util.List;
import java.util.Map;

/**
 * 邮件 (MAIL_MAILBOX); toList, ccList and bccList are the addresses of a mail being written.
 */
public class Email {
	private long id;
	private long userId;
	private long accountId;
	private String uid;
	private String msgNo;
	private String type;
	private String nameFirst;
	private String sender;
	private String recipients;
	private String carbonCopy;
	private String blindCarbonCopy;
	private String title;
	private String content;
	private int contentState;
	private String isForward;
	private String isReply;
	private int isFocus;
	private int isRead;
	private int state;
	private int rowState;
	private String createTime;
	private String sentDate;
	private int isHaveAtt;
	private List<Map<String, String>> toList;
	private List<Map<String, String>> ccList;
	private List<Map<String, String>> bccList;
	private List<EmailAttachment> attachments;

	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	public long getUserId() {
		return userId;
	}

	public void setUserId(long userId) {
		this.userId = userId;
	}

	public long getAccountId() {
		return accountId;
	}

	public void setAccountId(long accountId) {
		this.accountId = accountId;
	}

	public String getUid() {
		return uid;
	}

	public void setUid(String uid) {
		this.uid = uid;
	}

	public String getMsgNo() {
		return msgNo;
	}

	public void setMsgNo(String msgNo) {
		this.msgNo = msgNo;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getNameFirst() {
		return nameFirst;
	}

	public void setNameFirst(String nameFirst) {
		this.nameFirst = nameFirst;
	}

	public String getSender() {
		return sender;
	}

	public void setSender(String sender) {
		this.sender = sender;
	}

	public String getRecipients() {
		return recipients;
	}

	public void setRecipients(String recipients) {
		this.recipients = recipients;
	}

	public String getCarbonCopy() {
		return carbonCopy;
	}

	public void setCarbonCopy(String carbonCopy) {
		this.carbonCopy = carbonCopy;
	}

	public String getBlindCarbonCopy() {
		return blindCarbonCopy;
	}

	public void setBlindCarbonCopy(String blindCarbonCopy) {
		this.blindCarbonCopy = blindCarbonCopy;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public int getContentState() {
		return contentState;
	}

	public void setContentState(int contentState) {
		this.contentState = contentState;
	}

	public String getIsForward() {
		return isForward;
	}

	public void setIsForward(String isForward) {
		this.isForward = isForward;
	}

	public String getIsReply() {
		return isReply;
	}

	public void setIsReply(String isReply) {
		this.isReply = isReply;
	}

	public int getIsFocus() {
		return isFocus;
	}

	public void setIsFocus(int isFocus) {
		this.isFocus = isFocus;
	}

	public int getIsRead() {
		return isRead;
	}

	public void setIsRead(int isRead) {
		this.isRead = isRead;
	}

	public int getState() {
		return state;
	}

	public void setState(int state) {
		this.state = state;
	}

	public void setRowState(int rowState) {
		this.rowState = rowState;
	}

	public String getCreateTime() {
		return createTime;
	}

	public void setCreateTime(String createTime) {
		this.createTime = createTime;
	}

	public String getSentDate() {
		return sentDate;
	}

	public void setSentDate(String sentDate) {
		this.sentDate = sentDate;
	}

	public int getIsHaveAtt() {
		return isHaveAtt;
	}

	public void setIsHaveAtt(int isHaveAtt) {
		this.isHaveAtt = isHaveAtt;
	}

	public List<Map<String, String>> getToList() {
		return toList;
	}

	public void setToList(List<Map<String, String>> toList) {
		this.toList = toList;
	}

	public List<Map<String, String>> getCcList() {
		return ccList;
	}

	public void setCcList(List<Map<String, String>> ccList) {
		this.ccList = ccList;
	}

	public List<Map<String, String>> getBccList() {
		return bccList;
	}

	public void setBccList(List<Map<String, String>> bccList) {
		this.bccList = bccList;
	}

	public List<EmailAttachment> getAttachments() {
		return attachments;
	}

	public void setAttachments(List<EmailAttachment> attachments) {
		this.attachments = attachments;
	}
}
