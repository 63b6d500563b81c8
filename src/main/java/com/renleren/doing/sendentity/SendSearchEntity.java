/*
 * Holds an encoded keyword and a page number as the two String parameters of a user search, both
 * passed through unchanged.
 */
package com.renleren.doing.sendentity;

/**
 * @Description: 搜索用户
 */
public class SendSearchEntity {
	private String keyword;//BASE64编码
	private String page;

	public String getKeyword() {
		return keyword;
	}

	public void setKeyword(String keyword) {
		this.keyword = keyword;
	}

	public String getPage() {
		return page;
	}

	public void setPage(String page) {
		this.page = page;
	}
}
