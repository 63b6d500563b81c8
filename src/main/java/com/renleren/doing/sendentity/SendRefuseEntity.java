/*
 * Holds author_id and an is_refuse flag, both Strings, for a message-receiving setting; the flag
 * is never parsed here, so its encoding is whatever the caller sets.
 */
package com.renleren.doing.sendentity;

/***
 * @Description: 信息接收设置
 */
public class SendRefuseEntity {
    private String author_id;
    private String is_refuse;

    public String getAuthor_id() {
        return author_id;
    }

    public void setAuthor_id(String author_id) {
        this.author_id = author_id;
    }

    public String getIs_refuse() {
        return is_refuse;
    }

    public void setIs_refuse(String is_refuse) {
        this.is_refuse = is_refuse;
    }
}
