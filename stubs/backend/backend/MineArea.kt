package backend

import com.google.gson.JsonObject
import java.util.Calendar

/**
 * The mine tab's paths of the backend replacement: each user's patient cards (the patients they
 * consult for) and medical cases (a name, a card's patient and pictures); the help topics and the
 * app's latest version with its package (seed data in mine.json).
 */
class MineArea(private val b: Backend) {
    class MedicalCase(val id: Int, val name: String, val cardId: Int, val images: MutableList<Pair<Int, String>>)

    private val cards = HashMap<Int, MutableList<JsonObject>>()
    private val cases = HashMap<Int, MutableList<MedicalCase>>()
    private var nextId = 1
    private val seed = b.seed("mine.json").asJsonObject
    private val version = seed["version"].asJsonObject

    /** The latest version's package, as the server keeps it. */
    val apk = ByteArray(version["size"].asInt).also { java.util.Random(version["androidCode"].asLong).nextBytes(it) }

    init {
        b.route("version", auth = false) {
            b.ok(mapOf("url" to "${b.baseUrl}files/patient-${version["androidCode"]}.apk",
                "androidRenew" to version["androidRenew"].asInt, "androidCode" to version["androidCode"].asInt))
        }
        b.route("files/patient-", auth = false, prefix = true) { b.ok(apk) }
        b.route("common/helps/list") { req ->
            b.page(seed["helps"].asJsonArray.map { it.asJsonObject }.filter { it["type"].asString == req.param("type") }, req)
        }
        b.route("rescue/card/list") { req -> b.ok(cardsOf(req.user!!).map { withAge(it) }) }
        b.route("rescue/card/saveOrUpdate") { req -> saveCard(req) }
        b.route("rescue/card/delete") { req ->
            val list = cardsOf(req.user!!)
            val card = list.firstOrNull { it["id"].asString == req.param("id") && it["createType"].asInt == 10 }
                ?: return@route b.fail("就诊人不存在")
            list.remove(card)
            b.ok()
        }
        b.route("patient/medicals/getPatientMedicalList") { req ->
            val user = req.user!!
            b.ok(casesOf(user).reversed().map { case ->
                val card = cardsOf(user).firstOrNull { it["id"].asInt == case.cardId }?.let { withAge(it) }
                mapOf("id" to case.id, "name" to case.name, "rescueName" to card?.get("name")?.asString,
                    "rescueSex" to card?.get("sex")?.takeUnless { it.isJsonNull }?.asInt, "rescueAge" to card?.get("age")?.asString)
            })
        }
        b.route("patient/medicals/getPatientMedicalInfo") { req ->
            val case = caseOf(req) ?: return@route b.fail("病历不存在")
            b.ok(mapOf("id" to case.id, "name" to case.name,
                "rescueName" to cardsOf(req.user!!).firstOrNull { it["id"].asInt == case.cardId }?.get("name")?.asString,
                "list" to case.images.map { mapOf("id" to it.first.toString(), "url" to it.second) }))
        }
        b.route("patient/medicals/saveMedical") { req ->
            val name = req.param("name")
            val card = cardsOf(req.user!!).firstOrNull { it["id"].asString == req.param("rescueCardMemberId") }
            when {
                card == null -> b.fail("请选择就诊卡")
                name.isNullOrEmpty() -> b.fail("请输入病历名称")
                else -> {
                    casesOf(req.user) += MedicalCase(nextId++, name, card["id"].asInt, images(req, ArrayList()))
                    b.ok()
                }
            }
        }
        b.route("patient/medicals/updateMedical") { req ->
            val case = caseOf(req) ?: return@route b.fail("病历不存在")
            if (req.param("updateImage") != "1") {
                val kept = req.param("imgIds").orEmpty().split(",")
                images(req, case.images.filterTo(ArrayList()) { it.first.toString() in kept }).let {
                    case.images.clear()
                    case.images += it
                }
            }
            b.ok()
        }
        b.route("patient/medicals/deleteMedical") { req ->
            val case = caseOf(req) ?: return@route b.fail("病历不存在")
            casesOf(req.user!!).remove(case)
            b.ok()
        }
    }

    /** The medical cases of [user], in the order added. */
    fun casesOf(user: Backend.User): MutableList<MedicalCase> = cases.getOrPut(user.id) { ArrayList() }

    private fun caseOf(req: Backend.Request) = casesOf(req.user!!).firstOrNull { it.id.toString() == req.param("medicalId") }

    /** [kept] with a picture for each file uploaded under "fileList", at an address of its own. */
    private fun images(req: Backend.Request, kept: MutableList<Pair<Int, String>>) = kept.apply {
        req.files["fileList"].orEmpty().forEach { _ -> nextId++.let { add(it to "${b.baseUrl}files/medical/$it.jpg") } }
    }

    /** The patient cards of [user], in the order added. */
    fun cardsOf(user: Backend.User): MutableList<JsonObject> = cards.getOrPut(user.id) { ArrayList() }

    private fun saveCard(req: Backend.Request): Backend.Answer {
        val body = req.json ?: return b.fail("参数错误")
        for (field in listOf("name", "birthday", "addres")) {
            if (body[field]?.takeUnless { it.isJsonNull }?.asString.isNullOrEmpty()) return b.fail("请完善就诊人信息")
        }
        val list = cardsOf(req.user!!)
        val id = body["id"]?.takeUnless { it.isJsonNull }?.asInt
        val card = if (id == null) {
            JsonObject().also {
                it.addProperty("id", nextId++)
                it.addProperty("createType", 10)
                list += it
            }
        } else {
            list.firstOrNull { it["id"].asInt == id } ?: return b.fail("就诊人不存在")
        }
        for (field in listOf("name", "sex", "birthday", "addres", "allergyHistory", "medicalRecordsHistory", "relationship")) {
            card.add(field, body[field])
        }
        return Backend.Answer(Backend.SUCCESS, "保存成功", null)
    }

    /** The card as the lists read it: with the patient's age, in years, from the birth date. */
    private fun withAge(card: JsonObject): JsonObject {
        val (year, month, day) = card["birthday"].asString.split("-").map { it.toInt() }
        val now = Calendar.getInstance()
        val birthdayPassed = now.get(Calendar.MONTH) + 1 > month ||
            (now.get(Calendar.MONTH) + 1 == month && now.get(Calendar.DAY_OF_MONTH) >= day)
        return card.deepCopy().apply { addProperty("age", now.get(Calendar.YEAR) - year - if (birthdayPassed) 0 else 1) }
    }
}
