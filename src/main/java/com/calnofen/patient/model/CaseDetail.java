/*
 * Mutable record with a getter and setter for each field; its images sit in a nested list of
 * ListBean.
 */
package com.calnofen.patient.model;

import java.util.List;

/**
 * 病历详情：名称、就诊人姓名与病历图片（图片 id 与地址）
 */
public class CaseDetail {
    /**
     * A primitive, so an absent id reads as 0.
     */
    private int id;
    private String name;
    private String rescueName;
    /**
     * Null until it is set or parsed, so code that loops over it must allow for null.
     */
    private List<ListBean> list;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getRescueName() {
        return rescueName;
    }

    public void setRescueName(String rescueName) {
        this.rescueName = rescueName;
    }

    public List<ListBean> getList() {
        return list;
    }

    public void setList(List<ListBean> list) {
        this.list = list;
    }

    public static class ListBean {
        /**
         * The image id is text here, while the record id is an int.
         */
        private String id;
        private String url;

        public String getId() {
            return id;
        }

        public void setId(String id) {
            this.id = id;
        }

        public String getUrl() {
            return url;
        }

        public void setUrl(String url) {
            this.url = url;
        }
    }
}
