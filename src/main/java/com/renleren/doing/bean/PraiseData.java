/*
 * Plain data holder of five string fields with matching getters and setters; nothing is validated
 * or derived, and each field stays null until its setter runs.
 */
package com.renleren.doing.bean;

public class PraiseData {


    /**
     * Field names keep their underscored form, and the accessors follow them exactly, so
     * getObject_id pairs with object_id.
     */
    private String object_id;
    private String gm_id;
    private String object_mid;
    private String object_type;
    private String operation_type;
    public String getObject_id() {
        return object_id;
    }
    public void setObject_id(String object_id) {
        this.object_id = object_id;
    }
    public String getGm_id() {
        return gm_id;
    }
    public void setGm_id(String gm_id) {
        this.gm_id = gm_id;
    }
    public String getObject_mid() {
        return object_mid;
    }
    public void setObject_mid(String object_mid) {
        this.object_mid = object_mid;
    }
    public String getObject_type() {
        return object_type;
    }
    public void setObject_type(String object_type) {
        this.object_type = object_type;
    }
    public String getOperation_type() {
        return operation_type;
    }
    public void setOperation_type(String operation_type) {
        this.operation_type = operation_type;
    }



}
