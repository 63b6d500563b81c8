package com.renleren.doing.sendentity;

/**
 * @Description: 修改用户信息
 */
public class SendUpdateUserEntity {
	private String update_info;//修改的项
	private String nickname;//BASE64编码
	private String sex;
	private String introduce;//BASE64编码
	private String country;
	private String province;
	private String city;
	private String ownness;
	private String headphoto_url;

	public String getUpdate_info() {
		return update_info;
	}

	public void setUpdate_info(String update_info) {
		this.update_info = update_info;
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
