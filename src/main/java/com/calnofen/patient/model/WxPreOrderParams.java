/*
 * Prepay response holding the values used to launch a WeChat payment. The fields are kept exactly
 * as received, as strings, and passed on unchanged; the response wrapper extends BaseModel like
 * the other results.
 */
package com.calnofen.patient.model;

import com.google.gson.annotations.SerializedName;

/**
 * 微信统一下单返回：调起微信支付的参数
 */
public class WxPreOrderParams extends BaseModel {

    private DataBean data;

    public DataBean getData() {
        return data;
    }

    public void setData(DataBean data) {
        this.data = data;
    }

    public static class DataBean {
        /**
         * Status of the prepay call, kept as the string received.
         */
        private String return_code;
        private String appid;
        private String partnerid;
        private String prepayid;
        private String noncestr;
        /**
         * Kept as a string, so no number conversion changes its text before it is passed on.
         */
        private String timestamp;
        /**
         * package is a Java keyword, so the field is named packageX and SerializedName maps it to
         * the JSON key "package"; without the annotation the field would stay null.
         */
        @SerializedName("package")
        private String packageX;
        /**
         * The signature covers the other values, so they must be passed on unchanged.
         */
        private String sign;

        public String getReturn_code() {
            return return_code;
        }

        public void setReturn_code(String return_code) {
            this.return_code = return_code;
        }

        public String getAppid() {
            return appid;
        }

        public void setAppid(String appid) {
            this.appid = appid;
        }

        public String getPartnerid() {
            return partnerid;
        }

        public void setPartnerid(String partnerid) {
            this.partnerid = partnerid;
        }

        public String getPrepayid() {
            return prepayid;
        }

        public void setPrepayid(String prepayid) {
            this.prepayid = prepayid;
        }

        public String getNoncestr() {
            return noncestr;
        }

        public void setNoncestr(String noncestr) {
            this.noncestr = noncestr;
        }

        public String getTimestamp() {
            return timestamp;
        }

        public void setTimestamp(String timestamp) {
            this.timestamp = timestamp;
        }

        /**
         * The getter keeps the X suffix; Gson reads fields, not getters, so only the annotation
         * decides the JSON key.
         */
        public String getPackageX() {
            return packageX;
        }

        public void setPackageX(String packageX) {
            this.packageX = packageX;
        }

        public String getSign() {
            return sign;
        }

        public void setSign(String sign) {
            this.sign = sign;
        }
    }
}
