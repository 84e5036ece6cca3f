/*
 * Response wrapper whose data list holds coupons. The list has a setter, so it can be replaced
 * after parsing.
 */
package com.calnofen.patient.model;

import java.io.Serializable;
import java.util.List;

/**
 * 下单时可用的优惠券：money 以分计
 */
public class CouponModel extends BaseModel {

    private List<DataBean> data;

    public List<DataBean> getData() {
        return data;
    }

    public void setData(List<DataBean> data) {
        this.data = data;
    }

    /**
     * Serializable, so a chosen coupon can pass through an Intent or Bundle; CouponModel itself is
     * not Serializable.
     */
    public static class DataBean implements Serializable {
        private int id;
        private String name;
        /**
         * In fen, so 1000 means 10.00.
         */
        private int money;
        private String startTime;
        private String endTime;

        public int getId() {
            return id;
        }

        public String getName() {
            return name;
        }

        public int getMoney() {
            return money;
        }

        public String getStartTime() {
            return startTime;
        }

        public String getEndTime() {
            return endTime;
        }
    }
}
