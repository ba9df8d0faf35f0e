package xsf.net.chat;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * 聊天消息.<br>
 * 类型: -1 时间线(仅界面), 1 文本, 2 图片, 3 语音("秒数,base64"), 5 视频, 6 文件, 7 名片, 8 位置
 */
public class Message implements Serializable {

	private static final long serialVersionUID = 1L;

	private String id;
	private long from;
	private String fromName;
	private List<Long> to = new ArrayList<Long>();
	private int type;
	private String content;
	private String url;
	private String data;
	private Date sendTime;
	private long chatId;
	private String chatName;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public long getFrom() {
		return from;
	}

	public void setFrom(long from) {
		this.from = from;
	}

	public String getFromName() {
		return fromName;
	}

	public void setFromName(String fromName) {
		this.fromName = fromName;
	}

	public List<Long> getTo() {
		return to;
	}

	/**
	 * 接收者只有一个
	 */
	public void setTo(long to) {
		this.to.clear();
		this.to.add(to);
	}

	public void addTo(long to) {
		this.to.add(to);
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getData() {
		return data;
	}

	public void setData(String data) {
		this.data = data;
	}

	public Date getSendTime() {
		return sendTime;
	}

	public void setSendTime(Date sendTime) {
		this.sendTime = sendTime;
	}

	public long getChatId() {
		return chatId;
	}

	public void setChatId(long chatId) {
		this.chatId = chatId;
	}

	public String getChatName() {
		return chatName;
	}

	public void setChatName(String chatName) {
		this.chatName = chatName;
	}
}
