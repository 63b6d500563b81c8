/*
 * Holds two Strings, c_id and c_uid, with plain accessors; nothing checks their values or ties
 * them to each other.
 */
package com.renleren.doing.sendentity;

/***
 * @Description: 特权关注实体类
 */
public class SendRecordPraiseEntity {
    private String c_id;//需要设置的对象的uid
    private String c_uid;

    public String getC_id() {
        return c_id;
    }

    public void setC_id(String c_id) {
        this.c_id = c_id;
    }

    public String getC_uid() {
        return c_uid;
    }

    public void setC_uid(String c_uid) {
        this.c_uid = c_uid;
    }
}
