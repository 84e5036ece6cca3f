/*
 * data is JSON text, not an object, so it has to be parsed a second time into a list of DataBean
 * before the answers can be read.
 */
package com.calnofen.patient.model

/**
 * 已提交的问卷：data 为各题回答（DataBean 列表）的 JSON 文本
 */
class QuestionInvestDetail {
    var data: String? = null

    class DataBean {
        var type: Int = 0
        var problem_name: String? = null
        var completion: String? = null
        var answer: List<AnswerBean> = ArrayList()

        class AnswerBean {
            var answer_name: String? = null
            // Kept as a String here, unlike the Int status of question options.
            var status: String? = null
        }
    }
}
