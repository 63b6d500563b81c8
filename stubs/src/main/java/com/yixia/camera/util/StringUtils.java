/*
 * Stand-in for the Yixia VCamera video recording SDK: string helpers.
 */
package com.yixia.camera.util;

public class StringUtils {
	/**
	 * null 或 "" 为空
	 */
	public static boolean isEmpty(String str) {
		return str == null || str.length() == 0;
	}
}
