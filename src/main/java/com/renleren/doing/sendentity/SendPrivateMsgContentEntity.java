/*
 * Request for one conversation's messages, paged around a known message: author_id names the
 * contact, content_id the reference message, and direction which side of it to load.
 */
package com.renleren.doing.sendentity;

/**
 * @Description: 私信详情实体类
 */
public class SendPrivateMsgContentEntity {
    private String author_id;//联系人用户ID
    private String content_id;//第一条消息的ID
    /**
     * Sent as the text "1" or "-1", not as an int; the setter does not check the value.
     */
    private String direction;//1：大于第一条消息ID；-1小于第一条消息ID

    public String getAuthor_id() {
        return author_id;
    }

    public void setAuthor_id(String author_id) {
        this.author_id = author_id;
    }

    public String getContent_id() {
        return content_id;
    }

    public void setContent_id(String content_id) {
        this.content_id = content_id;
    }

    public String getDirection() {
        return direction;
    }

    public void setDirection(String direction) {
        this.direction = direction;
    }
}
