package backend

import com.google.gson.JsonArray
import com.google.gson.JsonObject
import com.google.gson.JsonParser

/**
 * The chat and questionnaire paths of the backend replacement: the transcripts of finished image-text
 * consults (seed data: the patient's own messages marked "$patient" and answered as the asking
 * user's, file addresses under "$base/" answered under this server's), the questionnaires doctors
 * send, their picture answers and the submitted records.
 */
class ChatArea(private val b: Backend) {
    private val seed = b.seed("chat.json").asJsonObject
    private val consults: JsonArray = seed.getAsJsonArray("consults")
    private val questionnaires: JsonObject = seed.getAsJsonObject("questionnaires")
    private val records = HashMap<String, JsonObject>()
    /** uploaded pictures, by the address answered for them */
    val uploads = LinkedHashMap<String, ByteArray>()
    private var nextRecord = 1000

    init {
        seed.getAsJsonObject("records").entrySet().forEach { records[it.key] = it.value.asJsonObject }
        b.route("patient/orders/queryIMRecord") { req -> consultsOf(req) }
        b.route("doctor/chatMessage/query") { req -> transcript(req) }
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

    /** Team type 5 asks by team (teamId); the others by doctor (doctorInfoId, with teamId -1). */
    private fun consultsOf(req: Backend.Request): Backend.Answer {
        val teamId = req.param("teamId")
        val list = consults.map { it.asJsonObject }.filter {
            if (teamId != null && teamId != "-1") text(it, "teamId") == teamId
            else text(it, "teamId") == null && text(it, "doctorInfoId") == req.param("doctorInfoId")
        }.map { consult ->
            JsonObject().apply { for (key in listOf("id", "typeName", "targetName", "content", "takeTime")) add(key, consult.get(key)) }
        }
        return b.ok(list)
    }

    private fun transcript(req: Backend.Request): Backend.Answer {
        val consult = consults.map { it.asJsonObject }.firstOrNull { text(it, "id") == req.param("orderId") }
        val user = req.user!!
        val messages = consult?.getAsJsonArray("messages")?.map { seedMessage ->
            seedMessage.asJsonObject.deepCopy().apply {
                text(this, "url")?.let { addProperty("url", it.replace("\$base/", b.baseUrl)) }
                if (text(this, "fromUser") == "\$patient") {
                    addProperty("fromUser", "patient${user.id}")
                    addProperty("fromUserName", user.info.get("name")?.asString ?: user.phone)
                }
            }
        } ?: emptyList()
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
