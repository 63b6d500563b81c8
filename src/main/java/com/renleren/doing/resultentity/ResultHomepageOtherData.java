/*
 * Holds one user's profile page: ownness and vistor_id, nickname, head photo, location, status
 * text, introduction, follow, fan and record counts, relationship flags for following, private
 * messaging, friendship and blocking, and a remarks name. All values are plain strings or a
 * PhotoEntity, with unchecked accessors.
 */
package com.renleren.doing.resultentity;

public class ResultHomepageOtherData {

	/**
	 * ownness and vistor_id are kept side by side as strings; no method here compares them.
	 */
	private String ownness;
	private String vistor_id;
	private String nickname;
	/**
	 * The head photo is a PhotoEntity, as in Data_value, not a bare URL.
	 */
	private PhotoEntity headphoto_url;
	private String sex;
	private String province;
	private String city;
	private String doing;
	private String introduce;
	/**
	 * Counts arrive as text, so parse them before adding; "12" + "3" concatenates to "123".
	 */
	private String follow_and_friend_count;
	private String fans_count;
	private String record_count;
	private String is_follow;//是否已关注
	private String type;
	private String is_private;//是否私信
	private String friend_type;//是否好友
    
	
	/**
	 * The setter only stores the value, and nothing in this class reads preferences.
	 */
	private String remarks;//好友在perfence里面获取
	/**
	 * is_black is a raw string flag with no default, so it stays null until set.
	 */
	private String is_black;
	
	

	

	public String getFriend_type() {
		return friend_type;
	}

	public void setFriend_type(String friend_type) {
		this.friend_type = friend_type;
	}

	public String getOwnness() {
		return ownness;
	}

	public void setOwnness(String ownness) {
		this.ownness = ownness;
	}

	public String getVistor_id() {
		return vistor_id;
	}

	public void setVistor_id(String vistor_id) {
		this.vistor_id = vistor_id;
	}

	public String getDoing() {
		return doing;
	}

	public void setDoing(String doing) {
		this.doing = doing;
	}

	public String getNickname() {
		return nickname;
	}

	public void setNickname(String nickname) {
		this.nickname = nickname;
	}

	public PhotoEntity getHeadphoto_url() {
		return headphoto_url;
	}

	public void setHeadphoto_url(PhotoEntity headphoto_url) {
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

	public String getIntroduce() {
		return introduce;
	}

	public void setIntroduce(String introduce) {
		this.introduce = introduce;
	}

	public String getFollow_and_friend_count() {
		return follow_and_friend_count;
	}

	public void setFollow_and_friend_count(String follow_and_friend_count) {
		this.follow_and_friend_count = follow_and_friend_count;
	}

	public String getFans_count() {
		return fans_count;
	}

	public void setFans_count(String fans_count) {
		this.fans_count = fans_count;
	}

	public String getRecord_count() {
		return record_count;
	}

	public void setRecord_count(String record_count) {
		this.record_count = record_count;
	}

	public String getIs_follow() {
		return is_follow;
	}

	public void setIs_follow(String is_follow) {
		this.is_follow = is_follow;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getIs_private() {
		return is_private;
	}

	public void setIs_private(String is_private) {
		this.is_private = is_private;
	}

	public String getRemarks() {
		return remarks;
	}

	public void setRemarks(String remarks) {
		this.remarks = remarks;
	}

	public String getIs_black() {
		return is_black;
	}

	public void setIs_black(String is_black) {
		this.is_black = is_black;
	}

	
	
}
