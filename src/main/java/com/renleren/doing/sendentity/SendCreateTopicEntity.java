/*
 * Collects the data_key, encoded text and picture for creating a topic.
 */
package com.renleren.doing.sendentity;

/**
 * @Description: 创建话题
 */
public class SendCreateTopicEntity {
	private String data_key;
	private String content;//BASE64编码
	/**
	 * The value changes meaning during the request: it starts as a local file path and is
	 * overwritten with the upload key, so send it only after the upload step has replaced it.
	 */
	private String photo;//本地图片路径，上传成功后为七牛key

	public String getData_key() {
		return data_key;
	}

	public void setData_key(String data_key) {
		this.data_key = data_key;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getPhoto() {
		return photo;
	}

	public void setPhoto(String photo) {
		this.photo = photo;
	}
}
