/*
 * Mutable coupon record with a getter and setter per field. Only dId is boxed, so it alone can be
 * null; the other numbers read 0 when absent.
 */
package com.calnofen.patient.model;

/**
 * 优惠券：金额（分）、名称、有效期；type 15 团队券、10 医生券、5 通用券，dId 为适用的团队或医生
 */
public class CouponListModel {
    private int id;
    private String name;
    /**
     * In fen, so 500 means 5.00.
     */
    private int money;
    /**
     * A primitive, so an absent type reads as 0, which is none of 5, 10 or 15.
     */
    private int type;
    private Integer dId;
    private String startTime;
    private String endTime;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getMoney() {
        return money;
    }

    public void setMoney(int money) {
        this.money = money;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    /**
     * Boxed, so compare it with a target id using equals; it may be null.
     */
    public Integer getdId() {
        return dId;
    }

    public void setdId(Integer dId) {
        this.dId = dId;
    }

    public String getStartTime() {
        return startTime;
    }

    public void setStartTime(String startTime) {
        this.startTime = startTime;
    }

    public String getEndTime() {
        return endTime;
    }

    public void setEndTime(String endTime) {
        this.endTime = endTime;
    }
}
