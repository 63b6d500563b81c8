/*
 * Describes one topic in a list: its id, a data_key, the text, two picture addresses and two
 * counters. Every value is a String, so the counters need parsing before arithmetic or sorting.
 */
package com.renleren.doing.resultentity;

/**
 * @Description: 话题列表项
 */
public class ResultTopicListEntity {
	private String topic_id;
	private String data_key;
	private String content;
	/**
	 * small_picture and big_picture mirror the pair in PhotoEntity but sit flat on this class, so
	 * they are read directly rather than through a nested object.
	 */
	private String small_picture;
	private String big_picture;
	/**
	 * As Strings, "9" sorts after "10"; parse with Integer.parseInt first so that 9 < 10.
	 */
	private String partake_count;//参与人数
	private String browse_count;//浏览次数

	public String getTopic_id() {
		return topic_id;
	}

	public void setTopic_id(String topic_id) {
		this.topic_id = topic_id;
	}

	public String getData_key() {
		return data_key;
	}

	public void setData_key(String data_key) {
		this.data_key = data_key;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getSmall_picture() {
		return small_picture;
	}

	public void setSmall_picture(String small_picture) {
		this.small_picture = small_picture;
	}

	public String getBig_picture() {
		return big_picture;
	}

	public void setBig_picture(String big_picture) {
		this.big_picture = big_picture;
	}

	public String getPartake_count() {
		return partake_count;
	}

	public void setPartake_count(String partake_count) {
		this.partake_count = partake_count;
	}

	public String getBrowse_count() {
		return browse_count;
	}

	public void setBrowse_count(String browse_count) {
		this.browse_count = browse_count;
	}
}
