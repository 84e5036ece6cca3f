/*
 * Read-only wrapper around one order's details, filled by the parser. The numeric fields are
 * boxed, so any of them can be null when the JSON omits it.
 */
package com.calnofen.patient.model;

/**
 * 电话、视频问诊订单详情（patient/orders/details）：phone 为确认的手机号，price 以分计
 */
public class OrderDetail extends BaseModel {

    private DataBean data;

    public DataBean getData() {
        return data;
    }

    public static class DataBean {
        /**
         * Boxed Integer: a missing type stays null, and unboxing it straight into an int would
         * throw NullPointerException.
         */
        private Integer type;
        private String targetName;
        private String typeName;
        private String intentionTime;
        private String phone;
        /**
         * Amount in fen: a value of 1999 displays as 19.99 yuan after dividing by 100, and a null
         * price must be checked before that division.
         */
        private Integer price;
        private String orderNumber;
        private String createdAt;
        private Integer isState;

        public Integer getType() {
            return type;
        }

        public String getTargetName() {
            return targetName;
        }

        public String getTypeName() {
            return typeName;
        }

        public String getIntentionTime() {
            return intentionTime;
        }

        public String getPhone() {
            return phone;
        }

        public Integer getPrice() {
            return price;
        }

        public String getOrderNumber() {
            return orderNumber;
        }

        public String getCreatedAt() {
            return createdAt;
        }

        /**
         * Returns the boxed code, so callers should compare with equals or check for null rather
         * than unbox directly.
         */
        public Integer getIsState() {
            return isState;
        }
    }
}
