/*
 * Lists the doctor teams of one special department in a two-column grid, paging through a server
 * endpoint twelve at a time. initView reads the department id from the launch extras, initData
 * builds the adapter and sends the first request, and the refresh layout's listeners send the
 * later ones. Every request goes through getList, whose success callback moves pageNum to the page
 * the server reports and then replaces or extends the adapter's rows. Tapping a team opens
 * TeamInfoActivity for it.
 */
package com.calnofen.patient.ui.find

import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.view.View

import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.landetia.adapter.BaseRecyclerAdapter
import com.landetia.adapter.BaseRecyclerHolder
import com.landetia.utils.glide.GlideUtil
import com.landetia.views.decoration.GridItemDecoration
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.calnofen.patient.BaseModelActivity
import com.calnofen.patient.R
import com.calnofen.patient.logic.network.AsyncListEasyHttp
import com.calnofen.patient.model.TeamModel
import com.calnofen.patient.widget.BaseNetView
import com.scwang.smartrefresh.layout.api.RefreshLayout
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener
import com.scwang.smartrefresh.layout.listener.OnRefreshListener
import com.zhouyou.http.model.HttpParams
import kotlinx.android.synthetic.main.activity_urology_department.*
import com.landetia.Constant

class UrologyDepartmentActivity : BaseModelActivity() {

    /**
     * Last page number taken from a response; refresh resets it to 1, and load-more requests the
     * page after it.
     */
    private var pageNum = 1
    /**
     * Sent as specialDepartmentId; it stays empty when the extras lack "key id", and initView then
     * finishes the activity.
     */
    private var departmentId = ""
    private lateinit var adapter: BaseRecyclerAdapter<TeamModel>

    override fun initView() {
        super.initView()

        // The reload listener always asks for page 1, so a retry after an error starts the list
        // over.
        loading_view.setStatue(BaseNetView.LOADING)
        loading_view.setReLoadDataListener(object : BaseNetView.ReLoadDataListener {
            override fun reLoadData() {
                getList(1)
            }
        })

        val bundle = intent.extras
        bundle?.let {
            departmentId = bundle.getString("key id") ?: ""
        }
        if (TextUtils.isEmpty(departmentId)) {
            finish()
        }
    }

    override fun initData() {
        super.initData()

        val list = mutableListOf<TeamModel>()

        recycler.layoutManager = LinearLayoutManager(baseContext)

        // Each row shows the avatar, the name and the disease names after a fixed prefix; the list
        // stays empty until the first response arrives.
        adapter = object : BaseRecyclerAdapter<TeamModel>(this,list,R.layout.item_team){
            override fun convert(holder: BaseRecyclerHolder, bean: TeamModel,
                                 position: Int, isScrolling: Boolean) {
                GlideUtil.glideAvatar(holder.getView(R.id.avatar),bean.imagesUrl)
                holder.setText(R.id.title_txt,bean.name)
                holder.setText(R.id.content_txt,"擅长："+ bean.diseaseNames)
            }
        }
        recycler.layoutManager = GridLayoutManager(this, 2)
        // Twelve-unit spacing across the two columns of the layout manager set just above.
        val decoration =  GridItemDecoration(12, 2, true)
        recycler.addItemDecoration(decoration)
        recycler.adapter = adapter
        adapter.setOnItemClickListener(object : BaseRecyclerAdapter.OnItemClickListener<TeamModel> {

            override fun onItemClick(
                parent: RecyclerView?,
                itemView: View?,
                model: TeamModel?,
                position: Int
            ) {
                val bundle = Bundle()
                // The team id passes through toInt() back to a string, under the same "key id"
                // extra name this screen reads for its own id.
                bundle.putString("key id", model!!.id.toInt().toString())

                val intent = Intent(this@UrologyDepartmentActivity, TeamInfoActivity::class.java)
                intent.putExtras(bundle)
                startActivityForResult(intent, Constant.RequestCode.REQUEST_CODE_NEW)

            }

        })

        // pageNum is still 1 here, so this first response replaces the adapter's rows.
        getList(pageNum)
        refreshOrLoad()
    }

    private fun refreshOrLoad() {

        refresh_layout.setOnRefreshListener(object : OnRefreshListener {
            override fun onRefresh(refreshLayout: RefreshLayout) {
                pageNum = 1
                getList(pageNum)
                refresh_layout.finishRefresh()
            }

        })

        refresh_layout.setOnLoadMoreListener(object : OnLoadMoreListener {
            override fun onLoadMore(refreshLayout: RefreshLayout) {
                // pageNum only moves when the response arrives: with pageNum 2 this asks for page
                // 3, and pageNum becomes 3 once that page returns with hasNextPage or isLastPage
                // set.
                getList(pageNum + 1)
                refresh_layout.finishLoadMore()
            }

        })
    }

    private fun getList(requestPage: Int) {

        val params  = HttpParams()
        params.put("pageNum", requestPage.toString())
        params.put("pageSize", "12")
        params.put("specialDepartmentId", departmentId)

        AsyncListEasyHttp.create(this@UrologyDepartmentActivity, TeamModel::class.java)
                .post("patient/special/department/queryDoctorTeamBySpecialDepartmentId")
                .params(params)
                .execute(object : AsyncListEasyHttp.EasyHttpCallBack {
                    override fun success(isLastPage: Boolean,
                                         backPage: Int, hasNextPage: Boolean, json: String) {
                        loading_view.setStatue(BaseNetView.GONE)
                        val type = object : TypeToken<List<TeamModel>>() {}.type
                        val list = Gson().fromJson<List<TeamModel>>(json, type)
                        // With neither flag set, pageNum keeps its old value, though the rows
                        // below are still applied.
                        if (hasNextPage || isLastPage) {
                            pageNum = backPage
                        }
                        // the first page replaces the list, later pages are appended
                        if (backPage == 1) {
                            adapter.initData(list)
                        } else {
                            adapter.updateData(list)
                        }

                    }

                    // An empty result only hides the loading view and keeps the rows the adapter
                    // already holds.
                    override fun noDataSuccess(result: String) {
                        loading_view?.setStatue(BaseNetView.GONE)
                    }

                    override fun requestFail(message: String) {
                        loading_view?.setStatue(BaseNetView.ERROR_DATA)
                    }

                    override fun fail(ex: Exception) {
                        loading_view?.setStatue(BaseNetView.ERROR_NETWORK)
                    }

                    override fun loginCallBack() {}

                })
    }

    override fun setContentView() = R.layout.activity_urology_department
}
