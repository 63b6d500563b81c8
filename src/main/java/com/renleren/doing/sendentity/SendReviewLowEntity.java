/*
 * Extends the comment request with the target of a reply: comment id and user, an optional
 * second-level reply id and user, and a floor. The inherited accessors cover the post fields, so
 * one instance holds everything needed for a reply.
 */
package com.renleren.doing.sendentity;

/**
 * @Description: 回复评论，比评论动态多了被回复的评论信息
 * 没有comment_id时按评论动态发送
 */
public class SendReviewLowEntity extends SendReviewEntity {
	private String comment_id;//评论ID
	private String comment_uid;//评论用户ID
	/**
	 * Nothing here checks that the second id and uid come together with comment_id, so each one is
	 * set independently.
	 */
	private String comment_second_id;//回复ID
	private String comment_second_uid;//回复用户ID
	private String floor;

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

	public String getFloor() {
		return floor;
	}

	public void setFloor(String floor) {
		this.floor = floor;
	}
}
