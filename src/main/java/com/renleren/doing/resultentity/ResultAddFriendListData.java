/*
 * Describes one suggested user in a recommendation list: id, name, photo address, location,
 * relationship status, a label, introduction and follow state. All ten fields are Strings copied
 * in and out unchanged by plain accessors, so codes such as ownness and state must be compared as
 * text.
 */
package com.renleren.doing.resultentity;

/**
 * @Description: 推荐添加的用户列表项
 */
public class ResultAddFriendListData {
	/**
	 * The field is spelled vistor_uid, and getVistor_uid/setVistor_uid keep that spelling, so the
	 * bean property name is vistor_uid.
	 */
	private String vistor_uid;
	private String nickname;
	private String headphoto_url;
	private String sex;
	private String province;
	private String city;
	private String ownness;//0保密 1单身 2恋爱中 3已婚
	private String tag;//热门用户、新用户等标签
	private String introduce;
	/**
	 * Both "0" and "1" mean followed, so a followed check must accept either value rather than
	 * test for one.
	 */
	private String state;//2未关注，0/1已关注的方式

	public String getVistor_uid() {
		return vistor_uid;
	}

	public void setVistor_uid(String vistor_uid) {
		this.vistor_uid = vistor_uid;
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

	public String getSex() {
		return sex;
	}

	public void setSex(String sex) {
		this.sex = sex;
	}

	public String getProvince() {
		return province;
	}

	public void setProvince(String province) {
		this.province = province;
	}

	public String getCity() {
		return city;
	}

	public void setCity(String city) {
		this.city = city;
	}

	public String getOwnness() {
		return ownness;
	}

	public void setOwnness(String ownness) {
		this.ownness = ownness;
	}

	public String getTag() {
		return tag;
	}

	public void setTag(String tag) {
		this.tag = tag;
	}

	public String getIntroduce() {
		return introduce;
	}

	public void setIntroduce(String introduce) {
		this.introduce = introduce;
	}

	public String getState() {
		return state;
	}

	public void setState(String state) {
		this.state = state;
	}
}
