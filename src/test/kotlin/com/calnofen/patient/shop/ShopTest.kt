/*
 * Gives the shop tests helpers that build backend state over HTTP rather than through screens.
 * post sends a form with the logged-in user's token and returns the parsed envelope. saveAddress,
 * placeOrder and doneOrder build on post, and placeOrder needs an address saved first because it
 * takes the first one listed. confirmPopup acts on whatever confirm dialog a screen has opened.
 */
package com.calnofen.patient.shop

import android.app.Dialog
import android.view.View
import backend.ShopArea
import com.calnofen.patient.R
import com.calnofen.patient.mine.MineTest
import com.calnofen.patient.util.UserHelper
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import okhttp3.FormBody
import okhttp3.OkHttpClient
import okhttp3.Request
import org.robolectric.shadows.ShadowDialog

/** The shop's tests: a logged-in user with an address, orders placed on the backend, WeChat's answer; pictures picked as in the mine tab. */
abstract class ShopTest : MineTest() {
    /**
     * This is a getter, so after Backend.reset rebuilds the areas, the area in use now is found.
     */
    val shop: ShopArea get() = backend.area()

    /** Calls the backend as the logged-in app does (for a test's own state, before a screen opens). */
    fun post(path: String, vararg form: Pair<String, String>): JsonObject {
        val body = FormBody.Builder().apply { form.forEach { add(it.first, it.second) } }.build()
        val request = Request.Builder().url(backend.baseUrl + path).header("Token", UserHelper.getToken()).post(body).build()
        // Runs synchronously on the test thread. use closes the response, and a body that is not a
        // JSON object throws.
        return OkHttpClient().newCall(request).execute().use { JsonParser.parseString(it.body!!.string()).asJsonObject }
    }

    fun saveAddress(name: String = "张三", isDefault: String = "1") = post(
        "patient/addresses/save", "name" to name, "phone" to "13900139000", "address" to "天河路1号",
        "isDefault" to isDefault, "provinceId" to "440000", "provinceName" to "广东省", "cityId" to "440100",
        "cityName" to "广州市", "areaId" to "440106", "areaName" to "天河区"
    )

    /** Orders [num] of goods [goodsId] to the user's first address; the order number. */
    fun placeOrder(goodsId: Int, num: Int = 1): String {
        // Index 0 throws when the user has no saved address.
        val addressId = post("patient/addresses/getList").getAsJsonArray("data")[0].asJsonObject["id"].asString
        val answer = post("patient/goods/orders/submitOrder", "goodsId" to "$goodsId", "num" to "$num", "addressId" to addressId)
        return answer.getAsJsonObject("data")["orderNumber"].asString
    }

    /** An order that went all the way: paid, shipped and signed for. */
    fun doneOrder(goodsId: Int): String = placeOrder(goodsId).also { shop.markPaid(it); shop.ship(it); shop.received(it) }

    /** Taps the confirm button of the confirm popup on screen. */
    fun confirmPopup() {
        // Picks the newest dialog that is still showing and has a confirm button, skipping
        // dismissed popups and popups without one. When there is no such dialog, last throws.
        tap(ShadowDialog.getShownDialogs().last { it.isShowing && it.findViewById<View>(R.id.tv_confirm) != null }
            .findViewById(R.id.tv_confirm))
    }
}
