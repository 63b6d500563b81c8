/*
 * Another DownloadException subtype; its constructor just forwards the message to the parent.
 */
package com.renleren.doing.download.error;

/**
 * 没有内存异常
 */
public class NoMemoryException extends DownloadException {
	private static final long serialVersionUID = 1L;

	public NoMemoryException(String message) {
		super(message);
	}
}
