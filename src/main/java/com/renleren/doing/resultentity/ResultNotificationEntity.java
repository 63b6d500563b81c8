/*
 * Models one entry shared by the notification, like and private-message lists. Flat String fields
 * carry ids, sender details, text, paging and read state. Two nested objects, a Quote and a
 * ResultTrendsEntity, carry the quoted item and the related post. The int id and u_id tie a stored
 * copy to a local row and to its owning login user.
 */
package com.renleren.doing.resultentity;

/**
 * @Description: 通知、赞、私信列表的消息实体
 * 私信列表会存入本地数据库，quote_array和record_array是对象，不入库
 */
public class ResultNotificationEntity {
	/**
	 * As a primitive int, id reads 0 before any set, and that cannot be told apart from a real id
	 * of 0.
	 */
	private int id;//本地数据库自增主键
	private String u_id;//本地保存时所属的登录用户
	private String type;
	private String message_id;
	private String time;
	private String author_id;
	private String nickname;
	private String headphoto_url;
	private String content;
	private String page;
	/**
	 * Compare with "0" or "1" using equals; a null value matches neither.
	 */
	private String is_read;//0未读 1已读
	/**
	 * unread_count needs Integer.parseInt before arithmetic; for example, "3" gives 3, while an
	 * empty or null value throws NumberFormatException.
	 */
	private String unread_count;
	/**
	 * object_id, comment_id, comment_sec_id and topic_id are not checked against type here, so any
	 * of them may be null.
	 */
	private String object_id;
	private String comment_id;
	private String comment_sec_id;
	private String topic_id;
	/**
	 * Despite the _array suffix, quote_array and record_array each hold one object. Their getters
	 * return the stored reference itself, so changes made through them show up in this entry.
	 */
	private Quote quote_array;//引用的内容
	private ResultTrendsEntity record_array;//对应的动态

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

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getMessage_id() {
		return message_id;
	}

	public void setMessage_id(String message_id) {
		this.message_id = message_id;
	}

	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}

	public String getAuthor_id() {
		return author_id;
	}

	public void setAuthor_id(String author_id) {
		this.author_id = author_id;
	}

	public String getNickname() {
		return nickname;
	}

	public void setNickname(String nickname) {
		this.nickname = nickname;
	}

	public String getHeadphoto_url() {
		return headphoto_url;
	}

	public void setHeadphoto_url(String headphoto_url) {
		this.headphoto_url = headphoto_url;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getPage() {
		return page;
	}

	public void setPage(String page) {
		this.page = page;
	}

	public String getIs_read() {
		return is_read;
	}

	public void setIs_read(String is_read) {
		this.is_read = is_read;
	}

	public String getUnread_count() {
		return unread_count;
	}

	public void setUnread_count(String unread_count) {
		this.unread_count = unread_count;
	}

	public String getObject_id() {
		return object_id;
	}

	public void setObject_id(String object_id) {
		this.object_id = object_id;
	}

	public String getComment_id() {
		return comment_id;
	}

	public void setComment_id(String comment_id) {
		this.comment_id = comment_id;
	}

	public String getComment_sec_id() {
		return comment_sec_id;
	}

	public void setComment_sec_id(String comment_sec_id) {
		this.comment_sec_id = comment_sec_id;
	}

	public String getTopic_id() {
		return topic_id;
	}

	public void setTopic_id(String topic_id) {
		this.topic_id = topic_id;
	}

	public Quote getQuote_array() {
		return quote_array;
	}

	public void setQuote_array(Quote quote_array) {
		this.quote_array = quote_array;
	}

	public ResultTrendsEntity getRecord_array() {
		return record_array;
	}

	public void setRecord_array(ResultTrendsEntity record_array) {
		this.record_array = record_array;
	}
}
