/*
 * Holds one like: its id, the liked record and that record's author, the time, and the liking
 * user's id, nickname and avatar URL, plus page and visible_type. Every value is a String, counts
 * and times included, so callers format numbers before setting them and parse them after reading;
 * no setter checks or converts its input.
 */
package com.renleren.doing.sendentity;

/**
 * 点赞收到的赞实体类
 */
public class SendLikeEntity {
    private String like_id;//点赞id
    private String record_id;//作者发出的动态id
    private String record_uid;//作者id
    private String time;//点赞时间
    private String author_id;//点赞用户id
    private String nickname;//点赞用户昵称
    private String headphoto_url;//点赞用户头像地址
    /**
     * Kept as text such as "1", not as a number.
     */
    private String page;//页数
    /**
     * Stored exactly as given; no accepted values are defined in this class.
     */
    private String visible_type;

    public String getVisible_type() {
        return visible_type;
    }

    public void setVisible_type(String visible_type) {
        this.visible_type = visible_type;
    }

    public String getPage() {
        return page;
    }

    public void setPage(String page) {
        this.page = page;
    }

    public String getRecord_id() {
        return record_id;
    }

    public void setRecord_id(String record_id) {
        this.record_id = record_id;
    }

    public String getRecord_uid() {
        return record_uid;
    }

    public void setRecord_uid(String record_uid) {
        this.record_uid = record_uid;
    }

    public String getLike_id() {
        return like_id;
    }

    public void setLike_id(String like_id) {
        this.like_id = like_id;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public String getAuthor_id() {
        return author_id;
    }

    public void setAuthor_id(String author_id) {
        this.author_id = author_id;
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
