/*
 * Response wrapper whose data is one doctor. DataBean has only getters, so everything comes from
 * parsing, and its team list reuses TeamStudioModel.
 */
package com.calnofen.patient.model;

import java.util.List;

/**
 * 医生详情：个人信息、是否已关注、所在的专家团队
 */
public class DoctorInfo extends BaseModel {
    private DataBean data;

    public DataBean getData() {
        return data;
    }

    public static class DataBean {
        private String name;
        private String ossHeadimgurl;
        private String hospital;
        private String department;
        private String position;
        private String content;
        /**
         * A primitive boolean, so a missing value reads as false and an unknown follow state looks
         * like not followed.
         */
        private boolean isFollow;
        /**
         * Null when the response has no list.
         */
        private List<TeamStudioModel> list;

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

        public String getContent() {
            return content;
        }

        public boolean isIsFollow() {
            return isFollow;
        }

        public List<TeamStudioModel> getList() {
            return list;
        }
    }
}
