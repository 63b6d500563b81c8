/*
 * first_time, page and type drive list requests, while message_id alone serves deletes, so fields
 * a request does not use are left null.
 */
package com.renleren.doing.sendentity;

/**
 * @Description: 消息列表请求，删除消息时只传message_id
 */
public class SendMessageEntity {
	private String first_time;
	private String page;
	private String type;
	private String message_id;

	public String getFirst_time() {
		return first_time;
	}

	public void setFirst_time(String first_time) {
		this.first_time = first_time;
	}

	public String getPage() {
		return page;
	}

	public void setPage(String page) {
		this.page = page;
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
}
