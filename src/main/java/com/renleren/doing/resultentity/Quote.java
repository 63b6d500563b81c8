/*
 * Carries the quoted source item inside a notification, with content fields for text, a photo
 * address or a video address plus thumbnail. All are optional Strings stored unchanged.
 */
package com.renleren.doing.resultentity;

/**
 * @Description: 通知里引用的原内容(quote_array)
 */
public class Quote {
	/**
	 * Because type is a String, checks must use equals("0") or equals("1") rather than ==; the
	 * value then decides which of the other fields applies.
	 */
	private String type;//0文字 1图片 其它视频
	private String content;
	private String photo_url;
	private String video_url;
	private String video_thumbnail;

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getPhoto_url() {
		return photo_url;
	}

	public void setPhoto_url(String photo_url) {
		this.photo_url = photo_url;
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
