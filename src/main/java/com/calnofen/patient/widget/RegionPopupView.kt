/*
 * Shows a drop-down list of areas fetched from the server and reports the tapped area's id and
 * name to a listener. onCreate builds an adapter over an empty list, attaches it to the recycler
 * with a vertical linear layout, wires item taps and then starts the request. A successful
 * response is parsed into regionList and handed to the adapter. The adapter's selectPosition marks
 * the chosen row, and convert reads it to show the marker view.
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
import com.calnofen.patient.model.AreaModel
import com.lxj.xpopup.impl.PartShadowPopupView
import com.zhouyou.http.model.HttpParams

/**
 * @Description: 地区
 */
class RegionPopupView(context: Context) : PartShadowPopupView(context) {
    /**
     * Null until setOnItemClick is called; the safe call in the tap handler means taps before then
     * only move the selection marker.
     */
    private var itemClick: OnItemClickListener? = null
    /**
     * Holds the latest parsed response; it is cleared before refilling so a repeated load does not
     * duplicate areas.
     */
    private val regionList: MutableList<AreaModel> = mutableListOf()
    /**
     * Assigned in onCreate before getList runs, so the response callback can always reach it.
     */
    private lateinit var regionAdapter: BaseRecyclerAdapter<AreaModel>

    override fun getImplLayoutId(): Int {
        return R.layout.popup_department
    }

    override fun onCreate() {
        super.onCreate()

        val list: MutableList<AreaModel> = mutableListOf()
        regionAdapter =
            object : BaseRecyclerAdapter<AreaModel>(context, list, R.layout.item_area) {
                override fun convert(
                    holder: BaseRecyclerHolder,
                    bean: AreaModel,
                    position: Int,
                    isScrolling: Boolean
                ) {
                    holder.setText(R.id.item_area_title, bean.name)

                    val itemSelected = holder.getView<View>(R.id.item_selected_v)
                    // Only the row whose position equals selectPosition shows the marker;
                    // INVISIBLE keeps the marker's space in the other rows.
                    itemSelected.visibility =
                        if (regionAdapter.selectPosition == position) View.VISIBLE else View.INVISIBLE

                }
            }

        findViewById<RecyclerView>(R.id.department_recycler).layoutManager =
            LinearLayoutManager(context)
        findViewById<RecyclerView>(R.id.department_recycler).adapter = regionAdapter

        regionAdapter.setOnItemClickListener(object :
            BaseRecyclerAdapter.OnItemClickListener<AreaModel> {
            override fun onItemClick(
                parent: RecyclerView?,
                itemView: View?,
                bean: AreaModel,
                position: Int
            ) {
                // Records the tapped row for convert, then passes its data on; e.g. tapping row 2
                // hands over the id and name of the AreaModel at index 2.
                regionAdapter.setSinglePosition(position)
                itemClick?.onItemClick(bean.id, bean.name)
            }
        })

        //网络请求
        getList()
    }

    private fun getList() {
        val params = HttpParams()
        // Asks for one page of up to 500 areas; the paging values passed to success are not used,
        // so only this page is shown.
        params.put("pageNum", "1")
        params.put("pageSize", "500")

        AsyncListEasyHttp.create(context as Activity, AreaModel::class.java)
            .post("patient/my/doctors/getAreaList")
            .params(params)
            .execute(object : AsyncListEasyHttp.EasyHttpCallBack {
                override fun success(
                    isIsLastPage: Boolean,
                    page: Int,
                    hasNextPage: Boolean,
                    json: String
                ) {
                    // Hides the empty-state text in case an earlier noDataSuccess showed it.
                    findViewById<TextView>(R.id.no_data).visibility = View.GONE
                    // TypeToken keeps the generic List<AreaModel> type at runtime so Gson builds
                    // AreaModel elements rather than generic maps.
                    val type = object : TypeToken<List<AreaModel>>() {
                    }.type
                    val modelList = Gson().fromJson<List<AreaModel>>(json, type)
                    regionList.clear()
                    regionList.addAll(modelList)
                    regionAdapter.initData(regionList)
                }

                override fun fail(ex: Exception) {}
                override fun loginCallBack() {}
                override fun noDataSuccess(result: String) {
                    // Shows the empty-state text; rows already in the adapter are left as they
                    // were.
                    findViewById<TextView>(R.id.no_data).visibility = View.VISIBLE
                }

                override fun requestFail(message: String) {}
            })
    }

    /**
     * 点击事件
     */
    interface OnItemClickListener {
        fun onItemClick(id: Int, name: String)
    }

    /**
     * 设置点击事件
     */
    fun setOnItemClick(listener: OnItemClickListener) {
        // Replaces any earlier listener, since only one is kept.
        itemClick = listener
    }
}
