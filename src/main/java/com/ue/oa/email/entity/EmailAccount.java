/*
 * Holds one mail account: its login, display details, and separate send and receive server host,
 * login, port and SSL flag, plus a creation time and a row state. Values come in through the
 * setters, the full-argument constructor or the Parcel constructor, and go out through the getters
 * or writeToParcel. writeToParcel and the Parcel constructor are a matched pair that must handle
 * the same fields in the same sequence. CREATOR routes Android's unparcelling to that constructor.
 * No method checks or derives anything; each accessor reads or writes one field directly.
 */
package com.ue.oa.email.entity;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A mail account with separate send and receive server settings, passed between components as a
 * Parcelable.
 */
public class EmailAccount implements Parcelable{

	
	private long id;
	private long userId;
	private String nickName;
	/**
	 * The account login and each server's login are stored separately, so setting one never
	 * changes the others.
	 */
	private String account;
	private String password;
	private String signature;
	private int itemIndex;
	private String receiveType;
	private String sendServer;
	private String sendUserName;
	private String sendPassword;
	private int sendPort;
	/**
	 * The SSL settings are held as int, not boolean, so they are parcelled with writeInt.
	 */
	private int sendIsSsl;
	private String receiveServer;
	private String receiveUserName;
	private String receivePassword;
	private int receivePort;
	private int receiveIsSsl;
	/**
	 * Kept as a String and never parsed, so any format passes through unchanged.
	 */
	private String createTime;
	private int rowstate;
	
	public String getSignature() {
		return signature;
	}
	public void setSignature(String signature) {
		this.signature = signature;
	}
	public int getRowstate() {
		return rowstate;
	}
	public void setRowstate(int rowstate) {
		this.rowstate = rowstate;
	}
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
	public String getNickName() {
		return nickName;
	}
	public void setNickName(String nickName) {
		this.nickName = nickName;
	}
	public String getAccount() {
		return account;
	}
	public void setAccount(String account) {
		this.account = account;
	}
	public String getPassword() {
		return password;
	}
	public void setPassword(String password) {
		this.password = password;
	}
	public int getItemIndex() {
		return itemIndex;
	}
	public void setItemIndex(int itemIndex) {
		this.itemIndex = itemIndex;
	}
	/**
	 * getType and setType work on receiveType.
	 */
	public String getType() {
		return receiveType;
	}
	public void setType(String type) {
		this.receiveType = type;
	}
	public String getSendServer() {
		return sendServer;
	}
	public void setSendServer(String sendServer) {
		this.sendServer = sendServer;
	}
	public String getSendUserName() {
		return sendUserName;
	}
	public void setSendUserName(String sendUserName) {
		this.sendUserName = sendUserName;
	}
	public String getSendPassword() {
		return sendPassword;
	}
	public void setSendPassword(String sendPassword) {
		this.sendPassword = sendPassword;
	}
	public int getSendPort() {
		return sendPort;
	}
	public void setSendPort(int sendPort) {
		this.sendPort = sendPort;
	}
	public int getSendIsSsl() {
		return sendIsSsl;
	}
	public void setSendIsSsl(int sendIsSsl) {
		this.sendIsSsl = sendIsSsl;
	}
	public String getReceiveServer() {
		return receiveServer;
	}
	public void setReceiveServer(String receiveServer) {
		this.receiveServer = receiveServer;
	}
	public String getReceiveUserName() {
		return receiveUserName;
	}
	public void setReceiveUserName(String receiveUserName) {
		this.receiveUserName = receiveUserName;
	}
	public String getReceivePassword() {
		return receivePassword;
	}
	public void setReceivePassword(String receivePassword) {
		this.receivePassword = receivePassword;
	}
	public int getReceivePort() {
		return receivePort;
	}
	public void setReceivePort(int receivePort) {
		this.receivePort = receivePort;
	}
	public int getReceiveIsSsl() {
		return receiveIsSsl;
	}
	public void setReceiveIsSsl(int receiveIsSsl) {
		this.receiveIsSsl = receiveIsSsl;
	}
	public String getCreateTime() {
		return createTime;
	}
	public void setCreateTime(String createTime) {
		this.createTime = createTime;
	}
	
	

	/**
	 * The parameter "type" fills receiveType. Many neighbouring parameters share a type, so
	 * swapped arguments still compile and land in the wrong fields.
	 */
	public EmailAccount(long id, long userId, String nickName, String account,
			String password, int itemIndex, String type, String sendServer,
			String sendUserName, String sendPassword, int sendPort,
			int sendIsSsl, String receiveServer, String receiveUserName,
			String receivePassword, int receivePort, int receiveIsSsl,
			String createTime,int rowState) {
		
		// Each argument is stored as given, with no checks, so null strings and zero or negative
		// ports are kept.
		this.id = id;
		this.userId = userId;
		this.nickName = nickName;
		this.account = account;
		this.password = password;
		this.itemIndex = itemIndex;
		this.receiveType = type;
		this.sendServer = sendServer;
		this.sendUserName = sendUserName;
		this.sendPassword = sendPassword;
		this.sendPort = sendPort;
		this.sendIsSsl = sendIsSsl;
		this.receiveServer = receiveServer;
		this.receiveUserName = receiveUserName;
		this.receivePassword = receivePassword;
		this.receivePort = receivePort;
		this.receiveIsSsl = receiveIsSsl;
		this.createTime = createTime;
		this.rowstate=rowState;
	}
	
	
	
	/**
	 * Leaves longs and ints at zero and strings null; those defaults are what get parcelled for
	 * any field not set afterwards.
	 */
	public EmailAccount() {
		super();
	}

	
	@Override
	public int describeContents() {
		
		// No file descriptors are written, so no content flags are set.
		return 0;
	}

	
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// The write order must match the Parcel constructor exactly. A Parcel carries no field
		// names, so a reordered or added write shifts every later read.
		dest.writeLong(id);
		dest.writeLong(userId);
		// writeString accepts null, and readString gives null back, so unset strings survive the
		// round trip.
		dest.writeString(nickName);
		dest.writeString(account);
		dest.writeString(password);
		dest.writeInt(itemIndex);
		dest.writeString(receiveType);
		dest.writeString(sendServer);
		dest.writeString(sendUserName);
		dest.writeString(sendPassword);
		// Port and SSL flag are both ints written back to back. With a port of 465 and a flag of
		// 1, reading them in the other order would give port 1 and flag 465 with no error.
		dest.writeInt(sendPort);
		dest.writeInt(sendIsSsl);
		dest.writeString(receiveServer);
		dest.writeString(receiveUserName);
		dest.writeString(receivePassword);
		dest.writeInt(receivePort);
		dest.writeInt(receiveIsSsl);
		dest.writeString(createTime);
		dest.writeInt(rowstate);
	}

	
	/**
	 * Android finds this static field by the name CREATOR when unparcelling, so renaming it breaks
	 * reading.
	 */
	public static final Parcelable.Creator<EmailAccount> CREATOR = new Parcelable.Creator<EmailAccount>() {
		@Override
        public EmailAccount createFromParcel(Parcel in) {
            // Hands the whole Parcel to the Parcel constructor, which consumes the values in the
            // order they were written.
            return new EmailAccount(in);
        }

        @Override
        public EmailAccount[] newArray(int size) {
            // Returns an array of nulls of the requested size, which Android fills when it reads
            // typed arrays.
            return new EmailAccount[size];
        }
    };
    
    /**
     * Reads in the same order that writeToParcel writes.
     */
    public EmailAccount(Parcel in){
    	// Both of the first two values are longs, so swapping these reads would silently exchange
    	// id and userId; nothing in the Parcel tells them apart.
    	id=in.readLong();
    	userId=in.readLong();
		nickName =in.readString();
		account=in.readString();
		password=in.readString();
		itemIndex=in.readInt();
		// This read fills receiveType, the same field that getType returns.
		receiveType=in.readString();
		sendServer=in.readString();
		sendUserName=in.readString();
		sendPassword=in.readString();
		sendPort=in.readInt();
		sendIsSsl=in.readInt();
		receiveServer=in.readString();
		receiveUserName=in.readString();
		receivePassword=in.readString();
		receivePort=in.readInt();
		receiveIsSsl=in.readInt();
		createTime=in.readString();
		// This read must stay last because rowstate is the final value written; reading past it
		// would take data that belongs to whatever follows in the Parcel.
		rowstate=in.readInt();
    }
}
