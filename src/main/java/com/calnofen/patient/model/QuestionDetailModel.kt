/*
 * id and type parse as Double, so compare type with 5.0, 10.0, 15.0 or 20.0, and convert id before
 * using it as text, since 12.0 prints as "12.0".
 */
package com.calnofen.patient.model

/**
 * 问卷的一道题：type 5 填空题，10 单选题，15 多选题，20 图片题；选择题的选项在 quesAnswerVOList
 */
class QuestionDetailModel {
    var id: Double = 0.0
    var name: String? = null
    var type: Double = 0.0
    var quesAnswerVOList: MutableList<QuesAnswerVOListBean> = ArrayList()

    class QuesAnswerVOListBean {
        var id: String? = null
        var name: String? = null
        var status: Int? = null
    }
}
