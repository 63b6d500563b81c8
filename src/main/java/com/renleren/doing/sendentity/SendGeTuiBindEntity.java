/*
 * Wraps the push client ID as a single String with a getter and setter, so it can be posted to the
 * server.
 */
package com.renleren.doing.sendentity;

/**
 * @Description: 传递GeTui的CID给服务器读
 */
public class SendGeTuiBindEntity {
    private String pushCID;
    public String getPushCID() {
        return pushCID;
    }
    public void setPushCID(String pushCID) {
        this.pushCID = pushCID;
    }
}
