/*
 * Converts fastjson JSONObject payloads from the server into the app's result entities.
 * getNotificationEntity copies the flat notification fields and builds a Quote from quote_array.
 * When record_array holds an object, it hands that object to getTrendsEntity. getTrendsEntity
 * chooses between fastjson's direct bean mapping and getForwardTrendsEntity, which builds the
 * Data_value field by field and parses the nested forward_record. getDataValue repeats that
 * field-by-field Data_value mapping for a bare data object and also copies is_delete.
 */
package com.renleren.doing.util;

import com.alibaba.fastjson.JSONObject;
import com.renleren.doing.resultentity.Data_value;
import com.renleren.doing.resultentity.Like;
import com.renleren.doing.resultentity.PhotoEntity;
import com.renleren.doing.resultentity.Quote;
import com.renleren.doing.resultentity.ReplyEntity;
import com.renleren.doing.resultentity.ResultNotificationEntity;
import com.renleren.doing.resultentity.ResultTrendsEntity;

import java.util.ArrayList;

/**
 * Holds only static converters and no state, so no instance is needed.
 */
public class RecodeJson2EntityUtils {

	/**
	 * 将json对象转换成通知消息实体对象
	 */
	public static ResultNotificationEntity getNotificationEntity(
			JSONObject jsonObject) {
		// Every scalar field is read with getString, so JSON numbers arrive as their text form and
		// a missing key hands the setter null.
		ResultNotificationEntity notificationEntity = new ResultNotificationEntity();
		notificationEntity.setType(jsonObject.getString("type"));
		notificationEntity.setMessage_id(jsonObject.getString("message_id"));
		notificationEntity.setTime(jsonObject.getString("time"));
		notificationEntity.setAuthor_id(jsonObject.getString("author_id"));
		notificationEntity.setNickname(jsonObject.getString("nickname"));
		notificationEntity.setContent(jsonObject.getString("content"));
		notificationEntity.setPage(jsonObject.getString("page"));
		notificationEntity.setIs_read(jsonObject.getString("is_read"));
		notificationEntity.setUnread_count(jsonObject.getString("unread_count"));
		notificationEntity.setObject_id(jsonObject.getString("object_id"));
		notificationEntity.setComment_id(jsonObject.getString("comment_id"));
		notificationEntity.setComment_sec_id(jsonObject
				.getString("comment_sec_id"));
		notificationEntity.setTopic_id(jsonObject.getString("topic_id"));

		String photoStr = jsonObject.getString("headphoto_url");
		notificationEntity.setHeadphoto_url(photoStr);

		// A Quote is always attached, even when quote_array is not an object, so callers get an
		// empty Quote rather than null in that case.
		Quote quote = new Quote();
		// getString returns the raw JSON text, and a leading [ marks an array such as an empty [],
		// which is skipped. Only object text such as {"type":...} is parsed. The key must be
		// present, or startsWith has no string to test.
		if (!jsonObject.getString("quote_array").startsWith("[")) {
			JSONObject quoteObj = jsonObject.getJSONObject("quote_array");
			quote.setContent(quoteObj.getString("content"));
			quote.setType(quoteObj.getString("type"));
			quote.setPhoto_url(quoteObj.getString("photo_url"));
			quote.setVideo_thumbnail(quoteObj.getString("video_thumbnail"));
			quote.setVideo_url(quoteObj.getString("video_url"));
		}
		notificationEntity.setQuote_array(quote);

		// Unlike the quote, setRecord_array is called only when record_array is an object; for an
		// array value it is not called at all.
		if (!jsonObject.getString("record_array").startsWith("[")) {
			JSONObject obj = jsonObject.getJSONObject("record_array");
			ResultTrendsEntity entity = getTrendsEntity(obj);
			notificationEntity.setRecord_array(entity);

		}
		return notificationEntity;
	}

	/**
	 * Picks the mapping by data_value.is_forward: 1 goes through getForwardTrendsEntity, and any
	 * other value goes through fastjson's direct parse of the whole object. data_value and
	 * is_forward must both exist, since the Integer is unboxed to int.
	 */
	public static ResultTrendsEntity getTrendsEntity(JSONObject obj) {
		ResultTrendsEntity entity = null;
		JSONObject jsonObject = obj.getJSONObject("data_value");
		int is_forward = jsonObject.getInteger("is_forward");
		if (is_forward == 1) {
			entity = getForwardTrendsEntity(obj);
		} else {
			// Re-serialises obj to JSON text and lets fastjson fill ResultTrendsEntity by matching
			// JSON keys to its properties.
			entity = JSONObject.parseObject(obj.toString(),
					ResultTrendsEntity.class);
		}
		return entity;
	}

	/**
	 * Builds a forwarded record by hand. data_key goes onto the outer entity, and every Data_value
	 * field comes from data_value, with headphoto_url, the three arrays and forward_record each
	 * parsed from their JSON text. Unlike getDataValue, it does not copy is_delete.
	 */
	private static ResultTrendsEntity getForwardTrendsEntity(JSONObject jsonObject) {
		JSONObject data_valueJ = jsonObject.getJSONObject("data_value");
		ResultTrendsEntity resultTrendsEntity = new ResultTrendsEntity();

		// 取data_key
		resultTrendsEntity.setData_key(jsonObject.getString("data_key"));
		Data_value data_value = new Data_value();// 创建对象

		data_value.setRecord_id(data_valueJ.getString("record_id"));
		data_value.setRecord_uid(data_valueJ.getString("record_uid"));
		data_value.setNickname(data_valueJ.getString("nickname"));

		// Here headphoto_url is a JSON object parsed into PhotoEntity, whereas the notification
		// stores its own headphoto_url as a plain string.
		PhotoEntity headphoto_url = JSONObject.parseObject(
				data_valueJ.getString("headphoto_url"), PhotoEntity.class);
		data_value.setHeadphoto_url(headphoto_url);

		data_value.setTime(data_valueJ.getString("time"));
		data_value.setContent(data_valueJ.getString("content"));
		data_value.setLocation(data_valueJ.getString("location"));
		data_value.setLongitude(data_valueJ.getString("longitude"));
		data_value.setLatitude(data_valueJ.getString("latitude"));
		data_value.setDistance(data_valueJ.getString("distance"));
		data_value.setVideo_url(data_valueJ.getString("video_url"));
		data_value.setMsg_type(data_valueJ.getString("msg_type"));
		data_value.setVisible_type(data_valueJ.getString("visible_type"));

		data_value.setCan_forward(data_valueJ.getString("can_forward"));

		data_value.setLike_count(data_valueJ.getString("like_count"));

		// like_array, reply_array and photo_array are each expected to hold JSON array text; each
		// is parsed into a typed list and copied into a new ArrayList.
		ArrayList<Like> like_array = new ArrayList<Like>();
		like_array.addAll(JSONObject.parseArray(
				data_valueJ.getString("like_array"), Like.class));
		data_value.setLike_array(like_array);

		data_value.setIs_like(data_valueJ.getString("is_like"));

		data_value.setReply_count(data_valueJ.getString("reply_count"));
		ArrayList<ReplyEntity> reply_array = new ArrayList<ReplyEntity>();
		reply_array.addAll(JSONObject.parseArray(
				data_valueJ.getString("reply_array"), ReplyEntity.class));
		data_value.setReply_array(reply_array);

		ArrayList<PhotoEntity> photo_array = new ArrayList<PhotoEntity>();
		photo_array.addAll(JSONObject.parseArray(
				data_valueJ.getString("photo_array"), PhotoEntity.class));
		data_value.setPhoto_array(photo_array);

		data_value.setIs_forward(data_valueJ.getString("is_forward"));

		// forward_record is parsed with the plain bean mapping, so a nested forward is not routed
		// through getForwardTrendsEntity again.
		ResultTrendsEntity entity = JSONObject.parseObject(
				data_valueJ.getString("forward_record"),
				ResultTrendsEntity.class);
		data_value.setForward_record_entity(entity);

		data_value.setCan_delete(data_valueJ.getString("can_delete"));
		resultTrendsEntity.setData_value(data_value);
		return resultTrendsEntity;
	}

	/**
	 * Maps a data_value object on its own, without the data_key wrapper, using the same steps as
	 * getForwardTrendsEntity. It does not check is_forward to choose a path.
	 */
	public static Data_value getDataValue(JSONObject dataObj) {
		Data_value data_value = new Data_value();// 创建对象

		data_value.setRecord_id(dataObj.getString("record_id"));
		data_value.setRecord_uid(dataObj.getString("record_uid"));
		data_value.setNickname(dataObj.getString("nickname"));

		PhotoEntity headphoto_url = JSONObject.parseObject(
				dataObj.getString("headphoto_url"), PhotoEntity.class);
		data_value.setHeadphoto_url(headphoto_url);

		data_value.setTime(dataObj.getString("time"));
		data_value.setContent(dataObj.getString("content"));
		data_value.setLocation(dataObj.getString("location"));
		data_value.setLongitude(dataObj.getString("longitude"));
		data_value.setLatitude(dataObj.getString("latitude"));
		data_value.setDistance(dataObj.getString("distance"));
		data_value.setVideo_url(dataObj.getString("video_url"));
		data_value.setMsg_type(dataObj.getString("msg_type"));
		data_value.setVisible_type(dataObj.getString("visible_type"));

		data_value.setCan_forward(dataObj.getString("can_forward"));

		data_value.setLike_count(dataObj.getString("like_count"));

		ArrayList<Like> like_array = new ArrayList<Like>();
		like_array.addAll(JSONObject.parseArray(
				dataObj.getString("like_array"), Like.class));
		data_value.setLike_array(like_array);

		data_value.setIs_like(dataObj.getString("is_like"));

		data_value.setReply_count(dataObj.getString("reply_count"));
		ArrayList<ReplyEntity> reply_array = new ArrayList<ReplyEntity>();
		reply_array.addAll(JSONObject.parseArray(
				dataObj.getString("reply_array"), ReplyEntity.class));
		data_value.setReply_array(reply_array);

		ArrayList<PhotoEntity> photo_array = new ArrayList<PhotoEntity>();
		photo_array.addAll(JSONObject.parseArray(
				dataObj.getString("photo_array"), PhotoEntity.class));
		data_value.setPhoto_array(photo_array);

		data_value.setIs_forward(dataObj.getString("is_forward"));

		ResultTrendsEntity entity = JSONObject.parseObject(
				dataObj.getString("forward_record"), ResultTrendsEntity.class);
		data_value.setForward_record_entity(entity);

		data_value.setCan_delete(dataObj.getString("can_delete"));

		// is_delete is copied only in this method, not in getForwardTrendsEntity.
		data_value.setIs_delete(dataObj.getString("is_delete"));
		return data_value;
	}

}
