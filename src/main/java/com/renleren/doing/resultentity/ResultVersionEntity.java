/*
 * Holds the upgrade notes as one String; the getter returns them still encoded, so decoding, for
 * example with java.util.Base64, is left to the caller.
 */
package com.renleren.doing.resultentity;

/**
 * @Description: 版本升级信息
 */
public class ResultVersionEntity {
	private String content;//版本更新说明，BASE64编码

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}
}
