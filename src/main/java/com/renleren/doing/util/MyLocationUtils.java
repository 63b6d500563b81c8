/*
 * Holds a request string field and a private method taking latitude and longitude.
 */
package com.renleren.doing.util;

public class MyLocationUtils {

	String bmapBase64Encode = "http://api.map.baidu.com/ag/coord/convert?from=0&to=4";

	private void tran(double baiduLat, double baiduLon) {
	}
}
