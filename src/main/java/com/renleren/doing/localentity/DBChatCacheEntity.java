/*
 * Plain mutable holder for one cached chat record: a numeric id, a JSON text body and the two id
 * strings u_id and other_id, with a getter and setter for each.
 */
package com.renleren.doing.localentity;

/**
 * @ClassName: DBChatCacheEntity
 * @Description: 聊天显示缓存表
 * 
 */
public class DBChatCacheEntity {
	private long id;
	private String jsonStr;
	private String u_id;
	private String other_id;

	public DBChatCacheEntity() {

	}
	
	

	/**
	 * Leaves id at its default 0, so a record built here needs setId before its id means anything.
	 */
	public DBChatCacheEntity(String jsonStr, String u_id, String other_id) {
		super();
		this.jsonStr = jsonStr;
		this.u_id = u_id;
		this.other_id = other_id;
	}



	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	public String getJsonStr() {
		return jsonStr;
	}

	public void setJsonStr(String jsonStr) {
		this.jsonStr = jsonStr;
	}

	public String getU_id() {
		return u_id;
	}

	public void setU_id(String u_id) {
		this.u_id = u_id;
	}

	public String getOther_id() {
		return other_id;
	}

	public void setOther_id(String other_id) {
		this.other_id = other_id;
	}

	
}
