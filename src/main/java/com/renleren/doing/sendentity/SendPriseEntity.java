/*
 * Request body for fetching a record's like list: the record's id and the uid of the user who
 * posted it, both Strings passed as given.
 */
package com.renleren.doing.sendentity;

/***
 * @Description: 请求赞列表
 */
public class SendPriseEntity {
    private String record_id;//动态id
    private String record_uid;//动态用户id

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
}
