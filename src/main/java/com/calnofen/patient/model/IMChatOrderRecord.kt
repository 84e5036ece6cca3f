/*
 * Plain Kotlin holder whose properties all start as null and stay null for any key the JSON leaves
 * out.
 */
package com.calnofen.patient.model

/**
 * 一次已结束的图文咨询（聊天记录列表的一行）
 */
class IMChatOrderRecord {
    var id: String? = null
    var typeName: String? = null
    var targetName: String? = null
    /** 病情描述 */
    var content: String? = null
    var takeTime: String? = null
}
