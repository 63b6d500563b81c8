/*
 * Carries the visited user's uid and a vistor_doing value for the home page request that fetches a
 * remark name; both are plain Strings with accessors and no checks.
 */
package com.renleren.doing.sendentity;

/**
 * @Description: 个人主页获取备注名实体类
 */
public class SendHomepageOtherEntity {
    private String vistor_uid;
    private String vistor_doing;

    public String getVistor_uid() {
        return vistor_uid;
    }

    public void setVistor_uid(String vistor_uid) {
        this.vistor_uid = vistor_uid;
    }

    public String getVistor_doing() {
        return vistor_doing;
    }

    public void setVistor_doing(String vistor_doing) {
        this.vistor_doing = vistor_doing;
    }

}
