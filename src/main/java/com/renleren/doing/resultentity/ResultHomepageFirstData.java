/*
 * Holds a response envelope (result, operation, message, opcode, first_time, sum_page) plus a list
 * of friend entries, each with a uid, nickname and head photo URL. Every field is a string or a
 * list with plain accessors, so sum_page must be parsed before any paging arithmetic.
 */
package com.renleren.doing.resultentity;

import java.util.ArrayList;

public class ResultHomepageFirstData {
	private String result;
	private String operation;
	private String result_message;
	private String opcode;
	private String first_time;
	private String sum_page;
	/**
	 * The list starts as null and stays null until setData runs.
	 */
	private ArrayList<Data> data;
	public String getResult() {
		return result;
	}
	public void setResult(String result) {
		this.result = result;
	}
	public String getOperation() {
		return operation;
	}
	public void setOperation(String operation) {
		this.operation = operation;
	}
	public String getResult_message() {
		return result_message;
	}
	public void setResult_message(String result_message) {
		this.result_message = result_message;
	}
	public String getOpcode() {
		return opcode;
	}
	public void setOpcode(String opcode) {
		this.opcode = opcode;
	}
	public String getFirst_time() {
		return first_time;
	}
	public void setFirst_time(String first_time) {
		this.first_time = first_time;
	}
	public String getSum_page() {
		return sum_page;
	}
	public void setSum_page(String sum_page) {
		this.sum_page = sum_page;
	}
	public ArrayList<Data> getData() {
		return data;
	}
	public void setData(ArrayList<Data> data) {
		this.data = data;
	}
	
	
	
	/**
	 * Data is a non-static inner class, so outside code creates it as outer.new Data(), and each
	 * entry keeps a reference to its enclosing response.
	 */
	public class Data {
		private String friend_uid;
		private String nickname;
		private String headphoto_url;
		
		
		
		public String getFriend_uid() {
			return friend_uid;
		}
		public void setFriend_uid(String friend_uid) {
			this.friend_uid = friend_uid;
		}
		public String getNickname() {
			return nickname;
		}
		public void setNickname(String nickname) {
			this.nickname = nickname;
		}
		public String getHeadphoto_url() {
			return headphoto_url;
		}
		public void setHeadphoto_url(String headphoto_url) {
			this.headphoto_url = headphoto_url;
		}
		
		
				
	}

}
