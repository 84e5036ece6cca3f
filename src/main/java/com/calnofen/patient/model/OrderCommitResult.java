/*
 * Holds the response to submitting an order. Its data carries the new order's id and number and
 * the payIs flag that tells whether payment is still due.
 */
package com.calnofen.patient.model;

/**
 * 提交订单返回：订单 id 与订单号
 */
public class OrderCommitResult extends BaseModel {

    private DataBean data;

    public DataBean getData() {
        return data;
    }

    public void setData(DataBean data) {
        this.data = data;
    }

    public static class DataBean {
        /**
         * Ids here are strings, unlike the Integer id in OrderModel.
         */
        private String orderId;
        private String orderNumber;
        /**
         * "1" 待付款，"2" 无需支付（已是支付成功）
         */
        private String payIs;

        public String getOrderId() {
            return orderId;
        }

        public void setOrderId(String orderId) {
            this.orderId = orderId;
        }

        public String getOrderNumber() {
            return orderNumber;
        }

        public void setOrderNumber(String orderNumber) {
            this.orderNumber = orderNumber;
        }

        /**
         * Only a getter exists, so payIs is set only by parsing; compare it as text, e.g.
         * "1".equals(getPayIs()), so a null value is handled.
         */
        public String getPayIs() {
            return payIs;
        }
    }
}
