/*
 * Response wrapper whose data lists services; each is a read-only DataBean filled by reflection.
 */
package com.calnofen.patient.model;

import java.util.List;

/**
 * 医生的服务：名称、类型（2 图文、3 电话、4 视频）、周期（天）、价格（分）、首诊免费（isFree 10）
 */
public class DoctorServiceModel extends BaseModel {
    private List<DataBean> data;

    public List<DataBean> getData() {
        return data;
    }

    public static class DataBean {
        private Integer id;
        private String name;
        /**
         * Boxed, so compare it with equals; in Java, type == 2 on a null Integer throws.
         */
        private Integer type;
        private Integer cycle;
        private String content;
        /**
         * A primitive in fen, so 2000 means 20.00 and a missing price reads as 0.
         */
        private int price;
        /**
         * Boxed, so test it with Integer.valueOf(10).equals(getIsFree()), which is false for null.
         */
        private Integer isFree;

        public Integer getId() {
            return id;
        }

        public String getName() {
            return name;
        }

        public Integer getType() {
            return type;
        }

        public Integer getCycle() {
            return cycle;
        }

        public String getContent() {
            return content;
        }

        public int getPrice() {
            return price;
        }

        public Integer getIsFree() {
            return isFree;
        }
    }
}
