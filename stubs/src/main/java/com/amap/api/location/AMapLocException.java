/*
 * Stand-in for the AMap location SDK 1.x: the error state carried by an AMapLocation
 * (error code 0 = located).
 */
package com.amap.api.location;

public class AMapLocException extends Exception {
	private static final long serialVersionUID = 1L;
	/**
	 * 无法向系统请求定位（无权限、无此定位源）
	 */
	static final int ERROR_REQUEST = 1;

	private final int errorCode;

	AMapLocException() {
		this.errorCode = 0;
	}

	AMapLocException(int errorCode, String message) {
		super(message);
		this.errorCode = errorCode;
	}

	public int getErrorCode() {
		return errorCode;
	}
}
