/*
 * Mutable day entry whose setters let the list of days be built in code. Of its fields, only time
 * names the month and weekday together.
 */
package com.calnofen.patient.model;

/**
 * 预约时间页的一天：week 星期，date 日（dd），time 如 "03月15日星期五"
 */
public class ServiceTimeDate {
    private String week;
    /**
     * Day of month only, e.g. "05", so it does not identify a day without the month.
     */
    private String date;
    private String time;

    public String getWeek() {
        return week;
    }

    public void setWeek(String week) {
        this.week = week;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }
}
