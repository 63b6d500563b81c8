/*
 * Builds the request for posting, forwarding or joining a topic. One flat set of String fields
 * covers text, visibility, place, media and anonymity options, plus a List of SendPhotoArray items
 * for pictures. Each use fills only its own subset: a forward sets forward_cid, a topic post sets
 * topic_id, and the rest stay null.
 */
package com.renleren.doing.sendentity;

import java.util.List;

/**
 * @Description: 发布动态、转发、参与话题
 */
public class SendTrendsEntity {
	private String data_key;
	private String content;//BASE64编码
	private String visible_type;
	/**
	 * location is separate from longitude and latitude and from the country, province and city
	 * trio; nothing keeps them in agreement, so each must be set on its own.
	 */
	private String location;
	private String longitude;
	private String latitude;
	private String country;
	private String province;
	private String city;
	/**
	 * msg_type is not checked against video_url, video_thumbnail or photo_array, so the caller
	 * fills whichever media the chosen type needs.
	 */
	private String msg_type;
	private String video_url;
	private String video_thumbnail;
	/**
	 * The list is stored by reference: the getter returns the same List the setter received, so
	 * adding to it later changes this request. It stays null, not empty, until set.
	 */
	private List<SendPhotoArray> photo_array;
	private String forward_cid;//转发的动态ID
	private String topic_id;
	/**
	 * The class does not link only_topic or is_anonymous to the anonymous name and head photo
	 * fields, so each of these flags and labels is set independently.
	 */
	private String only_topic;
	private String is_anonymous;
	private String anonymous_name;
	private String anonymous_headphoto;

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

	public String getVisible_type() {
		return visible_type;
	}

	public void setVisible_type(String visible_type) {
		this.visible_type = visible_type;
	}

	public String getLocation() {
		return location;
	}

	public void setLocation(String location) {
		this.location = location;
	}

	public String getLongitude() {
		return longitude;
	}

	public void setLongitude(String longitude) {
		this.longitude = longitude;
	}

	public String getLatitude() {
		return latitude;
	}

	public void setLatitude(String latitude) {
		this.latitude = latitude;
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

	public String getMsg_type() {
		return msg_type;
	}

	public void setMsg_type(String msg_type) {
		this.msg_type = msg_type;
	}

	public String getVideo_url() {
		return video_url;
	}

	public void setVideo_url(String video_url) {
		this.video_url = video_url;
	}

	public String getVideo_thumbnail() {
		return video_thumbnail;
	}

	public void setVideo_thumbnail(String video_thumbnail) {
		this.video_thumbnail = video_thumbnail;
	}

	public List<SendPhotoArray> getPhoto_array() {
		return photo_array;
	}

	public void setPhoto_array(List<SendPhotoArray> photo_array) {
		this.photo_array = photo_array;
	}

	public String getForward_cid() {
		return forward_cid;
	}

	public void setForward_cid(String forward_cid) {
		this.forward_cid = forward_cid;
	}

	public String getTopic_id() {
		return topic_id;
	}

	public void setTopic_id(String topic_id) {
		this.topic_id = topic_id;
	}

	public String getOnly_topic() {
		return only_topic;
	}

	public void setOnly_topic(String only_topic) {
		this.only_topic = only_topic;
	}

	public String getIs_anonymous() {
		return is_anonymous;
	}

	public void setIs_anonymous(String is_anonymous) {
		this.is_anonymous = is_anonymous;
	}

	public String getAnonymous_name() {
		return anonymous_name;
	}

	public void setAnonymous_name(String anonymous_name) {
		this.anonymous_name = anonymous_name;
	}

	public String getAnonymous_headphoto() {
		return anonymous_headphoto;
	}

	public void setAnonymous_headphoto(String anonymous_headphoto) {
		this.anonymous_headphoto = anonymous_headphoto;
	}
}
