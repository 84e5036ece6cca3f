/*
 * Read-only row of the order list, filled field by field by the parser since it has no setters.
 * All the numeric codes are boxed, so a code missing from the JSON reads as null and must be
 * null-checked or compared with equals, not unboxed blindly. conversationId and imUserVOList come
 * from the same response as the order fields.
 */
package com.calnofen.patient.model;

import java.util.List;

/**
 * 问诊订单列表的一行：type 2 图文、3 电话、4 视频；isPayment 5 待支付、10 已支付；
 * isState 5 待接受、10 咨询中、15 已完成、20 已关闭；teamTypeId 0 医生、5 团队；price 以分计
 */
public class OrderModel {
    private Integer id;
    private String orderNumber;
    private Integer type;
    private String typeName;
    private Integer cycle;
    /**
     * In fen, like the other price fields: 5000 means 50.00 yuan.
     */
    private Integer price;
    private String targetName;
    private Integer teamTypeId;
    private Integer doctorInfoId;
    private Integer teamId;
    private String intentionTime;
    /**
     * Unboxing a null isPayment or isState into an int throws NullPointerException, so compare
     * with equals against the codes in the class comment.
     */
    private Integer isPayment;
    private Integer isState;
    private String takeTime;
    private String closeTime;
    private String createdAt;
    private String conversationId;
    /**
     * Null when the JSON has no member list; each entry is an IMUserModel.
     */
    private List<IMUserModel> imUserVOList;

    public Integer getId() {
        return id;
    }

    public String getOrderNumber() {
        return orderNumber;
    }

    public Integer getType() {
        return type;
    }

    public String getTypeName() {
        return typeName;
    }

    public Integer getCycle() {
        return cycle;
    }

    public Integer getPrice() {
        return price;
    }

    public String getTargetName() {
        return targetName;
    }

    public Integer getTeamTypeId() {
        return teamTypeId;
    }

    public Integer getDoctorInfoId() {
        return doctorInfoId;
    }

    public Integer getTeamId() {
        return teamId;
    }

    public String getIntentionTime() {
        return intentionTime;
    }

    public Integer getIsPayment() {
        return isPayment;
    }

    public Integer getIsState() {
        return isState;
    }

    public String getTakeTime() {
        return takeTime;
    }

    public String getCloseTime() {
        return closeTime;
    }

    public String getCreatedAt() {
        return createdAt;
    }

    public String getConversationId() {
        return conversationId;
    }

    public List<IMUserModel> getImUserVOList() {
        return imUserVOList;
    }
}
