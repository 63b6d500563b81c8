/*
 * Holds one timeline record's body: author, text, place, media, like and reply lists, forward
 * details and a delete flag, with plain accessors. Counts, coordinates and flags are stored as
 * text, so callers must parse them. Forwarding makes the structure recursive, because
 * forward_record and forward_record_entity hold ResultTrendsEntity objects, and each of those
 * wraps a Data_value.
 */
package com.renleren.doing.resultentity;

import java.util.ArrayList;

/**
 * Getters return the stored object itself, so changing a returned list changes this record.
 */
public class Data_value {
	private String record_id;
	private String record_uid;
	private String nickname;
	/**
	 * The author's head photo is a PhotoEntity here, while Like and ReplyData_value keep theirs as
	 * plain String URLs.
	 */
	private PhotoEntity headphoto_url;
	private String time;
	private String content;
	private String location;
	/**
	 * Longitude, latitude and distance are text, so any arithmetic needs parsing first, with null
	 * and non-numeric values handled.
	 */
	private String longitude;
	private String latitude;
	private String distance;
	private String video_url;
	/**
	 * msg_type and visible_type are raw strings; the note on ReplyData_value content ties
	 * visible_type values 2 and 3 to whether content is shown.
	 */
	private String msg_type;
	private String visible_type;
	
	private String can_forward;
	/**
	 * like_count is set separately from like_array, and nothing here keeps the count equal to the
	 * list size.
	 */
	private String like_count;
	private ArrayList<Like> like_array;
	private String is_like;
	/**
	 * reply_count and reply_array are also set independently; the count is never derived from the
	 * list length.
	 */
	private String reply_count;
	private ArrayList<ReplyEntity> reply_array;
	/**
	 * Lists start as null, not empty, until a setter runs, so check for null before iterating.
	 */
	private ArrayList<PhotoEntity> photo_array;
	
	
	//转发
	private String is_forward;
	private String can_delete;
	/**
	 * Both forward fields hold ResultTrendsEntity, whose Data_value can again carry forward
	 * fields, so walking a forward chain must stop at null.
	 */
	private ArrayList<ResultTrendsEntity> forward_record;
	private ResultTrendsEntity forward_record_entity;
	private String forward_content;
	
	
	private String video_thumbnail;
	
	private String is_delete;//0还在  1软删除
	
	

	public String getIs_delete() {
		return is_delete;
	}

	public void setIs_delete(String is_delete) {
		this.is_delete = is_delete;
	}

	public String getVideo_thumbnail() {
		return video_thumbnail;
	}

	public void setVideo_thumbnail(String video_thumbnail) {
		this.video_thumbnail = video_thumbnail;
	}

	public String getRecord_id() {
		return record_id;
	}

	public void setRecord_id(String record_id) {
		this.record_id = record_id;
	}

	public String getRecord_uid() {
		return record_uid;
	}

	public void setRecord_uid(String record_uid) {
		this.record_uid = record_uid;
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

	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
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

	public String getDistance() {
		return distance;
	}

	public void setDistance(String distance) {
		this.distance = distance;
	}

	public String getVideo_url() {
		return video_url;
	}

	public void setVideo_url(String video_url) {
		this.video_url = video_url;
	}

	public String getMsg_type() {
		return msg_type;
	}

	public void setMsg_type(String msg_type) {
		this.msg_type = msg_type;
	}

	public String getVisible_type() {
		return visible_type;
	}

	public void setVisible_type(String visible_type) {
		this.visible_type = visible_type;
	}

	public String getCan_forward() {
		return can_forward;
	}

	public void setCan_forward(String can_forward) {
		this.can_forward = can_forward;
	}

	public String getLike_count() {
		return like_count;
	}

	public void setLike_count(String like_count) {
		this.like_count = like_count;
	}

	public ArrayList<Like> getLike_array() {
		return like_array;
	}

	public void setLike_array(ArrayList<Like> like_array) {
		this.like_array = like_array;
	}

	public String getIs_like() {
		return is_like;
	}

	public void setIs_like(String is_like) {
		this.is_like = is_like;
	}

	public String getReply_count() {
		return reply_count;
	}

	public void setReply_count(String reply_count) {
		this.reply_count = reply_count;
	}

	public ArrayList<ReplyEntity> getReply_array() {
		return reply_array;
	}

	public void setReply_array(ArrayList<ReplyEntity> reply_array) {
		this.reply_array = reply_array;
	}

	public ArrayList<PhotoEntity> getPhoto_array() {
		return photo_array;
	}

	public void setPhoto_array(ArrayList<PhotoEntity> photo_array) {
		this.photo_array = photo_array;
	}

	public String getIs_forward() {
		return is_forward;
	}

	public void setIs_forward(String is_forward) {
		this.is_forward = is_forward;
	}


	public String getCan_delete() {
		return can_delete;
	}

	public void setCan_delete(String can_delete) {
		this.can_delete = can_delete;
	}

	public ArrayList<ResultTrendsEntity> getForward_record() {
		return forward_record;
	}

	public void setForward_record(ArrayList<ResultTrendsEntity> forward_record) {
		this.forward_record = forward_record;
	}

	public ResultTrendsEntity getForward_record_entity() {
		return forward_record_entity;
	}

	public void setForward_record_entity(ResultTrendsEntity forward_record_entity) {
		this.forward_record_entity = forward_record_entity;
	}

	public String getForward_content() {
		return forward_content;
	}

	public void setForward_content(String forward_content) {
		this.forward_content = forward_content;
	}
	
	
	
	
	

}
