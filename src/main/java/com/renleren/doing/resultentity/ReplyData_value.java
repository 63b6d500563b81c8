/*
 * Holds one comment in a reply thread: ids of the commenter and the replied-to user, display
 * names, content, audio, time, visibility and delete flags, a floor number, and a list of
 * second-level replies. Every scalar is a string with a plain accessor.
 */
package com.renleren.doing.resultentity;

import java.util.ArrayList;

public class ReplyData_value {
	
	private String comment_id;
	private String comment_uid;
	private String reply_uid;
	/**
	 * headphoto_url is a plain URL string here, unlike the PhotoEntity in Data_value.
	 */
	private String headphoto_url;
	private String nickname;
	private String reply_uid_nickname;
	private String content;//结合visible_type  如果是 2或者3   看可见之前的判断要不要显示内容
	private String comment_type;
	/**
	 * comment_second_uid and comment_second_id are stored as given and are not checked against
	 * comment_second_array.
	 */
	private String comment_second_uid;
	private String comment_second_id;
	
	
	private String time;
	private String audio;
	/**
	 * visible_type and msg_type are raw strings; this class does not apply the visibility rule
	 * noted at content.
	 */
	private String visible_type;
	private String msg_type;
	private String can_delete;
	/**
	 * floor is text, so ordering by it needs numeric parsing; as strings, "10" sorts before "9".
	 */
	private String floor;
	/**
	 * Each ReplyEntity here wraps another ReplyData_value, which may carry its own
	 * comment_second_array, so a thread can nest to any depth.
	 */
	private ArrayList<ReplyEntity> comment_second_array;
	
	
	
	public ArrayList<ReplyEntity> getComment_second_array() {
		return comment_second_array;
	}
	public void setComment_second_array(ArrayList<ReplyEntity> comment_second_array) {
		this.comment_second_array = comment_second_array;
	}
	public String getFloor() {
		return floor;
	}
	public void setFloor(String floor) {
		this.floor = floor;
	}
	public String getComment_second_id() {
		return comment_second_id;
	}
	public void setComment_second_id(String comment_second_id) {
		this.comment_second_id = comment_second_id;
	}
	public String getComment_second_uid() {
		return comment_second_uid;
	}
	public void setComment_second_uid(String comment_second_uid) {
		this.comment_second_uid = comment_second_uid;
	}
	public String getComment_type() {
		return comment_type;
	}
	public void setComment_type(String comment_type) {
		this.comment_type = comment_type;
	}
	public String getTime() {
		return time;
	}
	public void setTime(String time) {
		this.time = time;
	}
	public String getReply_uid_nickname() {
		return reply_uid_nickname;
	}
	public void setReply_uid_nickname(String reply_uid_nickname) {
		this.reply_uid_nickname = reply_uid_nickname;
	}
	public String getReply_uid() {
		return reply_uid;
	}
	public void setReply_uid(String reply_uid) {
		this.reply_uid = reply_uid;
	}
	public String getComment_id() {
		return comment_id;
	}
	public void setComment_id(String comment_id) {
		this.comment_id = comment_id;
	}
	public String getComment_uid() {
		return comment_uid;
	}
	public void setComment_uid(String comment_uid) {
		this.comment_uid = comment_uid;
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
	public String getContent() {
		return content;
	}
	public void setContent(String content) {
		this.content = content;
	}
	public String getAudio() {
		return audio;
	}
	public void setAudio(String audio) {
		this.audio = audio;
	}
	public String getVisible_type() {
		return visible_type;
	}
	public void setVisible_type(String visible_type) {
		this.visible_type = visible_type;
	}
	public String getMsg_type() {
		return msg_type;
	}
	public void setMsg_type(String msg_type) {
		this.msg_type = msg_type;
	}
	public String getCan_delete() {
		return can_delete;
	}
	public void setCan_delete(String can_delete) {
		this.can_delete = can_delete;
	}
	
	
	
	
}
