/*
 * Drives the consult order list screen under Robolectric against the test backend. Orders are
 * submitted and moved between states through the backend's order area, then the list is opened and
 * its tabs are inspected row by row. Each tab is a fragment that the helpers reach through the
 * pager's FragmentPagerItemAdapter; they wait until rows are bound and then read which action
 * buttons are visible. Requests run on OkHttp's dispatcher away from the main looper, so settle
 * waits for them and then idles the main looper before a test ends. One test covers paging and
 * paying; the other covers each state's actions and a phone order's detail screen.
 */
package com.calnofen.patient.order

import android.os.Looper
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import com.calnofen.patient.R
import com.calnofen.patient.home.pullUp
import com.calnofen.patient.model.IMUserModel
import com.calnofen.patient.ui.chat.ChatRecordActivity
import com.calnofen.patient.ui.chat.GroupChatActivity
import com.calnofen.patient.ui.find.DoctorDetailActivity
import com.calnofen.patient.ui.find.PaySuccessActivity
import com.calnofen.patient.ui.find.TelOrVideoOrderDetailActivity
import com.calnofen.patient.ui.mine.OrderListActivity
import com.calnofen.patient.util.PriceUtil
import com.zhouyou.http.EasyHttp
import com.ogaclejapan.smarttablayout.utils.v4.FragmentPagerItemAdapter
import org.junit.Assert.assertEquals
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowToast

/** The consult order list: its tabs by state, paging, and each row's actions; a phone order's details. */
class OrderListTest : OrderTest() {
    /**
     * setup runs the whole start lifecycle, so the pager, its fragments and their first requests
     * all exist before any helper looks for a tab.
     */
    private fun listScreen() = Robolectric.buildActivity(OrderListActivity::class.java).setup().get()

    /**
     * getPage returns the fragment the adapter made for that index, and requireView throws if that
     * fragment has no view yet, so only tabs the pager has already created can be read.
     */
    private fun page(screen: OrderListActivity, tab: Int): View =
        (screen.findViewById<ViewPager>(R.id.order_view_pager).adapter as FragmentPagerItemAdapter).getPage(tab).requireView()

    /** The order rows of the list screen's tab [tab]. */
    private fun rows(screen: OrderListActivity, tab: Int): RecyclerView = page(screen, tab).findViewById(R.id.order_fragment_recycler)

    /** The list [list] once it holds [count] rows, its first ones drawn. */
    private fun shows(list: RecyclerView, count: Int) = list.also {
        // The bound row checked is at min(count, 2) - 1. With count 5 that is position 1, and with
        // count 1 it is position 0, so the wait never depends on rows past the second being laid
        // out.
        waitUntil { it.adapter!!.itemCount == count && it.findViewHolderForAdapterPosition(minOf(count, 2) - 1) != null }
    }

    /** Waits until no request of the app is in flight and the answers are shown (each tab asks twice as it opens). */
    private fun settle() {
        // Polls the app's own EasyHttp client, not the one that OrderTest.post builds, so only the
        // screen's requests are counted.
        waitUntil { EasyHttp.getOkHttpClient().dispatcher.runningCallsCount() == 0 }
        // Leaves a margin for callbacks posted after the running count reaches zero; idle then
        // runs them on the main looper.
        Thread.sleep(100)
        shadowOf(Looper.getMainLooper()).idle()
    }

    /**
     * The !! fails the test when position i has no bound view holder, for example when the row
     * lies off screen.
     */
    private fun row(list: RecyclerView, i: Int): View = list.findViewHolderForAdapterPosition(i)!!.itemView

    private fun text(view: View, id: Int) = view.findViewById<TextView>(id).text.toString()

    /** The action buttons that [row] shows. */
    private fun actions(row: View) = listOf(R.id.to_pay, R.id.consult_again, R.id.view_record, R.id.to_chat)
        .filter { row.findViewById<View>(it).visibility == View.VISIBLE }

    /**
     * Six orders against a first page of five: the sixth only appears after pulling up for the
     * next page.
     */
    @Test
    fun listPagesAndPaysAnUnpaidOrderOnceWeChatHasIt() {
        val user = loggedIn(); addCard()
        // numbers[5] is the last one submitted. Row 0 is paid below by marking numbers[5] paid, so
        // the list puts the newest order first.
        val numbers = List(6) { submit(user, 1022) }
        val screen = listScreen()
        val all = shows(rows(screen, 0), 5)
        // Lets the opening requests answer before the next page is asked for.
        settle()
        pullUp(page(screen, 0).findViewById(R.id.refresh_layout))
        waitUntil { all.adapter!!.itemCount == 6 }
        // Scrolls back so row 0 is bound again after paging moved the list.
        all.scrollToPosition(0)
        shows(all, 6)
        assertEquals(listOf(R.id.to_pay), actions(row(all, 0)))
        // The expected price goes through the same PriceUtil call as the screen, so the text
        // matches whatever format it produces.
        assertEquals(listOf("李华", "订单名称：图文咨询", "订单周期：3天", "订单金额：${PriceUtil().getPrice(3000, 100)}"),
            listOf(R.id.my_order_doctor_name, R.id.typeName, R.id.order_cycle, R.id.order_price).map { text(row(all, 0), it) })

        tap(row(all, 0).findViewById(R.id.to_pay))
        waitForLoading()
        // Inside pay's block the backend marks this order paid; the success screen and the row's
        // new state below both depend on that.
        val success = pay(screen) { orders.markPaid(numbers[5]) }
        assertEquals(PaySuccessActivity::class.java.name, success.component!!.className)
        assertEquals("2", success.getStringExtra("key pay type"))
        // paid: the row shows its state, waiting for the doctor, and no action
        waitUntil { all.findViewHolderForAdapterPosition(0)?.itemView?.findViewById<View>(R.id.consult_type)?.visibility == View.VISIBLE }
        assertEquals("待接受", text(row(all, 0), R.id.consult_type))
        assertEquals(emptyList<Int>(), actions(row(all, 0)))
        // a later payment (another order's) opens no second success screen for this one
        nothingOpensAfter(0, screen)
        // No request of this test is left running into the next one.
        settle()
    }

    @Test
    @Config(qualifiers = "h2000dp") // two rows of a tab drawn
    fun eachStateOffersItsActions() {
        val user = loggedIn(); addCard()
        // Paid and accepted only, so this order stays in tab 2 (consulting). The phone and text
        // orders below are finished and go to tab 3, and the closed team order goes to tab 4.
        val chat = submit(user, 1022).also { orders.markPaid(it); orders.accept(it) }
        val phone = submit(user, 1023, intentionTime = "03月15日周五15:00-15:30")
            .also { orders.markPaid(it); orders.accept(it); orders.finish(it) }
        val text = submit(user, 1032, doctor = 103).also { orders.markPaid(it); orders.accept(it); orders.finish(it) }
        submit(user, 2022, team = 202).also { orders.markPaid(it); orders.close(it) }
        val screen = listScreen()

        val consulting = shows(rows(screen, 2), 1)
        assertEquals(listOf(R.id.to_chat), actions(row(consulting, 0)))
        tap(row(consulting, 0).findViewById(R.id.to_chat))
        val group = shadowOf(screen).nextStartedActivity
        assertEquals(GroupChatActivity::class.java.name, group.component!!.className)
        val order = orders.ordersOf(user).first { it.orderNumber == chat }
        // A doctor order gives the chat its conversation id, the order id as text, and a team id
        // of "0".
        assertEquals(listOf(order.conversationId, "${order.id}", "0"),
            listOf("userId", "key order id", "key order team id").map { group.getStringExtra(it) })
        // The members' IM accounts are built from doctor 102 and the user's own id.
        assertEquals(listOf("doctor102", "patient${user.id}"),
            (group.getSerializableExtra("key group member list") as List<*>).map { (it as IMUserModel).imAccount })

        // Newest first: row 0 is the text order of doctor 103 and row 1 is the phone order, which
        // shows consult_again but no view_record.
        val done = shows(rows(screen, 3), 2)
        assertEquals(listOf(R.id.consult_again, R.id.view_record), actions(row(done, 0)))
        tap(row(done, 0).findViewById(R.id.view_record))
        val record = shadowOf(screen).nextStartedActivity
        assertEquals(ChatRecordActivity::class.java.name, record.component!!.className)
        assertEquals("${orders.ordersOf(user).first { it.orderNumber == text }.id}", record.getStringExtra("key order id"))
        assertEquals(listOf(R.id.consult_again), actions(row(done, 1)))
        assertEquals("通话时间：03月15日周五15:00-15:30", text(row(done, 1), R.id.intention_time))
        tap(row(done, 1).findViewById(R.id.consult_again))
        // Unlike the chat button, consulting again starts its screen only after an answer, so the
        // test waits for it.
        waitUntil { shadowOf(screen).peekNextStartedActivity() != null }
        val again = shadowOf(screen).nextStartedActivity
        // Consulting again leads back to the phone order's doctor, 102.
        assertEquals(listOf(DoctorDetailActivity::class.java.name, "102"), listOf(again.component!!.className, again.getStringExtra("key id")))

        tap(row(done, 1))
        val detail = open(TelOrVideoOrderDetailActivity::class.java, shadowOf(screen).nextStartedActivity)
        // This row is OrderTest.row(Activity, Int), which reads a SuperTextView's right-hand text,
        // not the list helper that takes a RecyclerView.
        waitUntil { row(detail, R.id.order_num) == phone }
        // The phone number is the confirmTel that submit adds whenever an intention time is given.
        assertEquals(listOf("李华", "电话咨询", "03月15日周五15:00-15:30", "13900139000", PriceUtil().getPrice(8000, 100)),
            listOf(R.id.target_name, R.id.order_name, R.id.intention_time, R.id.tel, R.id.price_txt).map { row(detail, it) })

        // the team has stopped taking consults: consulting again is refused with its reason
        val closed = shows(rows(screen, 4), 1)
        assertEquals(listOf(R.id.consult_again), actions(row(closed, 0)))
        tap(row(closed, 0).findViewById(R.id.consult_again))
        // A closed team order's consult_again answers only with a toast carrying the backend's
        // reason.
        waitUntil { ShadowToast.getTextOfLatestToast() == "停诊至2030-01-31" }
        settle()
    }
}
