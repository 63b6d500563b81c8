/*
 * Wraps one timeline record as a data key plus a Data_value body, and adds a numeric id and an
 * isLocal flag that starts false. Data_value can in turn reference ResultTrendsEntity for
 * forwarded records.
 */
package com.renleren.doing.resultentity;

/**
 * 
 *  获取全部记录 
 *   本地数据保存的实体加了isLocal和ID
 */
public class ResultTrendsEntity {
	public long getId() {
		return id;
	}
	public void setId(long id) {
		this.id = id;
	}
	/**
	 * 是否本地数据
	 */

	public boolean isLocal() {
		return isLocal;
	}
	public void setIsLocal(boolean isLocal) {
		this.isLocal = isLocal;
	}

	private long id;
	private String data_key;
	private Data_value data_value;
	
	public  ResultTrendsEntity() {
		
	}
	
	/**
	 * 默认否
	 */
	private boolean isLocal = false;
	
	
	
	public String getData_key() {
		return data_key;
	}
	public void setData_key(String data_key) {
		this.data_key = data_key;
	}
	public Data_value getData_value() {
		return data_value;
	}
	public void setData_value(Data_value data_value) {
		this.data_value = data_value;
	}
	
	
}
