/*
 * Booking status response. status picks which step of the booking flow applies, number says which
 * dose it concerns, and reserveUserId ties it to the registration.
 */
package com.calnofen.patient.model;

/**
 * 疫苗预约状态（reserve/query/status）
 */
public class VaccineStatus extends BaseModel {

    /**
     * Null when the response has no data object.
     */
    private DataBean data;

    public DataBean getData() {
        return data;
    }

    public void setData(DataBean data) {
        this.data = data;
    }

    public static class DataBean {
        /**
         * 0 未登记，1 等待审核（或等待下一针），2 可预约接种时间，3 已预约（接种二维码），4 已接种完成
         */
        private int status;
        /**
         * 第几针
         */
        private int number;
        /**
         * 登记信息 id
         */
        private String reserveUserId;

        /**
         * Primitive int, so a response without status reads 0, the same as not registered.
         */
        public int getStatus() {
            return status;
        }

        public void setStatus(int status) {
            this.status = status;
        }

        /**
         * Dose count as sent, e.g. 2 for the second dose; reads 0 when absent.
         */
        public int getNumber() {
            return number;
        }

        public void setNumber(int number) {
            this.number = number;
        }

        /**
         * Kept as a string and passed back as received.
         */
        public String getReserveUserId() {
            return reserveUserId;
        }

        public void setReserveUserId(String reserveUserId) {
            this.reserveUserId = reserveUserId;
        }
    }
}
