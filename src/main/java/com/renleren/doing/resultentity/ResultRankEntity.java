/*
 * Holds one ranking-list user as four String properties: author_id, nickname, head photo address
 * and introduction. The accessors store and return values unchanged with no defaults, so a missing
 * field reads as null.
 */
package com.renleren.doing.resultentity;

/**
 * @Description: 排行榜用户
 */
public class ResultRankEntity {
	private String author_id;
	private String nickname;
	private String headphoto_url;
	private String introduce;

	public String getAuthor_id() {
		return author_id;
	}

	public void setAuthor_id(String author_id) {
		this.author_id = author_id;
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

	public String getIntroduce() {
		return introduce;
	}

	public void setIntroduce(String introduce) {
		this.introduce = introduce;
	}
}
