/*
 * Loads the first-level department list from the server and shows one TeamFragment tab per
 * department, in a view pager bound to the tab layout. initData puts the loading view in its
 * loading state, registers a retry hook and calls getData. A successful response that parses to
 * success refills departmentList and only then calls initFragment, so the pager is always built
 * from the current list. Every other outcome only changes the loading view's state, and no tabs
 * are built.
 */
package com.calnofen.patient.ui.find

import android.os.Bundle
import com.landetia.utils.ToastUtil
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.calnofen.patient.BaseModelActivity
import com.calnofen.patient.R
import com.calnofen.patient.logic.network.AsyncEasyHttp
import com.calnofen.patient.model.PageBaseModel
import com.calnofen.patient.model.TagModel
import com.calnofen.patient.widget.BaseNetView
import com.ogaclejapan.smarttablayout.utils.v4.FragmentPagerItem
import com.ogaclejapan.smarttablayout.utils.v4.FragmentPagerItemAdapter
import com.ogaclejapan.smarttablayout.utils.v4.FragmentPagerItems
import kotlinx.android.synthetic.main.activity_team.*

class TeamActivity : BaseModelActivity() {
    // Holds the departments from the last successful response. It is cleared before it is
    // refilled, so a retry that succeeds does not duplicate tabs.
    private var departmentList: MutableList<TagModel> = ArrayList()
    // Only read in initFragment, where null selects the first tab.
    private var position: Int? = null

    override fun setContentView(): Int {
        return R.layout.activity_team
    }

    override fun initData() {
        super.initData()
        // The loading state stays until a callback replaces it. The retry listener re-runs the
        // same request.
        loading_view!!.statue = BaseNetView.LOADING
        loading_view!!.setReLoadDataListener(object :BaseNetView.ReLoadDataListener{
            override fun reLoadData() {
                getData()
            }
        })
        getData()
    }

    private fun getData() {
        AsyncEasyHttp.create(this)
            .post("patient/doctor/teams/listFirstLevelDepartment")
            .execute(object : AsyncEasyHttp.EasyHttpCallBack {
                override fun loginCallBack() {
                }

                override fun success(result: String) {
                    loading_view!!.statue = BaseNetView.GONE
                    // The TypeToken captures the full generic type, so Gson can build
                    // PageBaseModel with a List<TagModel> inside. A plain class literal would lose
                    // the list element type.
                    val type = object : TypeToken<PageBaseModel<List<TagModel>>>() {}.type
                    val bean = Gson().fromJson<PageBaseModel<List<TagModel>>>(result, type)
                    // The loading view is hidden before the success flag is checked. The failure
                    // branch then sets it back to an error state.
                    if (bean.isSuccess()) {
                        departmentList.clear()
                        departmentList.addAll(bean.data)
                        initFragment()
                    } else {
                        ToastUtil.showShort(bean.message)
                        loading_view!!.statue = BaseNetView.ERROR_DATA
                    }
                }

                override fun noDataSuccess(result: String) {
                    if (loading_view != null) {
                        loading_view!!.statue = BaseNetView.ERROR_DATA
                    }
                }

                override fun fail(ex: Exception) {
                    if (loading_view != null) {
                        loading_view!!.statue = BaseNetView.ERROR_NETWORK
                    }
                }

            })
    }


    private lateinit var tableItems: FragmentPagerItems
    private lateinit var adapter: FragmentPagerItemAdapter

    private fun initFragment() {
        tableItems = FragmentPagerItems(this@TeamActivity)
        for (infoBean in departmentList) {
            val bundle = Bundle()
            // Each fragment receives its department id as a string under "key id"; for example, id
            // 7 becomes "7".
            bundle.putString("key id", infoBean.id.toString())
            tableItems.add(FragmentPagerItem.of(infoBean.name, TeamFragment::class.java, bundle))
        }
        adapter = FragmentPagerItemAdapter(supportFragmentManager, tableItems)
        // The limit is one more than the tab count, so every department fragment stays alive once
        // created; for example, 5 tabs give a limit of 6.
        view_pager.offscreenPageLimit = tableItems.size + 1
        view_pager.adapter = adapter
        tab_layout.setViewPager(view_pager)
        view_pager.currentItem = position ?:0
    }


}
