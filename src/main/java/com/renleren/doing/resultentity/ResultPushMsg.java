/*
 * Holds three unread counters, for likes, notifications and private messages, as strings. Nothing
 * here parses or sums them, so a caller that totals badges must convert each counter and handle
 * null first.
 */
package com.renleren.doing.resultentity;

/**
 * getui推送的消息数
 */
public class ResultPushMsg {
	private String unread_like_count;
	private String unread_notification_count;
	private String unread_privatemsg_count;
	
	
	public String getUnread_like_count() {
		return unread_like_count;
	}
	public void setUnread_like_count(String unread_like_count) {
		this.unread_like_count = unread_like_count;
	}
	public String getUnread_notification_count() {
		return unread_notification_count;
	}
	public void setUnread_notification_count(String unread_notification_count) {
		this.unread_notification_count = unread_notification_count;
	}
	public String getUnread_privatemsg_count() {
		return unread_privatemsg_count;
	}
	public void setUnread_privatemsg_count(String unread_privatemsg_count) {
		this.unread_privatemsg_count = unread_privatemsg_count;
	}
	
	

}
