/*
 * Pairs a data key with one ReplyData_value; the reply lists in Data_value and ReplyData_value are
 * lists of these wrappers.
 */
package com.renleren.doing.resultentity;

public class ReplyEntity {
	private String data_key;
	private ReplyData_value data_value;
	public String getData_key() {
		return data_key;
	}
	public void setData_key(String data_key) {
		this.data_key = data_key;
	}
	public ReplyData_value getData_value() {
		return data_value;
	}
	public void setData_value(ReplyData_value data_value) {
		this.data_value = data_value;
	}
	
	
}
