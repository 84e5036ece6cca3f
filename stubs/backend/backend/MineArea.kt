package backend

import com.google.gson.JsonObject
import java.util.Calendar

/**
 * The mine tab's paths of the backend replacement: each user's patient cards (the patients they
 * consult for).
 */
class MineArea(private val b: Backend) {
    private val cards = HashMap<Int, MutableList<JsonObject>>()
    private var nextId = 1

    init {
        b.route("rescue/card/list") { req -> b.ok(cardsOf(req.user!!).map { withAge(it) }) }
        b.route("rescue/card/saveOrUpdate") { req -> saveCard(req) }
        b.route("rescue/card/delete") { req ->
            val list = cardsOf(req.user!!)
            val card = list.firstOrNull { it["id"].asString == req.param("id") && it["createType"].asInt == 10 }
                ?: return@route b.fail("就诊人不存在")
            list.remove(card)
            b.ok()
        }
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
