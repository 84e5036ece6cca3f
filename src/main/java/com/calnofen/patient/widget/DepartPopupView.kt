/*
 * Shows a drop-down popup that lists the departments of one hospital, fetched 15 at a time.
 * Callers pass the hospital id to setHospital, which resets paging to page 1 and requests that
 * page. Scrolling to the end then asks for pageNum + 1 through the load-more listener. The success
 * callback keeps pageNum in step with the page the server reports, replacing the list on page 1
 * and passing later pages to updateData. Tapping a department marks it and reports its id and name
 * to the listener set through setOnItemClick.
 */
package com.calnofen.patient.widget

import android.app.Activity
import android.content.Context
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.landetia.adapter.BaseRecyclerAdapter
import com.landetia.adapter.BaseRecyclerHolder
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.calnofen.patient.R
import com.calnofen.patient.logic.network.AsyncListEasyHttp
import com.calnofen.patient.model.TagModel
import com.lxj.xpopup.impl.PartShadowPopupView
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import com.zhouyou.http.model.HttpParams

class DepartPopupView(context: Context): PartShadowPopupView(context) {
    /**
     * Last page number taken from a response; the next load-more request asks for one more than
     * this.
     */
    private var pageNum = 1
    /**
     * Hospital id sent with every department request; empty until setHospital runs.
     */
    private var hospitalId: String = ""
    private var itemClick: OnItemClickListener?= null
    private lateinit var departAdapter: BaseRecyclerAdapter<TagModel>

    override fun onCreate() {
        super.onCreate()
        departAdapter = object : BaseRecyclerAdapter<TagModel>(context, arrayListOf(), R.layout.item_area) {
            override fun convert(holder: BaseRecyclerHolder, bean: TagModel, position: Int, isScrolling: Boolean) {
                holder.setText(R.id.item_area_title, bean.name)
                val selectedView = holder.getView<View>(R.id.item_selected_v)
                // Only the row at the adapter's selectPosition shows the marker; INVISIBLE keeps
                // every row the same height.
                selectedView.visibility = if (departAdapter.selectPosition == position) View.VISIBLE else View.INVISIBLE
            }
        }
        findViewById<RecyclerView>(R.id.department_recycler).layoutManager = LinearLayoutManager(context)
        findViewById<RecyclerView>(R.id.department_recycler).adapter = departAdapter

        departAdapter.setOnItemClickListener(object : BaseRecyclerAdapter.OnItemClickListener<TagModel> {
            override fun onItemClick(parent: RecyclerView?, view: View?, bean: TagModel?, position: Int) {
                departAdapter.setSinglePosition(position)
                // bean is asserted non-null; nothing is reported when no listener was set.
                itemClick?.onItemClick(bean!!.id, bean.name)
            }
        })
    }

    private fun refreshOrLoad() {
        // Pull-to-refresh is turned off and only load-more stays on; these settings and the
        // listener are applied again on each setHospital call, and each new listener replaces the
        // previous one.
        findViewById<SmartRefreshLayout>(R.id.refresh_layout).setEnableRefresh(false)
        findViewById<SmartRefreshLayout>(R.id.refresh_layout).setEnableLoadMore(true)
        findViewById<SmartRefreshLayout>(R.id.refresh_layout).setOnLoadMoreListener {
            // Example: once page 1 has loaded, pageNum is 1 and this asks for page 2; pageNum
            // itself changes only when that response succeeds.
            getHospitalDepartment(hospitalId, pageNum + 1)
            // finishLoadMore runs as soon as the request is sent, not when its response arrives.
            findViewById<SmartRefreshLayout>(R.id.refresh_layout).finishLoadMore()
        }
    }

    /**
     * Call this only after the popup has been created, because it looks up views and uses
     * departAdapter.
     */
    fun setHospital(hospital: String) {
        refreshOrLoad()

        // Paging restarts at 1 for the new hospital, so the first response replaces the list left
        // by the previous hospital.
        pageNum = 1
        hospitalId = hospital
        getHospitalDepartment(hospitalId, pageNum)
    }

    private fun getHospitalDepartment(hospitalId: String, requestPage: Int) {
        val params = HttpParams()
        params.put("pageNum", "$requestPage")
        params.put("pageSize", "15")
        params.put("hospitalId", hospitalId)
        AsyncListEasyHttp.create(context as Activity, TagModel::class.java)
            .post("patient/my/doctors/getDepartmentList")
            .params(params)
            .execute(object : AsyncListEasyHttp.EasyHttpCallBack {
                override fun success(isIsLastPage: Boolean, page: Int, hasNextPage: Boolean, json: String) {
                    findViewById<TextView>(R.id.no_data).visibility = View.GONE
                    val type = object : TypeToken<List<TagModel>>() {}.type
                    val list = Gson().fromJson<List<TagModel>>(json, type)
                    // pageNum moves to the server's page when either flag is set, for example a
                    // page-2 response with hasNextPage true sets pageNum to 2; a response with
                    // both flags false leaves it unchanged.
                    if (hasNextPage || isIsLastPage) {
                        pageNum = page//更新页码
                    }

                    // The page number in the response, not requestPage, decides between initData
                    // and updateData.
                    if (page == 1) {
                        departAdapter.initData(list)
                    } else {
                        departAdapter.updateData(list)
                    }
                }

                override fun noDataSuccess(result: String) {
                    // An empty later page keeps the departments loaded; a hospital with no
                    // departments drops the previous hospital's list.
                    if (requestPage > 1) return
                    departAdapter.initData(null)
                    findViewById<TextView>(R.id.no_data).visibility = View.VISIBLE
                }

                override fun fail(ex: Exception) {

                }

                override fun loginCallBack() {

                }

                override fun requestFail(message: String) {

                }
            })
    }

    override fun getImplLayoutId(): Int {
        return R.layout.popup_department
    }

    interface OnItemClickListener {
        fun onItemClick(id: Int, name: String)
    }

    fun setOnItemClick(listener: OnItemClickListener) {
        itemClick = listener
    }
}
