/*
 * Mutable day of the booking calendar. Of the four state codes, only 2 lets the day be booked.
 */
package com.calnofen.patient.model;

/**
 * 预约日历的一天（reserve/query/calendar）
 */
public class VaccineCalendar {
    /**
     * yyyy-MM-dd
     */
    private String date;
    /**
     * 1 周一 .. 7 周日
     */
    private int weekDay;
    /**
     * 1 不可预约（已过或不在预约期内），2 可预约，3 预约已满，4 假期（接种点不开放）
     */
    private int state;

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    /**
     * Runs 1 to 7 starting on Monday, unlike java.util.Calendar, where Sunday is 1.
     */
    public int getWeekDay() {
        return weekDay;
    }

    public void setWeekDay(int weekDay) {
        this.weekDay = weekDay;
    }

    /**
     * Primitive, so a missing state reads 0, outside the 1 to 4 range.
     */
    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }
}
