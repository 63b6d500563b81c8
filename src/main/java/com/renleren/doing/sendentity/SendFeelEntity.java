/*
 * Holds a feedback text and a contact detail; the class encodes nothing itself, so both setters
 * must receive text that is already encoded.
 */
package com.renleren.doing.sendentity;

/**
 * @Description: 意见反馈
 */
public class SendFeelEntity {
	private String content;//建议，BASE64编码
	private String contact;//联系方式，BASE64编码

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getContact() {
		return contact;
	}

	public void setContact(String contact) {
		this.contact = contact;
	}
}
