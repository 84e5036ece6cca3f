/*
 * Shows a paged, pull-to-refresh list of doctor teams loaded from a POST endpoint, and opens a
 * detail screen when a row is tapped. Each row shows an image sized to a fixed aspect ratio and a
 * line of text. initView sets up the status view and builds the shared image layout params.
 * initData then creates the adapter before the first getList call, because the response callbacks
 * write into it. getList parses the JSON page with Gson, then replaces or appends rows and sets
 * the status view's state.
 */
package com.calnofen.patient.ui.find

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.landetia.adapter.BaseRecyclerAdapter
import com.landetia.adapter.BaseRecyclerHolder
import com.landetia.utils.DisplayUtil
import com.landetia.utils.glide.GlideUtil
import com.landetia.views.roundeview.roundimage.RoundedImageView
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.calnofen.patient.BaseModelActivity
import com.calnofen.patient.R
import com.calnofen.patient.logic.network.AsyncListEasyHttp
import com.calnofen.patient.model.TeamStudioModel
import com.calnofen.patient.widget.BaseNetView
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import com.scwang.smartrefresh.layout.api.RefreshLayout
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener
import com.scwang.smartrefresh.layout.listener.OnRefreshListener
import com.zhouyou.http.model.HttpParams
import com.landetia.Constant

class DoctorTeamListActivity : BaseModelActivity() {

    /**
     * Last page the server confirmed; refresh resets it to 1, and load-more asks for the page
     * after it.
     */
    private var pageNum = 1
    private lateinit var adapter:BaseRecyclerAdapter<TeamStudioModel>
    /**
     * One instance shared by every row image, built in initView, so it exists before the adapter
     * binds any row.
     */
    private lateinit var params: LinearLayout.LayoutParams

    override fun setContentView(): Int {
        return R.layout.activity_doctor_team_list
    }

    override fun initView() {
        super.initView()
        findViewById<BaseNetView>(R.id.loading_view).setStatue(BaseNetView.LOADING)
        findViewById<BaseNetView>(R.id.loading_view).setReLoadDataListener(object : BaseNetView.ReLoadDataListener {
            override fun reLoadData() {
                // Retrying always asks for page 1, so a successful retry replaces the list.
                getList(1)
            }
        })

        val rView = findViewById<RecyclerView>(R.id.team_recycler)

        rView.layoutManager = LinearLayoutManager(this)
        val screenWidth: Int = DisplayUtil.getScreenWidth()
        params = LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT)
        // Keeps a 343:142 width-to-height ratio on the width minus 32dp; at 1080px wide and
        // density 3, (1080-96)*142/343 gives 407px. Multiplying first avoids losing precision to
        // integer division.
        params.height = (screenWidth - DisplayUtil.dp2px(32.0f)) * 142 / 343
    }

    override fun initData() {
        super.initData()

        val list = ArrayList<TeamStudioModel>()
        adapter = object : BaseRecyclerAdapter<TeamStudioModel>(this, list, R.layout.item_doctor_team) {
            override fun convert(holder: BaseRecyclerHolder, bean: TeamStudioModel, position: Int, isScrolling: Boolean) {
                (holder.getView<View>(R.id.item_doctor_team_img) as RoundedImageView).layoutParams = params

                GlideUtil.glideImg(holder.getView<ImageView>(R.id.item_doctor_team_img), bean.imagesUrl)
                holder.setText(R.id.item_doctor_team_text, bean.content)

            }

        }
        findViewById<RecyclerView>(R.id.team_recycler).adapter = adapter
        getList(pageNum)
        refreshOrLoad()

        //点击跳转
        adapter.setOnItemClickListener(object : BaseRecyclerAdapter.OnItemClickListener<TeamStudioModel> {
            override fun onItemClick(rView: RecyclerView, itemView: View, model: TeamStudioModel, position: Int) {
                if (null != model.id) {
                    val bundle = Bundle()
                    // The detail screen receives the id as the string of its integer form under
                    // the key "key id".
                    bundle.putString("key id", model.id.toInt().toString())
                    val intent = Intent(this@DoctorTeamListActivity, TeamInfoActivity::class.java)
                        .putExtras(bundle)
                    startActivityForResult(intent,Constant.RequestCode.REQUEST_CODE_NEW)
                }
            }
        })
    }

    private fun refreshOrLoad() {
        findViewById<SmartRefreshLayout>(R.id.refresh_layout).setOnRefreshListener(object : OnRefreshListener {
            override fun onRefresh(it: RefreshLayout) {
                pageNum = 1
                getList(pageNum)
                // The spinner is closed as soon as the request is sent, not when the response
                // arrives.
                findViewById<SmartRefreshLayout>(R.id.refresh_layout).finishRefresh()
            }
        })
        findViewById<SmartRefreshLayout>(R.id.refresh_layout).setOnLoadMoreListener(object : OnLoadMoreListener {
            override fun onLoadMore(it: RefreshLayout) {
                // pageNum is left unchanged here; only a successful response moves it forward.
                getList(pageNum+1)
                findViewById<SmartRefreshLayout>(R.id.refresh_layout).finishLoadMore()
            }
        })
    }

    private fun getList(requestPage: Int) {
        val params = HttpParams()
        params.put("pageNum", requestPage.toString())
        // Every request asks for 10 rows.
        params.put("pageSize", "10")

        AsyncListEasyHttp.create(this, TeamStudioModel::class.java)
            .post("patient/doctor/teams/getList")
            .params(params)
            .execute(object : AsyncListEasyHttp.EasyHttpCallBack {
                override fun success(isIsLastPage: Boolean, page: Int, hasNextPage: Boolean, json: String) {
                    findViewById<BaseNetView>(R.id.loading_view).setStatue(BaseNetView.GONE)
                    val listType = object : TypeToken<List<TeamStudioModel>>() {}.type
                    val teamList:List<TeamStudioModel> = Gson().fromJson(json, listType)
                    // pageNum takes the server's page only when either flag is set; e.g. load-more
                    // from 2 requests 3, and a reply of page 3 with hasNextPage makes the next
                    // load-more request 4.
                    if (hasNextPage || isIsLastPage) {
                        pageNum = page
                    }
                    // Page 1 (first load, refresh or retry) replaces the rows; any other page is
                    // appended.
                    if (page == 1)
                        adapter.initData(teamList)
                    else
                        adapter.updateData(teamList)
                }

                override fun noDataSuccess(result: String) {
                    // An empty first page shows the no-data state; an empty later page leaves the
                    // current list shown.
                    if (requestPage == 1) findViewById<BaseNetView>(R.id.loading_view).setStatue(BaseNetView.NO_DATA)
                }

                override fun loginCallBack() {
                }

                override fun requestFail(message: String) {
                    // A failure reported by the server shows the data error state, while a thrown
                    // exception below shows the network error state.
                    findViewById<BaseNetView>(R.id.loading_view).setStatue(BaseNetView.ERROR_DATA)
                }

                override fun fail(ex: Exception) {
                    findViewById<BaseNetView>(R.id.loading_view).setStatue(BaseNetView.ERROR_NETWORK)
                }

            })
    }
}
