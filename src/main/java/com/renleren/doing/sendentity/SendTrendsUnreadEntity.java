/*
 * Request for unread record counts, split into a friend stream and a follow stream, each with its
 * last time and an unread value. All four are Strings, so times and counts travel as text and this
 * class does no parsing or arithmetic on them.
 */
package com.renleren.doing.sendentity;

/**
 * @Description: 动态未读请求的实体类
 */
public class SendTrendsUnreadEntity {
	private String last_friendTime;
	private String last_followTime;
	private String unread_friend;
	private String unread_follow;
	public String getLast_friendTime() {
		return last_friendTime;
	}
	public void setLast_friendTime(String last_friendTime) {
		this.last_friendTime = last_friendTime;
	}
	public String getLast_followTime() {
		return last_followTime;
	}
	public void setLast_followTime(String last_followTime) {
		this.last_followTime = last_followTime;
	}
	public String getUnread_follow() {
		return unread_follow;
	}
	public void setUnread_follow(String unread_follow) {
		this.unread_follow = unread_follow;
	}
	public String getUnread_friend() {
		return unread_friend;
	}
	public void setUnread_friend(String unread_friend) {
		this.unread_friend = unread_friend;
	}
}
