/*
 * Seeds four coupons for one user and checks CouponListActivity's tabs by coupon state, and where
 * each usable coupon leads. The first tab lists the three usable coupons. Their to-use buttons
 * open the team, the doctor or the hospital search, depending on the id each coupon was given. The
 * used coupon sits alone on the second tab, without that button.
 */
package com.calnofen.patient.mine

import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import backend.OrderArea
import com.calnofen.patient.R
import com.calnofen.patient.home.rows
import com.calnofen.patient.ui.find.DoctorDetailActivity
import com.calnofen.patient.ui.find.FindByHospitalActivity
import com.calnofen.patient.ui.find.TeamInfoActivity
import com.calnofen.patient.ui.mine.CouponListActivity
import com.ogaclejapan.smarttablayout.utils.v4.FragmentPagerItemAdapter
import kotlinx.android.synthetic.main.activity_coupon_list.*
import org.junit.Assert.assertEquals
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf

/** The coupons: a tab per state, and a coupon to use opens its team, its doctor or the doctor search. */
class CouponTest : MineTest() {
    @Test
    fun listsCouponsByStateAndOpensWhereToUseThem() {
        val user = loggedIn()
        backend.area<OrderArea>().apply {
            // The last argument comes back as the key id of the screen opened: 201 a team, 101 a
            // doctor, and 0 the search with no id.
            giveCoupon(user, "团队问诊券", 2000, 15, 201)
            giveCoupon(user, "医生问诊券", 1000, 10, 101)
            giveCoupon(user, "问诊通用券", 500, 5, 0)
            // Status 2 moves this coupon out of the first tab into the second.
            giveCoupon(user, "已用问诊券", 800, 10, 102).status = 2
        }
        val coupons = Robolectric.buildActivity(CouponListActivity::class.java).setup().get()
        val pages = coupons.view_pager.adapter as FragmentPagerItemAdapter
        fun list(tab: Int) = pages.getPage(tab).requireView().findViewById<RecyclerView>(R.id.recycler)
        // rows counts each tab's items: 3 usable, 1 used and none in the third tab.
        waitUntil { listOf(0, 1, 2).map { rows(list(it)) } == listOf(3, 1, 0) }
        // Taps each usable row in turn and reads the started screen at once, so the pairs keep the
        // row order.
        val opened = (0 until 3).map { i ->
            tap(list(0).getChildAt(i).findViewById(R.id.to_use))
            shadowOf(coupons).nextStartedActivity.let { it.component!!.className to it.getStringExtra("key id") }
        }
        assertEquals(listOf(TeamInfoActivity::class.java.name to "201", DoctorDetailActivity::class.java.name to "101",
            FindByHospitalActivity::class.java.name to null), opened)

        // The second page's list is read only after switching to it.
        coupons.view_pager.currentItem = 1
        waitUntil { list(1).childCount == 1 }
        assertEquals("已用问诊券", list(1).getChildAt(0).findViewById<TextView>(R.id.title).text.toString())
        assertEquals(View.GONE, list(1).getChildAt(0).findViewById<View>(R.id.to_use).visibility)
    }
}
