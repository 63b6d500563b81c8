/*
 * Wraps only the page number for the suggested-users request, kept as a String.
 */
package com.renleren.doing.sendentity;

/**
 * @Description: 请求推荐用户列表
 */
public class SendAddFriendListEntity {
	private String page;//页码

	public String getPage() {
		return page;
	}

	public void setPage(String page) {
		this.page = page;
	}
}
