/*
 * Response wrapper around one patient's profile. Unlike most models here, its DataBean has
 * setters, so the profile can also be edited in code after parsing.
 */
package com.calnofen.patient.model;

/**
 * 患者信息（patient/info/queryByUserId）：姓名、性别 1 男 2 女、出生日期、头像、手机号
 */
public class PatientInfo extends BaseModel {
    /**
     * Null when the response carries no data object.
     */
    private DataBean data;

    public DataBean getData() {
        return data;
    }

    public void setData(DataBean data) {
        this.data = data;
    }

    public static class DataBean {
        private String name;
        /**
         * Primitive int, so a missing sex reads 0, which is neither 1 nor 2.
         */
        private int sex;
        private String birthday;
        private String ossHeadimgurl;
        private String phone;

        public String getName() {
            return name;
        }

        /**
         * Every field has a setter, so an edited copy can be built from the parsed values.
         */
        public void setName(String name) {
            this.name = name;
        }

        public int getSex() {
            return sex;
        }

        public void setSex(int sex) {
            this.sex = sex;
        }

        public String getBirthday() {
            return birthday;
        }

        public void setBirthday(String birthday) {
            this.birthday = birthday;
        }

        public String getOssHeadimgurl() {
            return ossHeadimgurl;
        }

        public void setOssHeadimgurl(String ossHeadimgurl) {
            this.ossHeadimgurl = ossHeadimgurl;
        }

        public String getPhone() {
            return phone;
        }

        public void setPhone(String phone) {
            this.phone = phone;
        }
    }
}
