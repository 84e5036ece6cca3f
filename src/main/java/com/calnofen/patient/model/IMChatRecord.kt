/*
 * Every property is a nullable String defaulting to null, so code reading a message must check
 * type, and url or ext, before using them.
 */
package com.calnofen.patient.model

/**
 * 聊天记录中的一条消息：type 为 txt、audio 或 img；语音与图片的地址在 url，ext 为消息扩展字段的 JSON
 */
class IMChatRecord {
    var fromUser: String? = null
    var fromUserName: String? = null
    var fromUserHeadImg: String? = null
    var type: String? = null
    var msg: String? = null
    var url: String? = null
    var ext: String? = null
}
