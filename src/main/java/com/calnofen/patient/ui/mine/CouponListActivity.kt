/*
 * Shows coupon lists as swipeable tabs, one CouponFragment page per title in a string array
 * resource, with the tab strip bound to the pager.
 */
package com.calnofen.patient.ui.mine

import com.calnofen.patient.BaseModelActivity
import com.calnofen.patient.R
import com.ogaclejapan.smarttablayout.utils.v4.FragmentPagerItem
import com.ogaclejapan.smarttablayout.utils.v4.FragmentPagerItemAdapter
import com.ogaclejapan.smarttablayout.utils.v4.FragmentPagerItems
import kotlinx.android.synthetic.main.activity_coupon_list.*

/**
 * 我的优惠券
 *
 */

class CouponListActivity : BaseModelActivity() {
    private var position: Int? = null
    override fun setContentView(): Int {
        return R.layout.activity_coupon_list
    }

    override fun initData() {
        super.initData()
        initFragment()
    }

    private lateinit var orderTitle: Array<String>

    private lateinit var tableItems: FragmentPagerItems
    private lateinit var adapter: FragmentPagerItemAdapter
    private fun initFragment() {
        orderTitle = resources.getStringArray(R.array.str_arr_coupon)
        tableItems = FragmentPagerItems(this)
        orderTitle.forEach {
            // Every title gets the same fragment class, and no arguments are passed to it here.
            tableItems.add(FragmentPagerItem.of(it, CouponFragment::class.java))
        }

        adapter = FragmentPagerItemAdapter(supportFragmentManager, tableItems)
        // The limit is larger than the page count, so all pages stay loaded; for example, 3 titles
        // give a limit of 4.
        view_pager.offscreenPageLimit = tableItems.size + 1
        view_pager.adapter = adapter
        // Called after the adapter is set, because the tab strip builds its tabs from the pager's
        // adapter.
        tab_layout.setViewPager(view_pager)
        // A null position falls back to the first tab, index 0.
        view_pager.currentItem = position ?: 0
    }


}
