/*
 * Holds the identifiers sent when deleting a record, a comment or a reply. Each pair gives an
 * item's id and its owner's uid, and a storage key rides along. DeleteService sets only the fields
 * whose extras are present, so any field without an extra stays null in the request.
 */
package com.renleren.doing.sendentity;

/**
 * @Description: 动态详情删除评论
 */
public class SendDelectEntity {
	private String record_id;//动态ID
	private String record_uid;//动态用户ID
	private String comment_id;//评论ID
	private String comment_uid;//评论用户ID
	private String comment_second_id;//回复ID
	private String comment_second_uid;//回复用户ID
	/**
	 * Filled only from DeleteService's "key" extra; it stays null when that extra is absent.
	 */
	private String data_key;//七牛key

	public String getData_key() {
		return data_key;
	}

	public void setData_key(String data_key) {
		this.data_key = data_key;
	}

	public String getRecord_id() {
		return record_id;
	}

	public void setRecord_id(String record_id) {
		this.record_id = record_id;
	}

	public String getRecord_uid() {
		return record_uid;
	}

	public void setRecord_uid(String record_uid) {
		this.record_uid = record_uid;
	}

	public String getComment_id() {
		return comment_id;
	}

	public void setComment_id(String comment_id) {
		this.comment_id = comment_id;
	}

	public String getComment_uid() {
		return comment_uid;
	}

	public void setComment_uid(String comment_uid) {
		this.comment_uid = comment_uid;
	}

	public String getComment_second_id() {
		return comment_second_id;
	}

	public void setComment_second_id(String comment_second_id) {
		this.comment_second_id = comment_second_id;
	}

	public String getComment_second_uid() {
		return comment_second_uid;
	}

	public void setComment_second_uid(String comment_second_uid) {
		this.comment_second_uid = comment_second_uid;
	}
}
