/*
 * Mutable option record; status is a plain Int starting at 0, so a new option reads as not
 * selected.
 */
package com.calnofen.patient.model

/**
 * 选择题的一个选项及是否选中（status 1 选中，0 未选）
 */
class AnswerModel {
    var answer_id: String? = null
    var answer_name: String? = null
    var status: Int = 0
}
