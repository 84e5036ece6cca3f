/*
 * Two-level subject tree in one response. Each first-level DataBean holds its name, its image and
 * a list of TagModel children, so the second level needs no extra request.
 */
package com.calnofen.patient.model;

import java.util.List;

/**
 * 学科：一级学科（名称、图片）与其下的二级学科
 */
public class SubjectModel extends BaseModel {
    private List<DataBean> data;

    public List<DataBean> getData() {
        return data;
    }

    public static class DataBean {
        private String fatherName;
        private String imgUrl;
        /**
         * Null when a subject has no children in the JSON.
         */
        private List<TagModel> list;

        public String getFatherName() {
            return fatherName;
        }

        public String getImgUrl() {
            return imgUrl;
        }

        public List<TagModel> getList() {
            return list;
        }
    }
}
