/*
 * Holds goods orders, addresses and pharmacist questions in memory lists, all numbered by one
 * shared counter. An order's status goes UNPAID, PAID, SHIPPED, DONE. markPaid, ship and received
 * each throw IllegalStateException unless the order stands at the status just before their step.
 */
package backend

import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * The shop's paths of the backend replacement: the goods (seed data, stubs/backend/seed/shop.json),
 * the user's goods orders and their WeChat payment, delivery addresses, the region tree that the
 * address picker walks, and the questions asked of the pharmacist.
 *
 * WeChat Pay can't be had here: unifiedOrder answers a pay request and the order stays unpaid
 * until a test calls [markPaid], as WeChat's notice of a payment would. What the shop and the
 * pharmacist do on their own is [ship], [received] and [reply].
 */
class ShopArea(private val b: Backend) {
    class Goods(val id: Int, val name: String, val coverImg: String, val price: Int,
                val carouselImg: String, val detailContent: String)

    class Region(val id: Int, val name: String, val children: List<Region>?)

    /** one goods order, in the fields both the order list and the order details read */
    class Order(val id: Int, @Transient val userId: Int, val orderNumber: String, val name: String,
                val goodsImage: String, val goodsPrice: Int, val goodsNum: Int, val price: Int,
                val patientName: String, val phone: String, val address: String, val createdAt: String) {
        val goodsName = name
        var status = UNPAID
        var paymentCallbackTime: String? = null
        var expressNumber: String? = null
    }

    class Address(val id: Int, @Transient val userId: Int, val name: String, val phone: String,
                  val address: String, var isDefault: Int, val provinceId: Int, val provinceName: String,
                  val cityId: Int, val cityName: String, val areaId: Int, val areaName: String)

    class Question(val id: Int, @Transient val userId: Int, val content: String, val images: String?,
                   val createdAt: String) {
        var reply: String? = null
    }

    companion object {
        const val UNPAID = 5
        const val PAID = 10
        const val SHIPPED = 15
        const val DONE = 20
    }

    private val goods: List<Goods>
    private val regions: List<Region>
    private val orders = ArrayList<Order>()
    private val addresses = ArrayList<Address>()
    private val questions = ArrayList<Question>()
    private var nextId = 1

    init {
        val seed = b.seed("shop.json").asJsonObject
        goods = b.gson.fromJson(seed.get("goods"), Array<Goods>::class.java).toList()
        regions = b.gson.fromJson(seed.get("areas"), Array<Region>::class.java).toList()

        b.route("goods/list", auth = false) { req -> b.page(goods, req) }
        b.route("goods/", auth = false, prefix = true) { req ->
            goods.firstOrNull { it.id.toString() == req.path.removePrefix("goods/") }?.let { b.ok(it) }
                ?: b.fail("商品不存在")
        }
        b.route("district/query", auth = false) { req -> regionsUnder(req.int("id", 0)) }

        b.route("patient/goods/orders/submitOrder") { req -> submitOrder(req) }
        b.route("patient/goods/orders/getList") { req ->
            val status = req.param("status")?.takeIf { it.isNotEmpty() }?.toInt()
            b.page(orders.filter { it.userId == req.user!!.id && (status == null || it.status == status) }
                .sortedByDescending { it.id }, req)
        }
        b.route("patient/goods/orders/getInfo") { req -> orderOf(req)?.let { b.ok(it) } ?: b.fail("订单不存在") }
        b.route("patient/goods/orders/delete") { req ->
            orderOf(req)?.let { orders.remove(it); b.ok() } ?: b.fail("订单不存在")
        }
        b.route("goods/pay/unifiedOrder") { req -> unifiedOrder(req) }
        b.route("goods/pay/orderQuery") { req ->
            val order = orders.firstOrNull { it.userId == req.user!!.id && it.orderNumber == req.param("outTradeNo") }
                ?: return@route b.fail("订单不存在")
            b.ok(mapOf("return_code" to "SUCCESS", "trade_state" to if (order.status == UNPAID) "NOTPAY" else "SUCCESS"))
        }

        b.route("patient/addresses/getList") { req ->
            b.ok(addresses.filter { it.userId == req.user!!.id }.sortedByDescending { it.isDefault })
        }
        b.route("patient/addresses/getInfo") { req -> addressOf(req)?.let { b.ok(it) } ?: b.fail("地址不存在") }
        b.route("patient/addresses/delete") { req ->
            addressOf(req)?.let { addresses.remove(it); b.ok() } ?: b.fail("地址不存在")
        }
        b.route("patient/addresses/save") { req -> saveAddress(req, null) }
        b.route("patient/addresses/update") { req ->
            val old = addresses.firstOrNull { it.userId == req.user!!.id && it.id.toString() == req.param("id") }
                ?: return@route b.fail("地址不存在")
            saveAddress(req, old)
        }

        b.route("patient/yaoshi/feed/back/save") { req -> askPharmacist(req) }
        b.route("patient/yaoshi/feed/back/getYaoShiFeedbackList") { req ->
            b.ok(questions.filter { it.userId == req.user!!.id }.sortedByDescending { it.id })
        }
    }

    /** The orders of [user], newest first. */
    fun ordersOf(user: Backend.User): List<Order> = orders.filter { it.userId == user.id }.sortedByDescending { it.id }

    /** WeChat's notice that the order [orderNumber] is paid. */
    fun markPaid(orderNumber: String) {
        order(orderNumber, UNPAID).apply { status = PAID; paymentCallbackTime = now() }
    }

    /** The shop sends the paid order [orderNumber] out. */
    fun ship(orderNumber: String) {
        order(orderNumber, PAID).apply { status = SHIPPED; expressNumber = "SF" + orderNumber.takeLast(10) }
    }

    /** The parcel of [orderNumber] is signed for. */
    fun received(orderNumber: String) {
        order(orderNumber, SHIPPED).status = DONE
    }

    /** The pharmacist answers the question [content] of [user]. */
    fun reply(user: Backend.User, content: String, text: String) {
        questions.first { it.userId == user.id && it.content == content }.reply = text
    }

    private fun order(number: String, status: Int) =
        orders.first { it.orderNumber == number }.also { check(it.status == status) { "order $number is ${it.status}" } }

    private fun orderOf(req: Backend.Request) =
        orders.firstOrNull { it.userId == req.user!!.id && it.id.toString() == req.param("orderId") }

    private fun addressOf(req: Backend.Request) =
        addresses.firstOrNull { it.userId == req.user!!.id && it.id.toString() == req.param("addressId") }

    private fun now() = SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).format(Date())

    private fun regionsUnder(id: Int): Backend.Answer {
        var level = regions
        if (id != 0) {
            val all = generateSequence(regions) { list -> list.flatMap { it.children ?: emptyList() }.ifEmpty { null } }.flatten()
            level = all.firstOrNull { it.id == id }?.children ?: return b.fail("区域不存在")
        }
        return b.ok(level.map { mapOf("id" to it.id, "name" to it.name) })
    }

    private fun submitOrder(req: Backend.Request): Backend.Answer {
        val user = req.user!!
        val item = goods.firstOrNull { it.id.toString() == req.param("goodsId") } ?: return b.fail("商品不存在")
        val address = addresses.firstOrNull { it.userId == user.id && it.id.toString() == req.param("addressId") }
            ?: return b.fail("请选择收货地址")
        val num = req.int("num", 0)
        if (num < 1) return b.fail("请选择购买数量")
        val id = nextId++
        val number = SimpleDateFormat("yyyyMMddHHmmss", Locale.CHINA).format(Date()) + "%06d".format(id)
        val order = Order(id, user.id, number, item.name, item.coverImg, item.price, num, item.price * num,
            address.name, address.phone, address.provinceName + address.cityName + address.areaName + address.address, now())
        if (order.price == 0) order.apply { status = PAID; paymentCallbackTime = now() }
        orders += order
        return b.ok(mapOf("orderId" to id.toString(), "orderNumber" to number,
            "payIs" to if (order.status == UNPAID) "1" else "2"))
    }

    /** WeChat's prepay order for an unpaid order. */
    private fun unifiedOrder(req: Backend.Request): Backend.Answer {
        val order = orderOf(req) ?: return b.fail("订单不存在")
        if (order.status != UNPAID) return Backend.Answer(Backend.SUCCESS, "订单已支付", mapOf("return_code" to "FAIL"))
        return b.payRequest(order.orderNumber)
    }

    private fun saveAddress(req: Backend.Request, old: Address?): Backend.Answer {
        val user = req.user!!
        val fields = listOf("name", "phone", "address", "provinceId", "provinceName", "cityId", "cityName", "areaId", "areaName")
        if (fields.any { req.param(it).isNullOrEmpty() }) return b.fail("请完善收货地址")
        val isDefault = if (req.param("isDefault") == "1") 1 else 0
        if (isDefault == 1) addresses.filter { it.userId == user.id }.forEach { it.isDefault = 0 }
        val address = Address(old?.id ?: nextId++, user.id, req.param("name")!!, req.param("phone")!!, req.param("address")!!,
            isDefault, req.int("provinceId", 0), req.param("provinceName")!!, req.int("cityId", 0), req.param("cityName")!!,
            req.int("areaId", 0), req.param("areaName")!!)
        if (old == null) addresses += address else addresses[addresses.indexOf(old)] = address
        return b.ok()
    }

    private fun askPharmacist(req: Backend.Request): Backend.Answer {
        val content = req.param("content")
        if (content.isNullOrEmpty()) return b.fail("请输入您的问题")
        val id = nextId++
        // each picture gets an address under the server's files (their bytes are not kept); none without pictures
        val images = req.files["file"].orEmpty().indices.joinToString(",") { "${b.baseUrl}files/yaoshi/$id-$it.jpg" }.ifEmpty { null }
        questions += Question(id, req.user!!.id, content, images, now())
        return b.ok()
    }
}
