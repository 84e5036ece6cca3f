/*
 * Shows a doctor team's cases as a paged list with pull-to-refresh and load-more. Tapping a case
 * opens its URL in an in-app web view after the user's token is set as a cookie. The team id comes
 * from the "key id" extra; without it the screen closes before any request is made. The refresh
 * and load-more listeners call getList with page 1 or pageNum + 1. getList's success callback
 * decides whether to replace or append rows and is the only place pageNum moves forward.
 */
package com.calnofen.patient.ui.find

import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.landetia.adapter.BaseRecyclerAdapter
import com.landetia.adapter.BaseRecyclerHolder
import com.landetia.views.StatusBarUtil
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.calnofen.patient.BaseModelActivity
import com.calnofen.patient.R
import com.calnofen.patient.logic.network.AsyncListEasyHttp
import com.calnofen.patient.model.TeamCuredInfo
import com.calnofen.patient.util.UserHelper
import com.calnofen.patient.web.MyWebView
import com.calnofen.patient.widget.BaseNetView
import com.just.agentweb.AgentWebConfig
import com.scwang.smartrefresh.layout.api.RefreshLayout
import com.scwang.smartrefresh.layout.listener.OnRefreshListener
import com.zhouyou.http.model.HttpParams
import kotlinx.android.synthetic.main.activity_team_cured_list.*
import java.lang.reflect.Type
import com.landetia.Constant

//团队病例列表
class TeamCuredListActivity : BaseModelActivity() {
    /**
     * The last page number the server confirmed. Load-more asks for the page after it.
     */
    private var pageNum = 1
    /**
     * The team id sent with every list request. Empty means no usable extra was passed.
     */
    private var id = ""
    override fun setContentView(): Int {
        return R.layout.activity_team_cured_list
    }

    override fun initView() {
        super.initView()
        StatusBarUtil.setFakeBar(this@TeamCuredListActivity, fake_bar)
        loading_view!!.statue = BaseNetView.LOADING
        loading_view!!.setReLoadDataListener(object : BaseNetView.ReLoadDataListener {
            override fun reLoadData() {
                // A retry always asks for the first page, so a success replaces the list rather
                // than appending to it.
                getList(1)
            }
        })
        recycler.layoutManager = LinearLayoutManager(this@TeamCuredListActivity)
    }

    private lateinit var adapter: BaseRecyclerAdapter<TeamCuredInfo>
    override fun initData() {
        super.initData()
        intent.extras?.let {
            val bundle = it
            // getString returns null when the key is absent. That case maps to an empty id, which
            // the check below turns into finish().
            id = if (bundle.getString("key id") == null) {
                ""
            } else {
                bundle.getString("key id").toString()
            }
        }

        // Returning here means the lateinit adapter is never created and the refresh listeners are
        // never set.
        if (TextUtils.isEmpty(id)) {
            finish()
            return
        }

        adapter = object :
            BaseRecyclerAdapter<TeamCuredInfo>(this, ArrayList(), R.layout.item_team_cured_cases) {
            override fun convert(
                holder: BaseRecyclerHolder,
                bean: TeamCuredInfo,
                position: Int,
                isScrolling: Boolean
            ) {
                bean.let {
                    // Sex id 1 maps to male and 2 to female; any other value keeps the "unknown"
                    // label.
                    var sexStr = "未知"
                    when (it.patientSexId){
                        1->{sexStr = "男"}
                        2->{sexStr = "女"}
                    }

                    // For example, sex 2, age 34 and a disease text X render as "女 34岁 X".
                    holder.setText(R.id.name_txt, "$sexStr ${it.patientAge}岁 ${it.patientDisease}" )
                    holder.setText(R.id.content_txt,it.describe  )

                }
            }

        }
        recycler.adapter = adapter
        adapter.setOnItemClickListener(object : BaseRecyclerAdapter.OnItemClickListener<TeamCuredInfo>{
            override fun onItemClick(
                parent: RecyclerView?,
                view: View?,
                info: TeamCuredInfo,
                position: Int
            ) {
                info.let {
                    val bundle = Bundle()
                    bundle.putString("key web url" ,it.url)
                    // The cookie is synced for the case URL before the web view starts, so the
                    // page receives hyys_token holding the current user's token.
                    AgentWebConfig.syncCookie(
                        it.url ,"hyys_token=${UserHelper.getToken()}")
                    startActivityForResult(Intent(this@TeamCuredListActivity,MyWebView::class.java).putExtras(bundle),Constant.RequestCode.REQUEST_CODE_NEW)
                }
            }

        })
        getList(pageNum)
        refreshOrLoad()
    }

    private fun refreshOrLoad() {
        refresh_layout.setOnRefreshListener(object : OnRefreshListener {
            override fun onRefresh(it: RefreshLayout) {
                pageNum = 1
                getList(pageNum)
                // finishRefresh is called as soon as getList returns, without waiting for the
                // callback.
                refresh_layout.finishRefresh()
            }
        })
        refresh_layout.setOnLoadMoreListener {
            // pageNum changes only in the success callback, so after a failed or empty load the
            // next load-more asks for the same page again.
            getList(pageNum+1)
            refresh_layout.finishLoadMore()
        }

    }


    private fun getList(requestPage: Int) {
        val params = HttpParams()
        params.put("doctorTeamId", id)
        params.put("pageNum", requestPage.toString())
        // The page size is fixed at 10 rows per request.
        params.put("pageSize", "10")
        AsyncListEasyHttp.create(
            this@TeamCuredListActivity,
            TeamCuredInfo::class.java
        ).post("patient/doctor/teams/getCasesList")
            .params(params)
            .execute(object : AsyncListEasyHttp.EasyHttpCallBack {
                override fun success(
                    isLastPage: Boolean,
                    page: Int,
                    hasNextPage: Boolean,
                    result: String
                ) {
                    loading_view.statue = BaseNetView.GONE
                    val gson = Gson()
                    val typeOfObject: Type =
                        object : TypeToken<List<TeamCuredInfo>>() {}.type
                    val infoEntityList: List<TeamCuredInfo> =
                        gson.fromJson(result, typeOfObject)
                    // pageNum takes the page the server reports when there is a next page or this
                    // is the last one. For example, a request for page 3 with hasNextPage true
                    // sets pageNum to 3, so the next load-more asks for 4.
                    if (hasNextPage || isLastPage) {
                        pageNum = page
                    }
                    // Page 1 replaces the rows, as after a refresh or retry. Later pages are
                    // appended.
                    if (page == 1) {
                        adapter.initData(infoEntityList)
                    } else {
                        adapter.updateData(infoEntityList)
                    }
                }

                override fun noDataSuccess(result: String) {
                    // An empty result shows NO_DATA only for the first page. An empty later page
                    // leaves the current rows as they are.
                    if (requestPage == 1) loading_view.statue = BaseNetView.NO_DATA
                }

                override fun requestFail(message: String) {
                    loading_view.statue = BaseNetView.ERROR_DATA
                }

                override fun fail(ex: Exception) {
                    loading_view.statue = BaseNetView.ERROR_NETWORK
                }

                override fun loginCallBack() {
                }

            })
    }
}
