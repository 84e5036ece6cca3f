/*
 * Follows goods from the paged list through the detail screen, the order fill and confirm screens,
 * and payment. next starts whichever screen the previous one started last and returns its intent
 * as well, so a result can be handed back to the screen that launched it. The order test picks an
 * address on the address list in picking mode, then routes the results back by hand: the address
 * to the fill screen, and later the confirm screen's result, which finishes the fill screen too.
 * Payment only goes through once the backend marks the order paid and WeChat's answer arrives.
 */
package com.calnofen.patient.shop

import android.app.Activity
import android.content.Intent
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import cn.bingoogolapple.bgabanner.BGABanner
import com.calnofen.patient.R
import com.calnofen.patient.home.pullUp
import com.calnofen.patient.home.rows
import com.calnofen.patient.ui.find.PaySuccessActivity
import com.calnofen.patient.ui.mine.AddressListActivity
import com.calnofen.patient.ui.mine.CommodityDetailActivity
import com.calnofen.patient.ui.mine.CommodityListActivity
import com.calnofen.patient.ui.mine.CommodityOrderConfirmActivity
import com.calnofen.patient.ui.mine.CommodityOrderFillActivity
import com.calnofen.patient.ui.mine.PharmacistConsultationActivity
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

/** Goods: listed page by page, shown, bought in a quantity to a picked address and paid. */
class GoodsTest : ShopTest() {
    private fun text(activity: Activity, id: Int) = activity.findViewById<TextView>(id).text.toString()

    /** Starts the screen that [from] started last, as the app started it. */
    private inline fun <reified T : Activity> next(from: Activity): Pair<T, Intent> {
        // Takes the started intent off the queue; a second call finds the next one or nothing.
        val intent = shadowOf(from).nextStartedActivity
        assertEquals(T::class.java.name, intent.component!!.className)
        return Robolectric.buildActivity(T::class.java, intent).setup().get() to intent
    }

    @Test
    fun listPagesAndADetailShowsItsGoods() {
        val list = Robolectric.buildActivity(CommodityListActivity::class.java).setup().get()
        val recycler = list.findViewById<RecyclerView>(R.id.recycler)
        // The first page holds 10 goods, and pulling up adds the last 2.
        waitUntil { rows(recycler) == 10 }
        pullUp(list.findViewById<SmartRefreshLayout>(R.id.refresh_layout))
        waitUntil { rows(recycler) == 12 }

        // Scrolls back so position 1 is bound before it is tapped.
        recycler.scrollToPosition(0)
        waitUntil { recycler.findViewHolderForAdapterPosition(1) != null }
        tap(recycler.findViewHolderForAdapterPosition(1)!!.itemView)
        val (detail, _) = next<CommodityDetailActivity>(list)
        waitUntil { text(detail, R.id.name_txt) == "布洛芬缓释胶囊" }
        assertEquals("¥23.80", text(detail, R.id.price_txt))
        // The detail screen shows three banner images and two rows in its list.
        assertEquals(3, detail.findViewById<BGABanner>(R.id.banner).itemCount)
        assertEquals(2, rows(detail.findViewById(R.id.recycler)))

        tap(detail.findViewById(R.id.pharmacist_consult))
        // Only checks which screen consulting opens; the instance is not used.
        next<PharmacistConsultationActivity>(detail)
        tap(detail.findViewById(R.id.to_buy))
        val (fill, _) = next<CommodityOrderFillActivity>(detail)
        // The fill screen starts at a quantity of one, so its total is the unit price.
        assertEquals("¥23.80", text(fill, R.id.total_price))
    }

    @Test
    fun orderTwoToAPickedAddressPaidOnceWeChatHasIt() {
        val user = loggedIn(); saveAddress()
        val detail = Robolectric.buildActivity(CommodityDetailActivity::class.java,
            Intent().putExtra("key id", "1")).setup().get()
        waitUntil { text(detail, R.id.price_txt) == "¥15" }
        tap(detail.findViewById(R.id.to_buy))
        val (fill, _) = next<CommodityOrderFillActivity>(detail)
        // One tap raises the quantity to 2, so 2 × ¥15 gives ¥30.
        tap(fill.findViewById(R.id.goods_add_btn))
        assertEquals("¥30", text(fill, R.id.total_price))

        // no address chosen yet
        tap(fill.findViewById(R.id.btn_commit))
        assertEquals("请选择收货地址", ShadowToast.getTextOfLatestToast())
        // With no address chosen, nothing is started.
        assertNull(shadowOf(fill).nextStartedActivity)

        tap(fill.findViewById(R.id.receiver_address))
        val (addresses, pickIntent) = next<AddressListActivity>(fill)
        val rows = addresses.findViewById<RecyclerView>(R.id.recycler)
        waitUntil { rows.findViewHolderForAdapterPosition(0) != null }
        // Opened from the fill screen, a row tap returns the address and finishes the list instead
        // of editing.
        tap(rows.findViewHolderForAdapterPosition(0)!!.itemView)
        assertTrue(addresses.isFinishing)
        // The result intent carries the chosen address back to the fill screen.
        shadowOf(fill).receiveResult(pickIntent, shadowOf(addresses).resultCode, shadowOf(addresses).resultIntent)
        assertEquals("张三13900139000\n广东省广州市天河区天河路1号", text(fill, R.id.receiver_address))

        tap(fill.findViewById(R.id.btn_commit))
        val (confirm, confirmIntent) = next<CommodityOrderConfirmActivity>(fill)
        assertEquals(listOf("x2", "¥30"), listOf(text(confirm, R.id.num_txt), text(confirm, R.id.total_price)))
        tap(confirm.findViewById(R.id.btn_pay))
        waitForLoading()
        val order = shop.ordersOf(user).single()
        // The backend stores the quantity 2 and a price of 3000, which the screens show as ¥30.
        assertEquals(listOf(2, 3000), listOf(order.goodsNum, order.price))

        // WeChat answers, the order is still unpaid: the screen stays
        nothingOpensAfter(-2, confirm)

        shop.markPaid(order.orderNumber)
        weChatAnswers(0)
        // With the order paid and WeChat answering 0, the confirm screen finishes and opens the
        // success screen for this order's id.
        waitUntil { confirm.isFinishing }
        val success = shadowOf(confirm).nextStartedActivity
        assertEquals(PaySuccessActivity::class.java.name, success.component!!.className)
        assertEquals(order.id.toString(), success.getStringExtra("key id"))
        // Passing the confirm screen's result back makes the fill screen finish too.
        shadowOf(fill).receiveResult(confirmIntent, shadowOf(confirm).resultCode, null)
        assertTrue(fill.isFinishing)
        assertEquals(View.VISIBLE, confirm.findViewById<View>(R.id.default_address).visibility)
    }
}
