/*
 * Response listing one day's open slots. Each DataBean pairs a half-day label with one time range
 * string in the form the class comment shows.
 */
package com.calnofen.patient.model;

import java.util.List;

/**
 * 电话、视频问诊某一天可约的时段：oneDay "上午" 或 "下午"，times 如 "09:00-09:30"
 */
public class ServiceTimeModel extends BaseModel {

    private List<DataBean> data;

    public List<DataBean> getData() {
        return data;
    }

    public static class DataBean {
        private String oneDay;
        /**
         * One range per entry, kept as a string; splitting on "-" gives the start and end, e.g.
         * "09:00" and "09:30".
         */
        private String times;

        public String getOneDay() {
            return oneDay;
        }

        public String getTimes() {
            return times;
        }
    }
}
