/*
 * Response model holding blood glucose counts split into low, normal and high totals. They sit in
 * a nested data object alongside the BaseModel fields.
 */
package com.calnofen.patient.model;

public class BloodGlucoseStatistic extends BaseModel {

    private DataBean data;

    public DataBean getData() {
        return data;
    }

    public void setData(DataBean data) {
        this.data = data;
    }

    /**
     * The three totals are boxed Integers, so any of them may be null when the response omits it,
     * not zero. Callers must check before unboxing.
     */
    public static class DataBean {

        private Integer lowTotal;
        private Integer normalTotal;
        private Integer highTotal;

        public Integer getLowTotal() {
            return lowTotal;
        }

        public void setLowTotal(Integer lowTotal) {
            this.lowTotal = lowTotal;
        }

        public Integer getNormalTotal() {
            return normalTotal;
        }

        public void setNormalTotal(Integer normalTotal) {
            this.normalTotal = normalTotal;
        }

        public Integer getHighTotal() {
            return highTotal;
        }

        public void setHighTotal(Integer highTotal) {
            this.highTotal = highTotal;
        }
    }
}
