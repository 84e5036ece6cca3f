package backend

import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.hyphenate.chat.EMChatManager
import com.hyphenate.chat.EMFileMessageBody
import com.hyphenate.chat.EMMessage
import com.hyphenate.chat.EMTextMessageBody

/**
 * The chat and questionnaire paths of the backend replacement: the chat history (the patient's own
 * image-text consults that have a chat group, the order area's orders, and the messages each group
 * carried, which the IM service's server keeps: EMChatManager.groupHistory), the questionnaires
 * doctors send, their picture answers and the submitted records.
 */
class ChatArea(private val b: Backend) {
    private val questionnaires: JsonObject = b.seed("chat.json").asJsonObject.getAsJsonObject("questionnaires")
    private val records = HashMap<String, JsonObject>()
    /** uploaded pictures, by the address answered for them */
    val uploads = LinkedHashMap<String, ByteArray>()
    private var nextRecord = 1000

    init {
        b.route("patient/orders/queryIMRecord") { req -> consultsOf(req) }
        b.route("doctor/chatMessage/query") { req -> history(req) }
        b.route("questionnaires/details") { req ->
            questionnaires.getAsJsonArray(req.param("id") ?: "")?.let { b.ok(it) } ?: b.fail("问卷不存在")
        }
        b.route("questionnaires/record/upload") { req ->
            val file = req.files["file"]?.firstOrNull() ?: return@route b.fail("请选择图片")
            val url = "${b.baseUrl}questionnaires/record/files/${uploads.size + 1}.jpg"
            uploads[url] = file
            b.ok(url)
        }
        b.route("questionnaires/record/submit") { req -> submit(req) }
        b.route("questionnaires/record/details") { req ->
            records[req.param("id") ?: ""]?.let { b.ok(it.get("result").asString) } ?: b.fail("问卷记录不存在")
        }
    }

    /** The submitted record [id]: the questionnaire, order, chat and answers (JSON text) sent. */
    fun record(id: String): JsonObject? = records[id]

    /**
     * The user's image-text consults with a chat group, newest first: with the team teamId, or (teamId
     * -1) with the doctor doctorInfoId.
     */
    private fun consultsOf(req: Backend.Request): Backend.Answer {
        val teamId = req.param("teamId")
        val team = teamId != null && teamId != "-1"
        return b.ok(b.area<OrderArea>().ordersOf(req.user!!).filter {
            it.conversationId != null && if (team) it.teamTypeId == 5 && "${it.teamId}" == teamId
            else it.teamTypeId == 0 && "${it.doctorInfoId}" == req.param("doctorInfoId")
        }.map { mapOf("id" to "${it.id}", "typeName" to it.typeName, "targetName" to it.targetName,
            "content" to it.content, "takeTime" to it.takeTime) })
    }

    /** The messages that the chat group of the user's consult orderId carried, in order, a page of them. */
    private fun history(req: Backend.Request): Backend.Answer {
        val user = req.user!!
        val order = b.area<OrderArea>().ordersOf(user).firstOrNull { "${it.id}" == req.param("orderId") }
            ?: return b.fail("订单不存在")
        val messages = order.conversationId?.let { EMChatManager.groupHistory(it) }.orEmpty().map { message ->
            val member = order.imUserVOList?.firstOrNull { it["imAccount"] == message.from }
            mapOf(
                "fromUser" to message.from,
                "fromUserName" to (member?.get("nickName")?.takeIf { it.isNotEmpty() }
                    ?: user.info.get("name")?.asString ?: user.phone),
                "fromUserHeadImg" to member?.get("headImg"),
                "type" to when (message.type) { EMMessage.Type.IMAGE -> "img"; EMMessage.Type.VOICE -> "audio"; else -> "txt" },
                "msg" to (message.body as? EMTextMessageBody)?.message,
                "url" to (message.body as? EMFileMessageBody)?.remoteUrl,
                "ext" to message.ext().takeIf { it.isNotEmpty() }?.let { b.gson.toJson(it) }
            )
        }
        return b.page(messages, req)
    }

    /** Keeps the answers when every required question has one (a chosen option or a completion). */
    private fun submit(req: Backend.Request): Backend.Answer {
        val questions = questionnaires.getAsJsonArray(req.param("questionnaireId") ?: "") ?: return b.fail("问卷不存在")
        val answers = JsonParser.parseString(req.param("result") ?: "[]").asJsonArray.map { it.asJsonObject }
        questions.forEachIndexed { i, question ->
            val q = question.asJsonObject
            if (!q.get("required").asBoolean) return@forEachIndexed
            val answer = answers.firstOrNull { text(it, "problem_id") == q.get("id").asInt.toString() }
            val chosen = answer?.getAsJsonArray("answer")?.any { it.asJsonObject.get("status").asInt == 1 } == true
            if (!chosen && text(answer, "completion").isNullOrEmpty()) return b.fail("第${i + 1}题为必答题，请填写后提交")
        }
        val id = (nextRecord++).toString()
        records[id] = JsonObject().apply {
            for (key in listOf("questionnaireId", "fromId", "orderId", "chatId", "result")) addProperty(key, req.param(key))
        }
        return b.ok(
            mapOf(
                "id" to id,
                "doctorQuestionnaireLink" to "${b.baseUrl}questionnaires/record/page?id=$id&side=doctor",
                "patientQuestionnaireLink" to "${b.baseUrl}questionnaires/record/page?id=$id&side=patient"
            )
        )
    }

    private fun text(o: JsonObject?, key: String): String? = o?.get(key)?.takeUnless { it.isJsonNull }?.asString
}
