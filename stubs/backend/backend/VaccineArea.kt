/*
 * Keeps at most one booking per user in memory, keyed by user id. The places taken at each site on
 * each day are held in one map that both book and takePlaces add to, so a day counts as full once
 * its taken places reach the site's daily quota.
 */
package backend

import com.google.gson.JsonObject
import com.google.zxing.BarcodeFormat
import com.google.zxing.qrcode.QRCodeWriter
import java.awt.image.BufferedImage
import java.io.ByteArrayOutputStream
import java.time.LocalDate
import java.util.Base64
import javax.imageio.ImageIO

/**
 * The vaccine booking paths (reserve/...): each user's registration, its doses and the days booked
 * at the sites of the seed data (seed/vaccine.json: sites, their open days, hours and daily places).
 * The app's calls move a booking's status: registering (0 -> 1, waiting for the site) and booking a
 * day (2 -> 3, with the code to show at the site), through [register] and [book], which a test may
 * call too to set a booking up. What the site does on its own side is a public method that a test
 * calls: [approve] (1 -> 2: the dose may be booked), [vaccinate] (3 -> 1 for the next dose, or 4 once
 * every dose is given) and [takePlaces] (places booked at the site otherwise).
 */
class VaccineArea(private val b: Backend) {
    private class Site(val id: Int, val name: String, val address: String, val openDays: Set<Int>,
                       val hours: String, val quota: Int)

    /** A user's registration: the form they sent, and where their doses stand. */
    class Booking(val id: Int, val form: JsonObject, val siteId: Int) {
        /** 1 waiting for the site, 2 may book a day, 3 booked, 4 every dose given */
        var status = 1
        /** the dose given next (the last one once all are given) */
        var number = 1
        /** the current dose's id, once the site has approved it; 0 before */
        var vaccinationId = 0
        var allocate: LocalDate? = null
        var day: LocalDate? = null
        var code: String? = null
        /** the days the doses were given */
        val given = ArrayList<LocalDate>()
    }

    private val seed = b.seed("vaccine.json").asJsonObject
    private val doses = seed["doses"].asInt
    private val intervalDays = seed["intervalDays"].asLong
    private val bookingDays = seed["bookingDays"].asLong
    private val sites = seed["sites"].asJsonArray.map { it.asJsonObject }.map {
        Site(it["id"].asInt, it["name"].asString, it["address"].asString,
            it["openWeekDays"].asJsonArray.map { d -> d.asInt }.toSet(), it["hours"].asString, it["dailyQuota"].asInt)
    }
    /** by user id */
    private val bookings = HashMap<Int, Booking>()
    /** places taken by site id and day */
    private val taken = HashMap<Pair<Int, LocalDate>, Int>()
    private var nextId = 1

    init {
        b.route("reserve/query/status") { req -> status(req.user!!) }
        b.route("reserve/query/site") { b.ok(sites.map { mapOf("id" to it.id, "name" to it.name) }) }
        b.route("reserve/user/save") { req -> save(req) }
        b.route("reserve/query/vaccination") { req -> vaccination(req) }
        b.route("reserve/query/calendar") { req -> calendar(req) }
        b.route("reserve/time") { req -> book(req) }
    }

    /** [user]'s registration; null before they register. */
    fun booking(user: Backend.User): Booking? = bookings[user.id]

    /**
     * The site approves [user]'s registration, or their next dose: a day may be booked from [from]
     * (by default today, and for a later dose no sooner than intervalDays after the last) for
     * bookingDays days.
     */
    fun approve(user: Backend.User, from: LocalDate? = null) {
        val booking = bookings[user.id]?.takeIf { it.status == 1 } ?: error("nothing to approve")
        val earliest = booking.given.lastOrNull()?.plusDays(intervalDays)
        booking.allocate = from ?: listOfNotNull(LocalDate.now(), earliest).maxOrNull()
        booking.vaccinationId = nextId++
        booking.status = 2
    }

    /** The site gives [user] the booked dose: the next one waits for approval, or all are given. */
    fun vaccinate(user: Backend.User) {
        val booking = bookings[user.id]?.takeIf { it.status == 3 } ?: error("nothing booked")
        booking.given += booking.day!!
        booking.day = null
        booking.code = null
        if (booking.number < doses) {
            booking.number++
            booking.vaccinationId = 0
            booking.status = 1
        } else {
            booking.status = 4
        }
    }

    /** [count] places of [day] at site [siteId] are booked at the site itself. */
    fun takePlaces(siteId: Int, day: LocalDate, count: Int) {
        taken.merge(siteId to day, count, Int::plus)
    }

    private fun status(user: Backend.User): Backend.Answer {
        val booking = bookings[user.id]
        return b.ok(mapOf("status" to (booking?.status ?: 0), "number" to (booking?.number ?: 1),
            "reserveUserId" to booking?.id?.toString()))
    }

    private fun save(req: Backend.Request): Backend.Answer {
        if (bookings.containsKey(req.user!!.id)) return b.fail("您已登记过接种信息")
        val site = sites.firstOrNull { it.id.toString() == req.param("siteId") } ?: return b.fail("请选择预约接种点")
        for (name in listOf("name", "birthday", "tel")) {
            if (req.param(name).isNullOrEmpty()) return b.fail("请填写完整的接种信息")
        }
        register(req.user, site.id, req.json!!)
        return Backend.Answer(Backend.SUCCESS, "预约信息提交成功", null)
    }

    /** Registers [user] at site [siteId] with [form] (VaccineInfoParam's fields): waiting for the site. */
    fun register(user: Backend.User, siteId: Int, form: JsonObject = JsonObject()): Booking =
        Booking(nextId++, form, siteId).also { bookings[user.id] = it }

    private fun vaccination(req: Backend.Request): Backend.Answer {
        val booking = bookings[req.user!!.id]?.takeIf { it.id.toString() == req.param("reserveUserId") }
            ?: return b.fail("没有该预约信息")
        if (booking.vaccinationId == 0) return b.fail("接种点尚未审核")
        val site = sites.first { it.id == booking.siteId }
        val allocate = booking.allocate!!
        return b.ok(mapOf(
            "id" to booking.vaccinationId, "siteId" to site.id, "siteName" to site.name, "address" to site.address,
            "allocateTime" to allocate.toString(), "invalidTime" to allocate.plusDays(bookingDays - 1).toString(),
            "reserveTime" to booking.day?.let { "$it ${site.hours}" }, "qrCodeUrl" to booking.code?.let { qrCode(it) }
        ))
    }

    /** The state of [day] at [site] for a dose that may be booked from [allocate] on, as VaccineCalendar reads it. */
    private fun state(site: Site, allocate: LocalDate, day: LocalDate): Int = when {
        day < LocalDate.now() || day < allocate || day >= allocate.plusDays(bookingDays) -> 1
        day.dayOfWeek.value !in site.openDays -> 4
        (taken[site.id to day] ?: 0) >= site.quota -> 3
        else -> 2
    }

    /** The days from the first of the month of allocateTime to the end of that month or of the booking period. */
    private fun calendar(req: Backend.Request): Backend.Answer {
        val site = sites.firstOrNull { it.id.toString() == req.param("siteId") } ?: return b.fail("没有该接种点")
        val allocate = runCatching { LocalDate.parse(req.param("allocateTime")) }.getOrNull() ?: return b.fail("日期有误")
        val monthEnd = allocate.withDayOfMonth(allocate.lengthOfMonth())
        val last = maxOf(monthEnd, allocate.plusDays(bookingDays - 1))
        val days = generateSequence(allocate.withDayOfMonth(1)) { it.plusDays(1) }.takeWhile { it <= last }
        return b.ok(days.map { mapOf("date" to it.toString(), "weekDay" to it.dayOfWeek.value, "state" to state(site, allocate, it)) }.toList())
    }

    private fun book(req: Backend.Request): Backend.Answer {
        val booking = bookings[req.user!!.id]
            ?.takeIf { it.status == 2 && it.vaccinationId.toString() == req.param("vaccinationId") }
            ?: return b.fail("没有待预约的接种")
        if (req.param("siteId") != booking.siteId.toString()) return b.fail("接种点有误")
        val day = runCatching { LocalDate.parse(req.param("reserveTime")) }.getOrNull()
        return if (day != null && book(req.user, day)) b.ok() else b.fail("该日期不可预约")
    }

    /** Books [day] for [user]'s approved dose, with the code to show at the site; false when the day can't be booked. */
    fun book(user: Backend.User, day: LocalDate): Boolean {
        val booking = bookings[user.id]?.takeIf { it.status == 2 } ?: return false
        val site = sites.first { it.id == booking.siteId }
        if (state(site, booking.allocate!!, day) != 2) return false
        takePlaces(site.id, day, 1)
        booking.day = day
        booking.code = "V%06d%d".format(booking.id, booking.number)
        booking.status = 3
        return true
    }

    /** The picture of [code]: a QR code, as a PNG data URL. */
    private fun qrCode(code: String): String {
        val matrix = QRCodeWriter().encode(code, BarcodeFormat.QR_CODE, 240, 240)
        val image = BufferedImage(matrix.width, matrix.height, BufferedImage.TYPE_BYTE_BINARY)
        for (x in 0 until matrix.width) for (y in 0 until matrix.height) {
            image.setRGB(x, y, if (matrix[x, y]) 0x000000 else 0xFFFFFF)
        }
        val bytes = ByteArrayOutputStream().also { ImageIO.write(image, "png", it) }.toByteArray()
        return "data:image/png;base64," + Base64.getEncoder().encodeToString(bytes)
    }
}
