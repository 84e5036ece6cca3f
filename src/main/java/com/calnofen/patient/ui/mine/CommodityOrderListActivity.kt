/*
 * Shows commodity orders as tabs, one page per string in the order-title array, each page a
 * CommodityOrderFragment, paged by a ViewPager and bound to a SmartTabLayout; initData builds it
 * all through initFragment.
 */
package com.calnofen.patient.ui.mine

import com.calnofen.patient.BaseModelActivity
import com.calnofen.patient.R
import com.ogaclejapan.smarttablayout.utils.v4.FragmentPagerItem
import com.ogaclejapan.smarttablayout.utils.v4.FragmentPagerItemAdapter
import com.ogaclejapan.smarttablayout.utils.v4.FragmentPagerItems
import kotlinx.android.synthetic.main.activity_commodity_order_list.*

/**
 * 商品订单列表页面
 */
class CommodityOrderListActivity : BaseModelActivity() {

    // When null, the pager opens on the first tab (index 0).
    private var position: Int? = null
    private lateinit var orderTitle: Array<String>

    private lateinit var adapter: FragmentPagerItemAdapter
    private lateinit var tableItems: FragmentPagerItems

    override fun setContentView(): Int {
        return R.layout.activity_commodity_order_list
    }

    override fun initData() {
        super.initData()
        initFragment()
    }

    /**
     * 初始化FragmentPager
     */
    private fun initFragment() {
        orderTitle = resources.getStringArray(R.array.str_arr_commodity_order)
        tableItems = FragmentPagerItems(this)

        for (title in orderTitle) {
            tableItems.add(FragmentPagerItem.of(title, CommodityOrderFragment::class.java))
        }
        adapter = FragmentPagerItemAdapter(supportFragmentManager, tableItems)
        // The limit is set above the page count so that every tab's fragment stays alive while
        // swiping; for example, 4 titles give a limit of 5.
        order_view_pager.offscreenPageLimit = tableItems.size + 1
        order_view_pager.adapter = adapter
        my_order_table_layout.setViewPager(order_view_pager)
        order_view_pager.currentItem = position ?: 0
    }
}
