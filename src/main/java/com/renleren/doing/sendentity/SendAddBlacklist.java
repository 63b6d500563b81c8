/*
 * Holds the one friend_uid that BlackService reads from the "id" extra and posts to block or
 * unblock a user.
 */
package com.renleren.doing.sendentity;

/**
 * 加黑
 *
 */
public class SendAddBlacklist {
    private String friend_uid;

    public String getFriend_uid() {
        return friend_uid;
    }

    public void setFriend_uid(String friend_uid) {
        this.friend_uid = friend_uid;
    }
}
