/*
 * Covers the goods order list and detail screens, plus the pay success screen's button. The
 * backend sets up the orders through ShopTest helpers, and the list's tabs are reached the same
 * way as on the consult list. Paying goes through pay, whose block marks the order paid on the
 * backend, and the screens are then checked for the new state. nothingOpensAfter confirms that a
 * later payment answer opens no second success screen. One test holds the backend's lock while the
 * list screen is destroyed, so its answer can only arrive after the screen is gone.
 */
package com.calnofen.patient.shop

import android.content.Intent
import android.os.Looper
import android.view.View
import android.widget.Button
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import com.calnofen.patient.R
import com.calnofen.patient.ui.find.PaySuccessActivity
import com.calnofen.patient.ui.mine.CommodityOrderDetailActivity
import com.calnofen.patient.ui.mine.CommodityOrderListActivity
import com.calnofen.patient.widget.BaseNetView
import com.ogaclejapan.smarttablayout.utils.v4.FragmentPagerItemAdapter
import io.reactivex.plugins.RxJavaPlugins
import org.junit.Assert.assertEquals
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowToast
import java.time.Duration

/**
 * Goods orders across the list tabs, the detail screen and the success screen.
 */
class CommodityOrderTest : ShopTest() {

    private fun listScreen() = Robolectric.buildActivity(CommodityOrderListActivity::class.java).setup().get()

    /** The order rows of the list screen's tab [tab]. */
    private fun rows(screen: CommodityOrderListActivity, tab: Int): RecyclerView {
        val pager = screen.findViewById<ViewPager>(R.id.order_view_pager)
        return (pager.adapter as FragmentPagerItemAdapter).getPage(tab).requireView().findViewById(R.id.order_fragment_recycler)
    }

    private fun row(list: RecyclerView, i: Int): View = list.findViewHolderForAdapterPosition(i)!!.itemView

    private fun text(view: View, id: Int) = view.findViewById<TextView>(id).text.toString()

    @Test
    fun listPaysAnUnpaidOrderOnceWeChatHasIt() {
        loggedIn(); saveAddress()
        // Two of goods 1, which GoodsTest shows at ¥15, so the row's paid amount reads ¥30.
        val number = placeOrder(goodsId = 1, num = 2)
        val screen = listScreen()
        val all = rows(screen, 0)
        waitUntil { all.adapter!!.itemCount == 1 && all.findViewHolderForAdapterPosition(0) != null }
        assertEquals("待付款", text(row(all, 0), R.id.order_state))
        assertEquals("实付款：¥30", text(row(all, 0), R.id.order_price))
        // Before payment the order appears in tab 1 and not in tab 2.
        waitUntil { rows(screen, 2).adapter!!.itemCount == 0 && rows(screen, 1).adapter!!.itemCount == 1 }

        row(all, 0).findViewById<Button>(R.id.to_pay).performClick()
        waitForLoading()
        val success = pay(screen) { shop.markPaid(number) }
        assertEquals(PaySuccessActivity::class.java.name, success.component!!.className)
        // The success screen is told it follows a goods order, which decides its list button in
        // the last test.
        assertEquals("key pay commodity order", success.getStringExtra("key pay type"))
        // After payment the row's state changes to the next one, 待发货.
        waitUntil { all.findViewHolderForAdapterPosition(0)?.let { text(it.itemView, R.id.order_state) } == "待发货" }
        waitForLoading()
        // a later payment (another order's) opens no second success screen for this one
        nothingOpensAfter(0, screen)
    }

    @Test
    @Config(qualifiers = "h1000dp") // all three rows drawn before the first delete
    fun listDeletesTwoRowsInTurn() {
        loggedIn(); saveAddress()
        val numbers = listOf(doneOrder(1), doneOrder(2), doneOrder(3))
        // Tab 4 is the one that lists the done orders.
        val done = rows(listScreen(), 4)
        waitUntil { done.adapter!!.itemCount == 3 && done.findViewHolderForAdapterPosition(2) != null }

        for (left in listOf(2, 1)) {
            // Always deletes row 1. The list is newest first, so [3, 2, 1] loses order 2 and then
            // order 1, leaving numbers[2], whose goods is 阿莫西林胶囊.
            tap(row(done, 1).findViewById(R.id.delete_order))
            confirmPopup()
            waitUntil { done.adapter!!.itemCount == left }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
            assertEquals("订单删除成功", ShadowToast.getTextOfLatestToast())
        }
        assertEquals(listOf(numbers[2]), shop.ordersOf(backend.userOf("13800138000")).map { it.orderNumber })
        assertEquals("阿莫西林胶囊", text(row(done, 0), R.id.commodity_name))
    }

    @Test
    fun leavingBeforeTheListAnswersCrashesNothing() {
        loggedIn()
        val errors = ArrayList<Throwable>()
        // Errors RxJava cannot deliver, such as an answer that arrives after its screen is gone,
        // are collected here instead of being thrown.
        RxJavaPlugins.setErrorHandler { errors += it }
        try {
            // the server answers (one request at a time, under its lock) once the screen is gone
            synchronized(backend) { Robolectric.buildActivity(CommodityOrderListActivity::class.java).setup().pause().stop().destroy() }
            noRequestInFlight()
            assertEquals(emptyList<Throwable>(), errors)
        } finally {
            // Restores RxJava's default error handling even when the assertion fails, so other
            // tests are not affected.
            RxJavaPlugins.reset()
        }
    }

    @Test
    fun detailShowsAnOrderAndPaysItOnceWeChatHasIt() {
        val user = loggedIn(); saveAddress()
        val number = placeOrder(goodsId = 2)
        val id = shop.ordersOf(user)[0].id
        val screen = Robolectric.buildActivity(CommodityOrderDetailActivity::class.java,
            Intent().putExtra("key id", "$id")).setup().get()
        val button = screen.findViewById<Button>(R.id.btn)
        // The button reads 立即付款 only once the order has loaded as unpaid.
        waitUntil { button.text == "立即付款" }
        assertEquals("待付款\n请尽快支付", text(screen.window.decorView, R.id.order_status))
        assertEquals("广东省广州市天河区天河路1号", text(screen.window.decorView, R.id.receiver_address))
        assertEquals("订单编号：$number", text(screen.window.decorView, R.id.order_num))

        tap(button)
        waitForLoading()
        assertEquals(PaySuccessActivity::class.java.name, pay(screen) { shop.markPaid(number) }.component!!.className)
        waitUntil { text(screen.window.decorView, R.id.order_status) == "待发货" }
        // A paid order's detail shows no action button.
        assertEquals(View.GONE, button.visibility)
        nothingOpensAfter(0, screen)
    }

    @Test
    fun detailDeletesADoneOrder() {
        val user = loggedIn(); saveAddress()
        doneOrder(3)
        val screen = Robolectric.buildActivity(CommodityOrderDetailActivity::class.java,
            Intent().putExtra("key id", "${shop.ordersOf(user)[0].id}")).setup().get()
        val button = screen.findViewById<Button>(R.id.btn)
        // A done order's detail turns the same button into delete.
        waitUntil { button.text == "删除订单" }

        tap(button)
        confirmPopup()
        waitUntil { ShadowToast.getTextOfLatestToast() == "订单删除成功" }
        // The backend no longer holds any order for the user.
        assertEquals(emptyList<Any>(), shop.ordersOf(user))
        // the screen asks for the order again: it is gone
        waitUntil { screen.findViewById<BaseNetView>(R.id.loading_view).statue == BaseNetView.ERROR_DATA }
    }

    @Test
    fun paySuccessButtonOpensTheOrderListOfItsType() {
        // Pairs each pay type with the list it should open. "2" is the type that a consult order's
        // payment hands over.
        for ((type, list) in listOf("key pay commodity order" to CommodityOrderListActivity::class.java.name,
                "2" to "com.calnofen.patient.ui.mine.OrderListActivity")) {
            val screen = Robolectric.buildActivity(PaySuccessActivity::class.java,
                Intent().putExtra("key pay type", type).putExtra("key id", "7")).setup().get()
            // The commodity_txt line is shown only after a goods payment.
            assertEquals(if (list == CommodityOrderListActivity::class.java.name) View.VISIBLE else View.GONE,
                screen.findViewById<View>(R.id.commodity_txt).visibility)
            tap(screen.findViewById(R.id.btn_view))
            assertEquals(list, shadowOf(screen).nextStartedActivity.component!!.className)
            // The success screen closes itself once it has opened the list.
            assertEquals(true, screen.isFinishing)
        }
    }
}
