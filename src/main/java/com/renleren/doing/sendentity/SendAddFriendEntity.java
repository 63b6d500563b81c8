/*
 * Carries the parameters for adding a friend or following: target uid, a type, an optional remark
 * name and an is_private flag. Fields left unset stay null, so a request can fill only the ones it
 * needs.
 */
package com.renleren.doing.sendentity;

/**
 * @Description: 加好友/关注，取消关注只传friend_uid
 */
public class SendAddFriendEntity {
	private String friend_uid;
	private String type;
	private String remarks;//备注名
	private String is_private;

	public String getFriend_uid() {
		return friend_uid;
	}

	public void setFriend_uid(String friend_uid) {
		this.friend_uid = friend_uid;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getRemarks() {
		return remarks;
	}

	public void setRemarks(String remarks) {
		this.remarks = remarks;
	}

	public String getIs_private() {
		return is_private;
	}

	public void setIs_private(String is_private) {
		this.is_private = is_private;
	}
}
