/*
 * DownloadException subtype that only passes its message up, letting callers catch this case on
 * its own.
 */
package com.renleren.doing.download.error;

/**
 * 文件已存在错误
 */
public class FileAlreadyExistException extends DownloadException {
	private static final long serialVersionUID = 1L;

	public FileAlreadyExistException(String message) {
		super(message);
	}
}
