/*
 * Keeps coupons, orders and uploads in memory, filled by the routes registered in init. One
 * counter, nextId, numbers both coupons and orders, so within one OrderArea their ids never
 * collide. An order only moves forward: submit, then markPaid, accept and finish, or close while
 * it still waits. Each of these steps throws IllegalStateException when the order is not at the
 * state before it.
 */
package backend

import com.google.gson.JsonObject
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * The consult orders' paths of the backend replacement: the services' phone and video time slots
 * (seed data, stubs/backend/seed/orders.json), the user's coupons, the pictures and the submitted
 * image-text, phone and video orders (of a doctor's or a team's service, seed data doctors.json),
 * their WeChat payment, the order list and details.
 *
 * WeChat Pay can't be had here: unifiedOrder answers a pay request and the order stays unpaid until
 * a test calls [markPaid], as WeChat's notice of a payment would. What the platform and the doctor do
 * on their own is [giveCoupon], [accept], [finish] and [close].
 */
class OrderArea(private val b: Backend) {
    class Coupon(val id: Int, @Transient val userId: Int, val name: String, val money: Int,
                 /** 5 any doctor's or team's service, 10 the doctor [dId]'s, 15 the team [dId]'s */
                 val type: Int, val dId: Int, val startTime: String, val endTime: String) {
        /** 1 unused, 2 used */
        var status = 1
    }

    /** one consult order, in the fields both the order list and the order details read */
    class Order(val id: Int, @Transient val userId: Int, val orderNumber: String, val type: Int,
                val typeId: Int, val typeName: String, val cycle: Int, val price: Int, val targetName: String,
                /** 0 for a team's order, as [teamId] is 0 for a doctor's */
                val teamTypeId: Int, val doctorInfoId: Int, val teamId: Int, val rescueCardMemberId: Int,
                val content: String, val orderImgUrlList: List<String>, val intentionTime: String?,
                val phone: String?, val orderQuestionList: Any?, val couponId: Int?, val createdAt: String) {
        var isPayment = UNPAID
        var isState = WAITING
        var takeTime: String? = null
        var closeTime: String? = null
        var conversationId: String? = null
        /** the members of the consult's chat group: the doctors answering, then the patient */
        var imUserVOList: List<Map<String, String>>? = null
    }

    companion object {
        const val UNPAID = 5
        const val PAID = 10
        const val WAITING = 5
        const val CONSULTING = 10
        const val DONE = 15
        const val CLOSED = 20
    }

    private val doctors = b.seed("doctors.json").asJsonObject
    private val times = b.seed("orders.json").asJsonObject.getAsJsonArray("serviceTimes").map { it.asJsonObject }
    private val coupons = ArrayList<Coupon>()
    private val orders = ArrayList<Order>()
    /** uploaded pictures, by the address answered for them */
    val uploads = LinkedHashMap<String, ByteArray>()
    private var nextId = 1

    init {
        b.route("patient/orders/businesses/times") { req ->
            val owners = doctors.getAsJsonArray(if (req.param("type") == "2") "teams" else "doctors")
            if (owners.none { owner -> services(owner.asJsonObject).any { it["id"].asString == req.param("businessId") } }) {
                return@route b.fail("服务不存在")
            }
            b.ok(times.filter { it["businessId"].asString == req.param("businessId") &&
                it.getAsJsonArray("weeks").any { w -> w.asString == req.param("weeks") } }
                .flatMap { row -> row.getAsJsonArray("times").map { mapOf("oneDay" to row["oneDay"].asString, "times" to it.asString) } })
        }
        b.route("patient/orders/coupons") { req -> b.ok(couponsFor(req.user!!, req.param("id")?.toIntOrNull() ?: 0)) }
        b.route("patient/orders/upload") { req ->
            val files = req.files["files"].orEmpty()
            if (files.isEmpty()) return@route b.fail("请选择图片")
            b.ok(files.map { file -> "${b.baseUrl}files/orders/${uploads.size + 1}.jpg".also { uploads[it] = file } })
        }
        b.route("patient/orders/submit") { req -> submit(req) }
        b.route("pay/unifiedOrder") { req -> unifiedOrder(req) }
        b.route("pay/orderQuery") { req ->
            val order = ordersOf(req.user!!).firstOrNull { it.orderNumber == req.param("outTradeNo") }
                ?: return@route b.fail("订单不存在")
            b.ok(mapOf("return_code" to "SUCCESS", "trade_state" to if (order.isPayment == UNPAID) "NOTPAY" else "SUCCESS"))
        }
        b.route("patient/orders/list") { req ->
            val state = req.param("state")
            b.page(ordersOf(req.user!!).filter { state.isNullOrEmpty() || "${it.isState}" == state }, req)
        }
        b.route("patient/orders/isEffect") { req ->
            val team = req.param("type") == "1"
            val owner = doctors.getAsJsonArray(if (team) "teams" else "doctors").map { it.asJsonObject }
                .firstOrNull { it["id"].asString == req.param("id") } ?: return@route b.fail(if (team) "团队不存在" else "医生不存在")
            val stop = owner["stop"]?.asJsonObject?.takeIf { it["isStop"].asInt == 1 }
            b.ok(mapOf("isEffect" to (stop == null && services(owner).isNotEmpty()),
                "msg" to if (stop != null) "停诊至${stop["toTime"].asString}" else "暂未开通服务"))
        }
        b.route("patient/orders/details") { req ->
            ordersOf(req.user!!).firstOrNull { "${it.id}" == req.param("id") }?.let { b.ok(it) } ?: b.fail("订单不存在")
        }
    }

    /** The orders of [user], newest first. */
    fun ordersOf(user: Backend.User): List<Order> = orders.filter { it.userId == user.id }.sortedByDescending { it.id }

    /** The platform gives [user] a coupon of [money] (fen) for the services [type] and [dId] name. */
    fun giveCoupon(user: Backend.User, name: String, money: Int, type: Int, dId: Int): Coupon {
        val day = SimpleDateFormat("yyyy-MM-dd", Locale.CHINA)
        val now = System.currentTimeMillis()
        return Coupon(nextId++, user.id, name, money, type, dId, day.format(Date(now)),
            day.format(Date(now + 30 * 86_400_000L))).also { coupons += it }
    }

    /** All the coupons of [user], in the order given. */
    fun couponsOf(user: Backend.User): List<Coupon> = coupons.filter { it.userId == user.id }

    /** The user's unused coupons, for the doctor's or team's services [id]. */
    fun couponsFor(user: Backend.User, id: Int): List<Coupon> =
        coupons.filter { it.userId == user.id && it.status == 1 && (it.type == 5 || it.dId == id) }

    /** WeChat's notice that the order [orderNumber] is paid. */
    fun markPaid(orderNumber: String) {
        order(orderNumber).apply { check(isPayment == UNPAID); isPayment = PAID }
    }

    /** The doctor takes the paid order [orderNumber] on: the consult starts (an image-text one in a chat group). */
    fun accept(orderNumber: String) {
        order(orderNumber).apply {
            check(isPayment == PAID && isState == WAITING)
            isState = CONSULTING
            takeTime = now()
            if (type == 2) {
                conversationId = "group$id"
                val owner = if (teamTypeId == 5) doctors.getAsJsonArray("teams").first { it.asJsonObject["id"].asInt == teamId }
                    .asJsonObject.getAsJsonArray("members").map { it.asJsonObject["doctorInfoId"].asInt } else listOf(doctorInfoId)
                imUserVOList = owner.map { doctor ->
                    val info = doctors.getAsJsonArray("doctors").first { it.asJsonObject["id"].asInt == doctor }.asJsonObject
                    mapOf("imAccount" to "doctor$doctor", "nickName" to info["name"].asString, "headImg" to "")
                } + mapOf("imAccount" to "patient$userId", "nickName" to "", "headImg" to "")
            }
        }
    }

    /** The consult of [orderNumber] ends. */
    fun finish(orderNumber: String) {
        order(orderNumber).apply { check(isState == CONSULTING); isState = DONE }
    }

    /** The order [orderNumber] is closed before its consult took place. */
    fun close(orderNumber: String) {
        order(orderNumber).apply { check(isState == WAITING); isState = CLOSED; closeTime = now() }
    }

    private fun order(number: String) = orders.first { it.orderNumber == number }

    private fun now() = SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).format(Date())

    private fun services(owner: JsonObject) = owner.getAsJsonArray("services")?.map { it.asJsonObject }.orEmpty()

    private fun submit(req: Backend.Request): Backend.Answer {
        val user = req.user!!
        val team = req.param("teamTypeId") == "5"
        val ownerId = req.param(if (team) "teamId" else "doctorInfoId")
        val owner = doctors.getAsJsonArray(if (team) "teams" else "doctors").map { it.asJsonObject }
            .firstOrNull { it["id"].asString == ownerId } ?: return b.fail("医生不存在")
        val service = services(owner).firstOrNull { it["id"].asString == req.param("typeId") } ?: return b.fail("服务不存在")
        val card = b.area<MineArea>().cardsOf(user).firstOrNull { it["id"].asString == req.param("rescueCardMemberId") }
            ?: return b.fail("请选择就诊人")
        val content = req.param("content")
        if (content.isNullOrEmpty()) return b.fail("请描述病情")
        val type = service["type"].asInt
        if (type != 2 && (req.param("intentionTime").isNullOrEmpty() || req.param("confirmTel").isNullOrEmpty())) {
            return b.fail("请选择预约时间并确认手机号")
        }
        val coupon = req.param("couponId")?.let { id ->
            couponsFor(user, owner["id"].asInt).firstOrNull { "${it.id}" == id } ?: return b.fail("优惠券不可用")
        }
        val firstFree = service["isFree"]?.asInt == 10 && ordersOf(user).none { it.typeId == service["id"].asInt }
        val price = if (firstFree) 0 else (service["price"].asInt - (coupon?.money ?: 0)).coerceAtLeast(0)
        val id = nextId++
        val number = SimpleDateFormat("yyyyMMddHHmmss", Locale.CHINA).format(Date()) + "%06d".format(id)
        val images = req.json?.getAsJsonArray("orderImgUrlList")?.map { it.asString }.orEmpty()
        val order = Order(id, user.id, number, type, service["id"].asInt, service["name"].asString, service["cycle"].asInt,
            price, req.param("targetName") ?: owner["name"].asString, if (team) 5 else 0,
            if (team) 0 else owner["id"].asInt, if (team) owner["id"].asInt else 0, card["id"].asInt, content,
            images, req.param("intentionTime"), req.param("confirmTel"), req.json?.get("orderQuestionList"), coupon?.id, now())
        coupon?.status = 2
        if (price == 0) order.isPayment = PAID
        orders += order
        return b.ok(mapOf("orderId" to "$id", "orderNumber" to number, "payIs" to if (order.isPayment == UNPAID) "1" else "2"))
    }

    /** WeChat's prepay order for an unpaid order. */
    private fun unifiedOrder(req: Backend.Request): Backend.Answer {
        val order = ordersOf(req.user!!).firstOrNull { "${it.id}" == req.param("orderId") } ?: return b.fail("订单不存在")
        if (order.isPayment != UNPAID) return b.ok(mapOf("return_code" to "NOT_PAYMENT"))
        return b.payRequest(order.orderNumber)
    }
}
