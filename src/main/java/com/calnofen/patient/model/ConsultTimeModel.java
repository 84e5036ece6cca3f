/*
 * Response wrapper whose data list has one DataBean per day; ConsultTimeAdapter reads each bean's
 * map by key.
 */
package com.calnofen.patient.model;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 医生的出诊时间：每天一项，map 以 morning、afternoon、night 为键给出各时段的说明
 */
public class ConsultTimeModel extends BaseModel {
    private List<DataBean> data;

    public List<DataBean> getData() {
        return data;
    }

    public static class DataBean {
        private String week;
        /**
         * Starts as an empty HashMap and has no setter. A missing key returns null, which
         * ConsultTimeAdapter turns into an empty string.
         */
        private Map<String, String> map = new HashMap<>();

        public String getWeek() {
            return week;
        }

        public void setWeek(String week) {
            this.week = week;
        }

        public Map<String, String> getMap() {
            return map;
        }
    }
}
