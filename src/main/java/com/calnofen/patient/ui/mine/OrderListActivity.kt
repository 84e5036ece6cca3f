/*
 * Shows orders in a tabbed pager with one page per title in the `str_arr_order` string array.
 * `initData` builds the pages, each an `OrderFragment` labelled with its title. It then links the
 * pager to the tab strip and selects the start page.
 */
package com.calnofen.patient.ui.mine

import com.calnofen.patient.BaseModelActivity
import com.calnofen.patient.R
import com.calnofen.patient.ui.find.OrderFragment
import com.calnofen.patient.widget.ViewPagerFixed
import com.ogaclejapan.smarttablayout.SmartTabLayout
import com.ogaclejapan.smarttablayout.utils.v4.FragmentPagerItem
import com.ogaclejapan.smarttablayout.utils.v4.FragmentPagerItemAdapter
import com.ogaclejapan.smarttablayout.utils.v4.FragmentPagerItems

class OrderListActivity : BaseModelActivity() {

    private lateinit var orderTitle: Array<String>
    private lateinit var tableItems: FragmentPagerItems
    private lateinit var adapter: FragmentPagerItemAdapter
    /**
     * Nothing in this file assigns it, so the start page falls back to the first tab.
     */
    private var position: Int? = null


    override fun setContentView(): Int {
        return R.layout.activity_order_list
    }


    override fun initData() {
        super.initData()
        initFragment()
    }

    private fun initFragment() {
        orderTitle = resources.getStringArray(R.array.str_arr_order)
        tableItems = FragmentPagerItems(this)
        orderTitle.forEach {
            // Every page gets the same fragment class with no extra arguments; only the title
            // differs.
            tableItems.add(FragmentPagerItem.of(it, OrderFragment::class.java))
        }

        adapter = FragmentPagerItemAdapter(supportFragmentManager, tableItems)
        // The limit is one more than the page count, e.g. 4 titles give 5, so no page is destroyed
        // when the user swipes away from it.
        findViewById<ViewPagerFixed>(R.id.order_view_pager).offscreenPageLimit = tableItems.size + 1
        findViewById<ViewPagerFixed>(R.id.order_view_pager).adapter = adapter
        findViewById<SmartTabLayout>(R.id.my_order_table_layout)
            .setViewPager(findViewById(R.id.order_view_pager))
        findViewById<ViewPagerFixed>(R.id.order_view_pager).currentItem = this.position ?: 0
    }

}
