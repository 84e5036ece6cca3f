/*
 * The snake_case property names are what Gson writes as JSON keys, so renaming one changes the
 * submitted request.
 */
package com.calnofen.patient.model

/**
 * 提交问卷时一道题的回答：选择题在 answer 中标出选中的选项（status 1），填空题与图片题写在 completion
 */
class ProblemModel {
    var problem_id: String? = null
    var problem_name: String? = null
    var type: String? = null
    /**
     * Starts as an empty list, never null, so options can be added directly.
     */
    var answer: MutableList<AnswerModel> = ArrayList()
    var completion: String? = null
}
