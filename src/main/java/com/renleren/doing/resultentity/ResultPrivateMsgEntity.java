/*
 * Represents one private message as both a network result and a local database row. The owner and
 * peer ids identify the conversation, sender tells which side wrote it, and content_id tracks
 * whether the send succeeded. Every field except id is a String kept exactly as set.
 */
package com.renleren.doing.resultentity;

/**
 * @Description: 私信内容实体，同时保存在本地数据库
 */
public class ResultPrivateMsgEntity {
	private int id;//本地数据库自增主键
	private String u_id;//自己的用户ID
	private String author_id;//对方的用户ID
	private String data_key;
	/**
	 * The sentinel is the String "-1", so a pending check must use equals("-1").
	 */
	private String content_id;//-1表示还未发送成功
	private String content;
	private String sender;//0是自己发的
	/**
	 * Parse with Long.parseLong and multiply by 1000 for millisecond APIs such as java.util.Date;
	 * for example, "1500" becomes 1500000 ms. Doing this in int would overflow for current epoch
	 * seconds.
	 */
	private String time;//秒
	private String is_showtime;//1显示时间

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getU_id() {
		return u_id;
	}

	public void setU_id(String u_id) {
		this.u_id = u_id;
	}

	public String getAuthor_id() {
		return author_id;
	}

	public void setAuthor_id(String author_id) {
		this.author_id = author_id;
	}

	public String getData_key() {
		return data_key;
	}

	public void setData_key(String data_key) {
		this.data_key = data_key;
	}

	public String getContent_id() {
		return content_id;
	}

	public void setContent_id(String content_id) {
		this.content_id = content_id;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getSender() {
		return sender;
	}

	public void setSender(String sender) {
		this.sender = sender;
	}

	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}

	public String getIs_showtime() {
		return is_showtime;
	}

	public void setIs_showtime(String is_showtime) {
		this.is_showtime = is_showtime;
	}
}
