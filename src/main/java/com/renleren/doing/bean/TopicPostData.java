/*
 * Plain holder of five string fields with getters and setters and no logic; even offset is a
 * string, so any numeric use needs parsing by the caller.
 */
package com.renleren.doing.bean;

public class TopicPostData {
    private String gm_id;
    private String plate;
    /**
     * The name topie_id is kept as it stands, and its accessors are getTopie_id and setTopie_id.
     */
    private String topie_id;
    private String mid;
    private String offset;
    public String getGm_id() {
        return gm_id;
    }
    public void setGm_id(String gm_id) {
        this.gm_id = gm_id;
    }
    public String getOffset() {
        return offset;
    }
    public void setOffset(String offset) {
        this.offset = offset;
    }
    public String getTopie_id() {
        return topie_id;
    }
    public void setTopie_id(String topie_id) {
        this.topie_id = topie_id;
    }
    public String getPlate() {
        return plate;
    }
    public void setPlate(String plate) {
        this.plate = plate;
    }
    public String getMid() {
        return mid;
    }
    public void setMid(String mid) {
        this.mid = mid;
    }


}
