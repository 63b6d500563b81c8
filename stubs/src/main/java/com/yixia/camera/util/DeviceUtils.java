/*
 * Stand-in for the Yixia VCamera video recording SDK: device checks.
 */
package com.yixia.camera.util;

import android.os.Build;

import java.util.Locale;

public class DeviceUtils {
	/**
	 * 是否中兴（ZTE）设备
	 */
	public static boolean isZte() {
		return Build.MANUFACTURER != null && Build.MANUFACTURER.toLowerCase(Locale.US).contains("zte");
	}
}
