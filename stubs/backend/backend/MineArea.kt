package backend

import com.google.gson.JsonObject
import java.time.LocalDate
import java.util.Calendar
import java.util.TreeMap

/**
 * The mine tab's paths of the backend replacement: each user's patient cards (the patients they
 * consult for) and medical cases (a name, a card's patient and pictures); the profile the mine tab
 * shows; blood-glucose records (eight slots a day: a slot once filled keeps its value) with their
 * totals, and the reminder switch; the coupons' list by status (the coupons are the consult
 * orders' ones); the help topics and the app's latest version with its package (seed data in
 * mine.json).
 */
class MineArea(private val b: Backend) {
    class MedicalCase(val id: Int, val name: String, val cardId: Int, val images: MutableList<Pair<Int, String>>)

    private val cards = HashMap<Int, MutableList<JsonObject>>()
    private val cases = HashMap<Int, MutableList<MedicalCase>>()
    /** by user id: the day's record (yyyy-MM-dd) by date */
    private val glu = HashMap<Int, TreeMap<String, JsonObject>>()
    private val gluPrompt = HashMap<Int, Int>()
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
        b.route("patient/info/queryByUserId") { req ->
            val info = req.user!!.info
            b.ok(listOf("name", "sex", "birthday", "ossHeadimgurl").associateWith { info[it]?.asString } + ("phone" to req.user.phone))
        }
        b.route("gluRecord/patient/query") { req ->
            val date = req.param("date") ?: return@route b.fail("请选择日期")
            b.ok(gluOf(req.user!!)[date] ?: JsonObject().apply { addProperty("date", date) })
        }
        b.route("gluRecord/patient/save") { req -> saveGlu(req) }
        b.route("gluRecord/v2/patient/query") { req -> b.page(gluBetween(req).reversed(), req) }
        b.route("gluRecord/v2/patient/sumTotal") { req ->
            val readings = gluBetween(req).flatMap { day -> GLU_HIGH.mapNotNull { (slot, high) -> day[slot]?.asFloat?.let { it to high } } }
            b.ok(mapOf("lowTotal" to readings.count { it.first < 3.9f }, "highTotal" to readings.count { it.first > it.second },
                "normalTotal" to readings.count { it.first >= 3.9f && it.first <= it.second }))
        }
        b.route("gluPrompt/status") { req -> b.ok(gluPrompt[req.user!!.id] ?: 0) }
        b.route("gluPrompt/update") { req ->
            val status = req.int("status", -1).takeIf { it == 0 || it == 1 } ?: return@route b.fail("参数错误")
            gluPrompt[req.user!!.id] = status
            Backend.Answer(Backend.SUCCESS, if (status == 1) "已开启血糖提醒" else "已关闭血糖提醒", null)
        }
        b.route("patient/coupons/list") { req ->
            // the coupons the consult orders use: 1 to use, 2 used, 3 unused past its end
            val today = LocalDate.now().toString()
            b.ok(b.area<OrderArea>().couponsOf(req.user!!)
                .filter { "${if (it.status == 1 && it.endTime < today) 3 else it.status}" == req.param("status") })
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

    /** The blood-glucose records of [user] by date. */
    fun gluOf(user: Backend.User): TreeMap<String, JsonObject> = glu.getOrPut(user.id) { TreeMap() }

    /** The records from the request's startDate to its endDate, oldest first. */
    private fun gluBetween(req: Backend.Request): List<JsonObject> =
        gluOf(req.user!!).subMap(req.param("startDate") ?: "", true, req.param("endDate") ?: "9999", true).values.toList()

    /** Keeps the day's values: a slot filled before keeps its value, an empty one takes the request's. */
    private fun saveGlu(req: Backend.Request): Backend.Answer {
        val body = req.json ?: return b.fail("参数错误")
        val date = body["date"]?.takeUnless { it.isJsonNull }?.asString ?: return b.fail("请选择日期")
        val values = GLU_HIGH.keys.mapNotNull { slot -> body[slot]?.takeUnless { it.isJsonNull }?.asString?.takeIf { it.isNotEmpty() }?.let { slot to it } }
        if (values.any { (it.second.toFloatOrNull() ?: return b.fail("请输入正确的血糖值")) > 33.3f }) return b.fail("填写的血糖最大值不超过33.3mmol/L")
        val day = gluOf(req.user!!).getOrPut(date) { JsonObject().apply { addProperty("date", date) } }
        values.filter { !day.has(it.first) }.forEach { day.addProperty(it.first, it.second) }
        return Backend.Answer(Backend.SUCCESS, "保存成功", null)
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

    companion object {
        /** each slot of a day's record, with the highest reading that is normal there (the lowest is 3.9) */
        val GLU_HIGH = linkedMapOf("earlyMorning" to 10f, "beforeBreakfast" to 7f, "afterBreakfast" to 10f, "beforeLunch" to 8f,
            "afterLunch" to 10f, "beforeDinner" to 8f, "afterDinner" to 10f, "beforeSleep" to 10f)
    }
}
