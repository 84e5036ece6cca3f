/*
 * Mutable request body that is filled field by field before an order is submitted; every field is
 * nullable and starts as null.
 */
package com.calnofen.patient.logic.network.params

/**
 * 提交问诊订单的请求体；teamId 与 doctorInfoId 只有其一（teamTypeId 为 "5" 时是团队）
 */
class OrderParam {
    var rescueCardMemberId: String? = null
    var typeId: String? = null
    var content: String? = null
    var teamTypeId: String? = null
    var targetName: String? = null
    /**
     * Image addresses, as strings.
     */
    var orderImgUrlList: List<String>? = null
    var couponId: String? = null
    var teamId: String? = null
    var doctorInfoId: String? = null
    /** 电话、视频问诊的意向时间与确认电话 */
    var intentionTime: String? = null
    var confirmTel: String? = null
    /** 病情问题的回答（model.OrderQuestion） */
    var orderQuestionList: List<Any>? = null
}
