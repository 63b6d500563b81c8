/*
 * Holds a full user profile used both to register and to read back the logged-in user: ids,
 * account credentials, nickname, sex, introduction, location and head photo address. All thirteen
 * fields are Strings with plain accessors that store and return values unchanged, so a value never
 * set reads back as null.
 */
package com.renleren.doing.sendentity;

/**
 * @Description: 注册用户信息，登录返回的用户信息也用此实体
 */
public class SendRegisterEntity {
	private String u_id;
	private String doing;//Doing号
	private String account;
	private String account_type;
	private String password;
	private String nickname;
	private String sex;
	private String introduce;
	private String country;
	private String province;
	private String city;
	/**
	 * Holds a status code as text; ResultAddFriendListData documents the same field with codes "0"
	 * to "3".
	 */
	private String ownness;//情感状态
	/**
	 * A single String here, not the PhotoEntity pair that HomePageEntity uses under the same name.
	 */
	private String headphoto_url;

	public String getU_id() {
		return u_id;
	}

	public void setU_id(String u_id) {
		this.u_id = u_id;
	}

	public String getDoing() {
		return doing;
	}

	public void setDoing(String doing) {
		this.doing = doing;
	}

	public String getAccount() {
		return account;
	}

	public void setAccount(String account) {
		this.account = account;
	}

	public String getAccount_type() {
		return account_type;
	}

	public void setAccount_type(String account_type) {
		this.account_type = account_type;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public String getNickname() {
		return nickname;
	}

	public void setNickname(String nickname) {
		this.nickname = nickname;
	}

	public String getSex() {
		return sex;
	}

	public void setSex(String sex) {
		this.sex = sex;
	}

	public String getIntroduce() {
		return introduce;
	}

	public void setIntroduce(String introduce) {
		this.introduce = introduce;
	}

	public String getCountry() {
		return country;
	}

	public void setCountry(String country) {
		this.country = country;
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

	public String getHeadphoto_url() {
		return headphoto_url;
	}

	public void setHeadphoto_url(String headphoto_url) {
		this.headphoto_url = headphoto_url;
	}
}
