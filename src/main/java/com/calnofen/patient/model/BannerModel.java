/*
 * Response wrapper that adds a list of banner entries to BaseModel's code and message; each
 * DataBean is read-only and filled by reflection.
 */
package com.calnofen.patient.model;

import java.util.List;

/**
 * 轮播图接口返回：每条的图片、跳转类型（jumpType：1 网页，2 文章，3 医生，4 团队，5 团队列表，6 疫苗预约）、
 * 网页地址与医生或团队的 id
 */
public class BannerModel extends BaseModel {
    private List<DataBean> data;

    public List<DataBean> getData() {
        return data;
    }

    public static class DataBean {
        /**
         * Read as a double, so an id of 12 comes back as 12.0 and must be converted before use as
         * an integer or text id.
         */
        private double id;
        private String imageUrl;
        /**
         * A primitive, so a missing jumpType reads as 0, which matches none of the listed types.
         */
        private int jumpType;
        private String url;

        public double getId() {
            return id;
        }

        public String getImageUrl() {
            return imageUrl;
        }

        public int getJumpType() {
            return jumpType;
        }

        public String getUrl() {
            return url;
        }
    }
}
