/*
 * Plain row object pairing a user id with that user's last sync time, plus an int id. The sync
 * time is stored as a String, not as a number.
 */
package com.renleren.doing.localentity;

/**
 * @ClassName: DBUserDownloadTimeEntity
 * @Description: 用户记录同步时间，也作为同步请求参数
 */
public class DBUserDownloadTimeEntity {
	private int id;
	private String u_id;
	private String download_time;//上次同步时间

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getU_id() {
		return u_id;
	}

	public void setU_id(String u_id) {
		this.u_id = u_id;
	}

	public String getDownload_time() {
		return download_time;
	}

	public void setDownload_time(String download_time) {
		this.download_time = download_time;
	}
}
