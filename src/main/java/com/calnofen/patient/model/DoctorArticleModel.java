/*
 * Response wrapper whose data list holds one read-only DataBean per article, filled by reflection.
 */
package com.calnofen.patient.model;

import java.util.List;

/**
 * 医生或团队的文章：标题、封面、浏览量、发布时间、网页地址
 */
public class DoctorArticleModel extends BaseModel {
    private List<DataBean> data;

    public List<DataBean> getData() {
        return data;
    }

    public static class DataBean {
        private String title;
        private String coverImage;
        /**
         * The view count is a primitive, so it reads 0 when absent.
         */
        private int browse;
        /**
         * The publish time is text and is shown without parsing.
         */
        private String createdAt;
        /**
         * The page address to open for the article.
         */
        private String url;

        public String getTitle() {
            return title;
        }

        public String getCoverImage() {
            return coverImage;
        }

        public int getBrowse() {
            return browse;
        }

        public String getCreatedAt() {
            return createdAt;
        }

        public String getUrl() {
            return url;
        }
    }
}
