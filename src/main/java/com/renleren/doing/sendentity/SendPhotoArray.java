/*
 * Pairs a photo's key on the server, taken from datas, with its key in Qiniu storage; photo_url
 * holds that hash key, not a full address.
 */
package com.renleren.doing.sendentity;

/**
 * @Description: 获取图片集合中的图片
 */
public class SendPhotoArray {
    private String photo_key;//图片在服务的中的key(从datas中过来的)
    private String photo_url;//图片在七牛上的key（哈希值）

    public String getPhoto_key() {
        return photo_key;
    }

    public void setPhoto_key(String photo_key) {
        this.photo_key = photo_key;
    }

    public String getPhoto_url() {
        return photo_url;
    }

    public void setPhoto_url(String photo_url) {
        this.photo_url = photo_url;
    }
}
