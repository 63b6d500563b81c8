/*
 * Plain row object for a cached first page of a list: the raw JSON, an integer type code, a user
 * id and an int id. The three-argument constructor leaves id at 0. Under DbUtils' naming rule the
 * int id field becomes an auto-increment key.
 */
package com.renleren.doing.localentity;

/**
 * @ClassName: DBCacheEntity
 * @Description: 列表第一页数据缓存表
 */
public class DBCacheEntity {
	private int id;
	private String jsonStr;//第一页的返回数据
	private int typeCode;//见DBCacheConfig
	private String u_id;

	public DBCacheEntity() {

	}

	public DBCacheEntity(String jsonStr, int typeCode, String u_id) {
		super();
		this.jsonStr = jsonStr;
		this.typeCode = typeCode;
		this.u_id = u_id;
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getJsonStr() {
		return jsonStr;
	}

	public void setJsonStr(String jsonStr) {
		this.jsonStr = jsonStr;
	}

	public int getTypeCode() {
		return typeCode;
	}

	public void setTypeCode(int typeCode) {
		this.typeCode = typeCode;
	}

	public String getU_id() {
		return u_id;
	}

	public void setU_id(String u_id) {
		this.u_id = u_id;
	}
}
