/*
 * Request for setting a remark name: friend_uid picks the friend and remarks is the new name, sent
 * as given, so an empty string is passed through rather than rejected.
 */
package com.renleren.doing.sendentity;

/***
 * @Description: 备注名设置实体类
 */
public class SendRemarkEntity {
    private String friend_uid;
    private String remarks;


    public String getFriend_uid() {
        return friend_uid;
    }

    public void setFriend_uid(String friend_uid) {
        this.friend_uid = friend_uid;
    }

    public String getRemarks() {
        return remarks;
    }

    public void setRemarks(String remarks) {
        this.remarks = remarks;
    }
}
