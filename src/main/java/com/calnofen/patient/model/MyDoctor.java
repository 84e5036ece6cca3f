/*
 * Wraps a response whose data is a list of doctors, extending BaseModel for the shared response
 * fields. Each DataBean is read-only and is filled directly by the parser.
 */
package com.calnofen.patient.model;

import java.util.List;

/**
 * 我关注的医生
 */
public class MyDoctor extends BaseModel {
    /**
     * Null when the response carries no data key, so check it before iterating.
     */
    private List<DataBean> data;

    public List<DataBean> getData() {
        return data;
    }

    public static class DataBean {
        /**
         * Boxed Integer, so a missing id stays null instead of becoming 0.
         */
        private Integer id;
        private String name;
        private String ossHeadimgurl;
        private String hospital;
        private String department;
        private String position;

        public Integer getId() {
            return id;
        }

        public String getName() {
            return name;
        }

        public String getOssHeadimgurl() {
            return ossHeadimgurl;
        }

        public String getHospital() {
            return hospital;
        }

        public String getDepartment() {
            return department;
        }

        public String getPosition() {
            return position;
        }
    }
}
