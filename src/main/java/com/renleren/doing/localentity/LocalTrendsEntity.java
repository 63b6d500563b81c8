/*
 * Mutable holder for one locally cached trends post: its text, its visibility and anonymity flags,
 * place and coordinates, local and remote photo and video references, three int counters and a
 * message type. Every field has a plain getter and setter with no checks. Only the implicit
 * no-argument constructor exists, so each String starts as null and each int as 0 until it is set.
 */
package com.renleren.doing.localentity;

/**
 * @ClassName: LocalTrendsEntity
 * @Description: 本地数据缓存实体
 * 
 */
public class LocalTrendsEntity {
	/**
	 * Numeric id, 0 until setId is called; data_key, only_topic and topic_id below are separate
	 * String keys, and nothing here ties them to id.
	 */
	private long id;
	private String data_key;
	private String only_topic;
	private String topic_id;
	private String uid;
	/*
	 * 动情内容
	 */
	private String content;
	/*
	 * 查看权限
	 */
	private String visible_type;
	/*
	 * 是否匿名
	 */
	private String is_anonymous;
	/*
	 * 匿名名称
	 */
	private String anonymous_name;
	/*
	 * 匿名头像
	 */
	private String anonymous_headphoto;
	/*
	 * 位置
	 */
	private String location;
	/*
	 * 经度
	 */
	private String longitude;
	/*
	 * 纬度
	 */
	private String atitude;
	/*
	 * 地址信息
	 */
	private String city;
	/**
	 * country and province sit beside city as independent Strings, and no combined address is
	 * built here.
	 */
	private String country;
	private String province;
	/*
	 * 本地图片
	 */
	private String localPhoto;
	/*
	 * 内部图片地址信息
	 */
	private String photoKey;
	
	/**
	 * photo_url and video_photo sit beside localPhoto and photoKey above; no method here derives
	 * one from another, so each must be set on its own.
	 */
	private String photo_url;
	private String video_photo;
	/*
	 * 本地视频
	 */
	private String localVoide;
	/**
	 * Local video cover path, kept apart from localVoide and voide_url with nothing linking them.
	 */
	private String localVoidePhoto;
	/*
	 * 内部视频地址信息
	 */
	private String voide_url;

	/**
	 * upDoing and uploadNum are plain ints with no range check, so negative values pass through
	 * setUpDoing and setUploadNum unchanged.
	 */
	private int upDoing;
	private int uploadNum;
	
	/**
	 * count stays 0 unless setCount is called; nothing else in the class changes it.
	 */
	private int count;
	
	/*
	 * 信息类型
	 */
	private String msg_type;

	public String getTopic_id() {
		return topic_id;
	}

	public void setTopic_id(String topic_id) {
		this.topic_id = topic_id;
	}

	public String getOnly_topic() {
		return only_topic;
	}

	public void setOnly_topic(String only_topic) {
		this.only_topic = only_topic;
	}

	/**
	 * The anonymity flag is a String, not a boolean, so the reader must handle null, empty or any
	 * other text.
	 */
	public String getIs_anonymous() {
		return is_anonymous;
	}

	public void setIs_anonymous(String is_anonymous) {
		this.is_anonymous = is_anonymous;
	}

	public String getAnonymous_name() {
		return anonymous_name;
	}

	public void setAnonymous_name(String anonymous_name) {
		this.anonymous_name = anonymous_name;
	}

	public String getAnonymous_headphoto() {
		return anonymous_headphoto;
	}

	public void setAnonymous_headphoto(String anonymous_headphoto) {
		this.anonymous_headphoto = anonymous_headphoto;
	}

	public String getLocalVoidePhoto() {
		return localVoidePhoto;
	}

	public void setLocalVoidePhoto(String localVoidePhoto) {
		this.localVoidePhoto = localVoidePhoto;
	}

	public String getUid() {
		return uid;
	}

	public void setUid(String uid) {
		this.uid = uid;
	}

	public String getVideo_photo() {
		return video_photo;
	}

	public void setVideo_photo(String video_photo) {
		this.video_photo = video_photo;
	}

	public String getCity() {
		return city;
	}

	public void setCity(String city) {
		this.city = city;
	}

	public String getCountry() {
		return country;
	}

	public void setCountry(String country) {
		this.country = country;
	}

	public String getProvince() {
		return province;
	}

	public void setProvince(String province) {
		this.province = province;
	}

	public int getUpDoing() {
		return upDoing;
	}

	public void setUpDoing(int upDoing) {
		this.upDoing = upDoing;
	}

	public int getCount() {
		return count;
	}

	public void setCount(int count) {
		this.count = count;
	}

	public int getUploadNum() {
		return uploadNum;
	}

	public void setUploadNum(int uploadNum) {
		this.uploadNum = uploadNum;
	}

	public String getLocalPhoto() {
		return localPhoto;
	}

	public void setLocalPhoto(String localPhoto) {
		this.localPhoto = localPhoto;
	}

	public String getPhoto_url() {
		return photo_url;
	}

	public void setPhoto_url(String photo_url) {
		this.photo_url = photo_url;
	}

	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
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

	public String getVisible_type() {
		return visible_type;
	}

	public void setVisible_type(String visible_type) {
		this.visible_type = visible_type;
	}

	public String getLocation() {
		return location;
	}

	public void setLocation(String location) {
		this.location = location;
	}

	/**
	 * Coordinates are stored as text, so any caller doing arithmetic must parse them and deal with
	 * null or non-numeric values itself.
	 */
	public String getLongitude() {
		return longitude;
	}

	public void setLongitude(String longitude) {
		this.longitude = longitude;
	}

	public String getAtitude() {
		return atitude;
	}

	public void setAtitude(String atitude) {
		this.atitude = atitude;
	}

	public String getVoide_url() {
		return voide_url;
	}

	public void setVoide_url(String voide_url) {
		this.voide_url = voide_url;
	}

	public String getLocalVoide() {
		return localVoide;
	}

	public void setLocalVoide(String localVoide) {
		this.localVoide = localVoide;
	}

	public String getMsg_type() {
		return msg_type;
	}

	public void setMsg_type(String msg_type) {
		this.msg_type = msg_type;
	}

	public String getPhotoKey() {
		return photoKey;
	}

	public void setPhotoKey(String photoKey) {
		this.photoKey = photoKey;
	}
	
	

}
