/*
 * Holds one user found by search: id, type, nickname, photo address, province and city. Each is a
 * plain String property, set and read unchanged, and null until set.
 */
package com.renleren.doing.resultentity;

/**
 * @Description: 搜索用户结果
 */
public class ResultSearchEntity {
	/**
	 * The id keeps the spelling vistor_uid, as in ResultAddFriendListData, and its accessor pair
	 * derives the bean property name from it.
	 */
	private String vistor_uid;
	private String type;
	private String nickname;
	private String headphoto_url;
	private String province;
	private String city;

	public String getVistor_uid() {
		return vistor_uid;
	}

	public void setVistor_uid(String vistor_uid) {
		this.vistor_uid = vistor_uid;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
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
}
