/*
 * Both values are kept as strings, so the flag is compared as text such as "1", not as a number,
 * and a null flag matches neither case.
 */
package com.calnofen.patient.model

/**
 * 消息扩展字段：isReadQuestionnaire 为 "1" 时消息是一份已填写的问卷，questionnaireId 为其记录 id；
 * 为 "0" 时是医生发来待填写的问卷，questionnaireId 为问卷 id
 */
class IMChatRecordExt {
    var isReadQuestionnaire: String? = null
    var questionnaireId: String? = null
}
