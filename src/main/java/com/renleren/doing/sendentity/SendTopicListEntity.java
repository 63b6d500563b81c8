/*
 * Request for a topic's record list, paged from a known record: topic_id picks the topic,
 * record_id the reference point, and direction which side of it to load.
 */
package com.renleren.doing.sendentity;

/***
 * @Description: 话题详情列表
 */
public class SendTopicListEntity {
	private String topic_id;
	private String record_id;
	/**
	 * Kept as a String, so callers send the text "1" or "-1" rather than numbers.
	 */
	private String direction;//1:大于record_id，-1小于record_id

	public String getTopic_id() {
		return topic_id;
	}

	public void setTopic_id(String topic_id) {
		this.topic_id = topic_id;
	}

	public String getRecord_id() {
		return record_id;
	}

	public void setRecord_id(String record_id) {
		this.record_id = record_id;
	}

	public String getDirection() {
		return direction;
	}

	public void setDirection(String direction) {
		this.direction = direction;
	}
}
