/*
 * Payment query response. trade_state says whether the order is paid, return_code reports the call
 * itself, and the snake_case names match the JSON keys Gson reads.
 */
package com.calnofen.patient.model;

/**
 * 微信支付结果查询返回
 */
public class WXPayResult extends BaseModel {

    private DataBean data;

    public DataBean getData() {
        return data;
    }

    public void setData(DataBean data) {
        this.data = data;
    }

    public static class DataBean {
        private String return_code;
        /**
         * SUCCESS 已支付，NOTPAY 未支付
         */
        private String trade_state;

        /**
         * A null or non-success code means trade_state may be missing.
         */
        public String getReturn_code() {
            return return_code;
        }

        public void setReturn_code(String return_code) {
            this.return_code = return_code;
        }

        /**
         * Compare with "SUCCESS".equals(getTrade_state()) so a null state counts as not paid.
         */
        public String getTrade_state() {
            return trade_state;
        }

        public void setTrade_state(String trade_state) {
            this.trade_state = trade_state;
        }
    }
}
