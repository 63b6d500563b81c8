/*
 * Carries a comment on a post: data_key, the post's id and author id, encoded text, a visibility
 * type, msg_type and optional audio. SendReviewLowEntity extends this class, so any field added
 * here also appears in reply requests.
 */
package com.renleren.doing.sendentity;

/**
 * @Description: 评论动态
 */
public class SendReviewEntity {
	private String data_key;
	private String record_id;//动态ID
	/**
	 * record_uid is the post's author, not the commenter; together with record_id it names the
	 * post being commented on.
	 */
	private String record_uid;//动态用户ID
	private String content;//BASE64编码
	private String visible_type;
	private String msg_type;
	private String audio;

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

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getVisible_type() {
		return visible_type;
	}

	public void setVisible_type(String visible_type) {
		this.visible_type = visible_type;
	}

	public String getMsg_type() {
		return msg_type;
	}

	public void setMsg_type(String msg_type) {
		this.msg_type = msg_type;
	}

	public String getAudio() {
		return audio;
	}

	public void setAudio(String audio) {
		this.audio = audio;
	}
}
