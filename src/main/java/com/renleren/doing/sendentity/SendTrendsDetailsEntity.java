/*
 * Request for a record's detail page: the record id and its poster's uid pick the record, page
 * selects which page of its list to load, and visible_type is sent alongside. All four are Strings
 * stored exactly as set.
 */
package com.renleren.doing.sendentity;

/**
 * @Description: 动态详情的实体类
 */
public class SendTrendsDetailsEntity {
    private String record_id;//当前动态ID
    private String record_uid;//当前动态用户ID
    /**
     * A String such as "1"; callers convert page numbers to text before setting it.
     */
    private String page;//页码
    private String visible_type;

    public String getVisible_type() {
        return visible_type;
    }

    public void setVisible_type(String visible_type) {
        this.visible_type = visible_type;
    }

    public String getPage() {
        return page;
    }

    public void setPage(String page) {
        this.page = page;
    }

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
