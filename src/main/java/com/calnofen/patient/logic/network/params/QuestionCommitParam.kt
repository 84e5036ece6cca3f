/*
 * Mutable request body of nullable strings; result carries all answers already encoded as one
 * string, not as nested objects.
 */
package com.calnofen.patient.logic.network.params

/**
 * 提交问卷的请求体；result 为各题回答的 JSON
 */
class QuestionCommitParam {
    var questionnaireId: String? = null
    var fromId: String? = null
    var orderId: String? = null
    var chatId: String? = null
    var result: String? = null
}
