/*
 * Response listing a team's members, read-only and filled by the parser. Each DataBean is one
 * doctor with a leader flag; all the numeric values are boxed and can be null.
 */
package com.calnofen.patient.model;

import java.util.List;

/**
 * 团队成员：医生及是否为团队负责人（isLeader 5）
 */
public class TeamDoctorInfo extends BaseModel {
    private List<DataBean> data;

    public List<DataBean> getData() {
        return data;
    }

    public static class DataBean {
        /**
         * Integer, so compare with equals rather than ==, which tests identity for boxed values.
         */
        private Integer doctorInfoId;
        /**
         * Boxed, so test with Integer.valueOf(5).equals(isLeader); a missing value is null, and
         * unboxing it would throw.
         */
        private Integer isLeader;
        private String name;
        private String ossHeadimgurl;
        private String department;
        private String position;

        public Integer getDoctorInfoId() {
            return doctorInfoId;
        }

        public Integer getIsLeader() {
            return isLeader;
        }

        public String getName() {
            return name;
        }

        public String getOssHeadimgurl() {
            return ossHeadimgurl;
        }

        public String getDepartment() {
            return department;
        }

        public String getPosition() {
            return position;
        }
    }
}
