package com.renleren.doing.sendentity;

/**
 * @Description: 个人主页第一次拉取的数据实体类
 */
public class SendHomepageFirstEntity {
	private String vistor_uid;      //被访问者(用于判断是否为自己看自己)
	private String first_time;        //发布时间
	/**
	 * Page is a String, so callers format the number themselves; setPage stores it without
	 * parsing.
	 */
	private String page;                //页码

	/** 获取索要访问个人主页用户ID */
	public String getVistor_uid() {
		return vistor_uid;
	}

	/** 设置索要访问个人主页用户ID */
	public void setVistor_uid(String vistor_uid) {
		this.vistor_uid = vistor_uid;
	}

	/** 获取 发布时间 */
	public String getFirst_time() {
		return first_time;
	}

	/** 设置 发布时间 */
	public void setFirst_time(String first_time) {
		this.first_time = first_time;
	}

	/** 获取 页码 */
	public String getPage() {
		return page;
	}

	/** 设置 页码 */
	public void setPage(String page) {
		this.page = page;
	}
}
