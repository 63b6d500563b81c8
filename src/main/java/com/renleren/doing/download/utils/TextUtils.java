/*
 * True only for null or "", so a string of spaces counts as non-empty.
 */
package com.renleren.doing.download.utils;

public class TextUtils {
	
	
	public static boolean isEmpty(String str){
		if (str == null){
			return true;
		}else if(str.equals("")){
			return true;
		}else{
			return false;
		}
		
	}
}
