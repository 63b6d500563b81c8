/*
 * Holds a record id and a data key in private fields that have no accessors.
 */
package com.renleren.doing.resultentity;

/**
 * 显示的动态保存  方便删除等操作
 */
public class ResultRecordData {
	private String r_id;
	private String data_key;
	
	

}
