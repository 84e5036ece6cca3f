/*
 * Base for the consult order tests, on top of MineTest's login and backend helpers. post reaches
 * the backend directly with the logged-in user's token, so a test can build its own state: cards
 * through addCard and orders through submit, which needs at least one card first. service builds
 * the intent that the doctor screen passes to the patient picker, and pickFirstCard runs that
 * picker and returns the next screen's intent. open, next, choose and row let a test step through
 * screens, tapping controls and reading SuperTextView rows as it goes.
 */
package com.calnofen.patient.order

import android.app.Activity
import android.content.Intent
import androidx.recyclerview.widget.RecyclerView
import backend.Backend
import backend.MineArea
import backend.OrderArea
import com.allen.library.SuperTextView
import com.calnofen.patient.R
import com.calnofen.patient.mine.MineTest
import com.calnofen.patient.ui.mine.ClinicPickActivity
import com.calnofen.patient.util.UserHelper
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import org.junit.Assert.assertEquals
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf

/** The consult orders' tests: patient cards, the doctor screen's order extras, WeChat's answers. */
abstract class OrderTest : MineTest() {
    /**
     * The generic area() call is typed by this getter, so it yields the backend's order area.
     */
    val orders: OrderArea get() = backend.area()

    /** Calls the backend as the logged-in app does, with a JSON [body] (for a test's own state). */
    fun post(path: String, body: String): JsonObject {
        // The Token header is read from UserHelper, so post only works after login and acts as
        // that user.
        val request = Request.Builder().url(backend.baseUrl + path).header("Token", UserHelper.getToken())
            .post(body.toRequestBody("application/json".toMediaType())).build()
        // Uses a fresh OkHttp client, so these calls never show up in the app's dispatcher count.
        // The use block closes the response; the call throws if the body is missing or is not a
        // JSON object.
        return OkHttpClient().newCall(request).execute().use { JsonParser.parseString(it.body!!.string()).asJsonObject }
    }

    /** A patient card of the logged-in user, saved as the card screen saves it. */
    fun addCard(name: String = "张三") =
        post("rescue/card/saveOrUpdate", """{"name":"$name","sex":1,"birthday":"1990-05-01","addres":"杭州","relationship":5}""")

    /** Submits an order of the service [typeId] of doctor [doctor] (or of team [team]) for the user's first card: its number. */
    fun submit(user: Backend.User, typeId: Int, doctor: Int = 102, team: Int? = null, intentionTime: String? = null): String {
        // first() throws when the user has no card, so addCard must run before submit.
        val card = backend.area<MineArea>().cardsOf(user).first()["id"].asString
        // The fragment starts with a comma so it can be appended after content. team = 202 gives
        // ,"teamTypeId":"5","teamId":"202"; with no team, doctor 102 gives
        // ,"teamTypeId":"0","doctorInfoId":"102".
        val owner = if (team != null) ""","teamTypeId":"5","teamId":"$team"""" else ""","teamTypeId":"0","doctorInfoId":"$doctor""""
        // An intention time always brings the fixed confirmTel with it; without one, the fragment
        // is empty.
        val time = intentionTime?.let { ""","intentionTime":"$it","confirmTel":"13900139000"""" } ?: ""
        return post("patient/orders/submit", """{"rescueCardMemberId":"$card","typeId":"$typeId","content":"咳嗽"$owner$time}""")
            .getAsJsonObject("data")["orderNumber"].asString
    }

    /** What the doctor screen hands the patient picker for the service [typeId] of [doctor] ([target]). */
    fun service(type: String, typeId: String, price: String, name: String, doctor: String = "102", target: String = "李华") =
        Intent().putExtra("key order doctor id", doctor).putExtra("key order target name", target).putExtra("key order type id", typeId)
        .putExtra("key order team type id", "0").putExtra("key order price", price)
        .putExtra("key order name", name).putExtra("key order type", type)

    fun confirm(activity: Activity) = tap(activity.findViewById(R.id.bar_right_txt))

    /**
     * Fails with both class names before building the screen if the intent targets another class.
     */
    fun <T : Activity> open(type: Class<T>, intent: Intent): T {
        assertEquals(type.name, intent.component!!.className)
        return Robolectric.buildActivity(type, intent).setup().get()
    }

    /** Picks the first card in the patient picker opened for [service] and confirms: the next screen's intent. */
    fun pickFirstCard(service: Intent): Intent {
        val pick = Robolectric.buildActivity(ClinicPickActivity::class.java, service).setup().get()
        val cards = pick.findViewById<RecyclerView>(R.id.recycler)
        // Waits until the card list has drawn two children before tapping the first.
        waitUntil { cards.childCount == 2 }
        tap(cards.getChildAt(0))
        confirm(pick)
        // Returns the intent the confirm tap started and takes it off the queue; it is null if
        // nothing was started.
        return shadowOf(pick).nextStartedActivity
    }

    fun row(activity: Activity, id: Int) = activity.findViewById<SuperTextView>(id).rightString

    /**
     * Null when the tap starts no screen.
     */
    fun next(activity: Activity, button: Int): Intent? {
        tap(activity.findViewById(button))
        return shadowOf(activity).nextStartedActivity
    }

    fun choose(activity: Activity, list: Int, position: Int) {
        val options = activity.findViewById<RecyclerView>(list)
        // childCount counts only attached views, so the option at position has to be drawn on
        // screen.
        waitUntil { options.childCount > position }
        tap(options.getChildAt(position))
    }
}
