/*
 * Plain row object for one locally stored feed item: a key, the item's JSON, its time as a long
 * and the owning user id. Under DbUtils' naming rule the int id field would serve as an
 * auto-increment key, and the long time column sorts numerically.
 */
package com.renleren.doing.localentity;

/**
 * @ClassName: DBRecordEntity
 * @Description: 记录同步到本地的动态
 */
public class DBRecordEntity {
	private int id;
	private String data_key;
	private String data_value;//动态内容的json
	private long rocrd_time;//动态时间，用于排序
	private String u_id;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getData_key() {
		return data_key;
	}

	public void setData_key(String data_key) {
		this.data_key = data_key;
	}

	public String getData_value() {
		return data_value;
	}

	public void setData_value(String data_value) {
		this.data_value = data_value;
	}

	public long getRocrd_time() {
		return rocrd_time;
	}

	public void setRocrd_time(long rocrd_time) {
		this.rocrd_time = rocrd_time;
	}

	public String getU_id() {
		return u_id;
	}

	public void setU_id(String u_id) {
		this.u_id = u_id;
	}
}
