/*
 * Builds an outgoing private message: data_key, recipient id, encoded text, a msg_type and
 * optional photo, audio and video fields. Nothing ties msg_type to the media fields, so the caller
 * must fill the ones that match and leave the rest null.
 */
package com.renleren.doing.sendentity;

/**
 * @Description: 发送私信
 */
public class SendPrivateMsgPostEntity {
	private String data_key;
	private String author_id;//接收者ID
	private String content;//BASE64编码
	private String msg_type;
	/**
	 * The media fields are separate Strings rather than a nested PhotoEntity, and video_url
	 * travels with video_thumbnail as a pair, as in Quote.
	 */
	private String photo_url;
	private String audio;
	private String video_url;
	private String video_thumbnail;

	public String getData_key() {
		return data_key;
	}

	public void setData_key(String data_key) {
		this.data_key = data_key;
	}

	public String getAuthor_id() {
		return author_id;
	}

	public void setAuthor_id(String author_id) {
		this.author_id = author_id;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getMsg_type() {
		return msg_type;
	}

	public void setMsg_type(String msg_type) {
		this.msg_type = msg_type;
	}

	public String getPhoto_url() {
		return photo_url;
	}

	public void setPhoto_url(String photo_url) {
		this.photo_url = photo_url;
	}

	public String getAudio() {
		return audio;
	}

	public void setAudio(String audio) {
		this.audio = audio;
	}

	public String getVideo_url() {
		return video_url;
	}

	public void setVideo_url(String video_url) {
		this.video_url = video_url;
	}

	public String getVideo_thumbnail() {
		return video_thumbnail;
	}

	public void setVideo_thumbnail(String video_thumbnail) {
		this.video_thumbnail = video_thumbnail;
	}
}
