/*
 * Holds the current user's own profile as plain bean properties: display name, introduction, a
 * nested PhotoEntity for the head photo, and three counts. Setters store values as given with no
 * parsing or checks, so any field reads null until set.
 */
package com.renleren.doing.resultentity;

/**
 * @Description: 自己的个人主页用户信息(Homepage-1返回的data)
 * 数量都是字符串，比较前先parseInt
 */
public class HomePageEntity {
	private String nickname;
	private String introduce;
	/**
	 * Unlike the list entities, which keep headphoto_url as a String, this class nests a
	 * PhotoEntity that carries both picture sizes.
	 */
	private PhotoEntity headphoto_url;
	/**
	 * For example, "12" must pass through Integer.parseInt before comparing; null or non-numeric
	 * text makes parseInt throw NumberFormatException.
	 */
	private String friend_count;//好友数
	private String follow_count;//关注数
	private String fans_count;//粉丝数

	public String getNickname() {
		return nickname;
	}

	public void setNickname(String nickname) {
		this.nickname = nickname;
	}

	public String getIntroduce() {
		return introduce;
	}

	public void setIntroduce(String introduce) {
		this.introduce = introduce;
	}

	public PhotoEntity getHeadphoto_url() {
		return headphoto_url;
	}

	public void setHeadphoto_url(PhotoEntity headphoto_url) {
		this.headphoto_url = headphoto_url;
	}

	public String getFriend_count() {
		return friend_count;
	}

	public void setFriend_count(String friend_count) {
		this.friend_count = friend_count;
	}

	public String getFollow_count() {
		return follow_count;
	}

	public void setFollow_count(String follow_count) {
		this.follow_count = follow_count;
	}

	public String getFans_count() {
		return fans_count;
	}

	public void setFans_count(String fans_count) {
		this.fans_count = fans_count;
	}
}
