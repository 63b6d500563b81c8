/*
 * Checked exception that holds only a message, with no cause.
 */
package com.renleren.doing.download.error;

/**
 * 下载错误的基类
 */
public class DownloadException extends Exception {
	private static final long serialVersionUID = 1L;

	public DownloadException(String message) {
		super(message);
	}
}
