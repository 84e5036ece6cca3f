/*
 * Shows a two-column grid of teams for the id passed in the fragment arguments, loaded from the
 * server twelve per page. initView reads the id and, only when it is non-empty, builds the grid,
 * wires pull-to-refresh and load-more, and requests the first page. Every request goes through
 * getList, whose success callback parses the JSON list, advances the shared pageNum and either
 * replaces (page 1) or appends the adapter's rows. The retry button resets to page 1, and tapping
 * a team opens its detail screen with the team id.
 */
package com.calnofen.patient.ui.find

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.widget.ImageView

import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.landetia.adapter.BaseRecyclerAdapter
import com.landetia.adapter.BaseRecyclerHolder
import com.landetia.utils.glide.GlideUtil
import com.landetia.views.decoration.GridItemDecoration
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.calnofen.patient.BaseModelFragment
import com.calnofen.patient.R
import com.calnofen.patient.logic.network.AsyncListEasyHttp
import com.calnofen.patient.model.TeamModel
import com.calnofen.patient.widget.BaseNetView
import com.scwang.smartrefresh.layout.api.RefreshLayout
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener
import com.scwang.smartrefresh.layout.listener.OnRefreshListener
import com.zhouyou.http.model.HttpParams
import kotlinx.android.synthetic.main.fragment_team.*

import java.util.ArrayList
import com.landetia.Constant

class TeamFragment : BaseModelFragment() {
    private lateinit var adapter:BaseRecyclerAdapter<TeamModel>
    private var id=""
    /**
     * Last page the server confirmed; load-more asks for the page after it and refresh/retry reset
     * it to 1.
     */
    private var pageNum=1
    override fun setContentView(): Int {
        return R.layout.fragment_team
    }

    override fun initView() {
        super.initView()
        val arguments=arguments
        // The also block stores the argument into id as a side effect of the emptiness check, so
        // the later requests send it.
        if(arguments!=null&&!TextUtils.isEmpty(arguments.getString("key id").toString().also { id=it })){
            loading_view.setStatue(BaseNetView.LOADING)
            initRecycle()
            // Listeners are wired after initRecycle so callbacks that reach getList find the
            // adapter already assigned.
            refreshOrLoad()
            getData()
        }
    }
    override fun initData() {
        super.initData()
        loading_view.setReLoadDataListener(object : BaseNetView.ReLoadDataListener {
            override fun reLoadData() {
               pageNum=1
                getData()
            }
        })
    }

    private fun refreshOrLoad() {
        refresh_layout.setOnRefreshListener(object : OnRefreshListener {
            override fun onRefresh(refreshLayout: RefreshLayout) {
                pageNum=1
                getList(pageNum)
                refresh_layout.finishRefresh()
            }
        })
        refresh_layout.setOnLoadMoreListener(object : OnLoadMoreListener {
            override fun onLoadMore(refreshLayout: RefreshLayout) {
                // pageNum is not bumped here; it only moves when the response succeeds, e.g.
                // pageNum 2 requests page 3 and becomes 3 only after page 3 arrives.
                getList(pageNum+1)
                refresh_layout.finishLoadMore()
            }
        })
    }

    private fun initRecycle() {
        adapter=object :BaseRecyclerAdapter<TeamModel>(context, ArrayList<TeamModel>(),R.layout.item_team){
            override fun convert(holder: BaseRecyclerHolder, bean:TeamModel , position: Int, isScrolling: Boolean) {
                GlideUtil.glideAvatar(holder.getView<ImageView>(R.id.head_icon),bean.imagesUrl)
                holder.setText(R.id.title_txt,bean.name)
                holder.setText(R.id.content_txt,"擅长："+bean.diseaseNames)
            }

        }
        recycler.layoutManager= GridLayoutManager(context,2)
        recycler.addItemDecoration(GridItemDecoration(12,2, true))
        recycler.adapter = adapter
        adapter.setOnItemClickListener(object :BaseRecyclerAdapter.OnItemClickListener<TeamModel>{
            override fun onItemClick(parent: RecyclerView?, view: View?, bean: TeamModel, position: Int) {
                val bundle= Bundle()
                // The team id is passed through toInt so the extra carries a whole-number string
                // under the same "key id" key this fragment reads.
                bundle.putString("key id",bean.id.toInt().toString())
                val intent = Intent(context, TeamInfoActivity::class.java)
                intent.putExtras(bundle)
                startActivityForResult(intent, Constant.RequestCode.REQUEST_CODE_NEW)
            }
        })
    }

    private fun getData() {
        getList(pageNum)

    }

    private fun getList(requestPage:Int){
        val params= HttpParams()
        params.put("id",id)
        params.put("pageNum",requestPage.toString())
        params.put("pageSize","12")
        // The cast requires the fragment to be attached to an Activity when the request starts.
        AsyncListEasyHttp.create(context as Activity, TeamModel::class.java)
            .post("patient/doctor/teams/list")
            .params(params)
            .execute(object :AsyncListEasyHttp.EasyHttpCallBack{
                override fun success(isIsLastPage: Boolean, page: Int, hasNextPage: Boolean, json: String) {
                    // The synthetic view lookup yields null once the fragment's view is gone, so
                    // late callbacks skip the status update.
                    if(loading_view!=null)
                        loading_view.setStatue(BaseNetView.GONE)
                    val type=object : TypeToken<List<TeamModel>>() {}.type
                    val  list:List<TeamModel> =Gson().fromJson(json,type)
                    // pageNum takes the server's page only when one of these flags is set;
                    // otherwise it stays put and the next load-more asks for the same page again.
                    if (hasNextPage || isIsLastPage) {
                        pageNum = page
                    }
                    // Page 1 (first load, refresh or retry) replaces the list; any later page is
                    // appended to it.
                    if(page==1){
                        adapter.initData(list)
                    }else{
                        adapter.updateData(list)
                    }
                }
                override fun requestFail(message: String) {
                    if(loading_view!=null)
                        loading_view.setStatue(BaseNetView.ERROR_DATA)
                }
                override fun noDataSuccess(result: String) {
                    if(loading_view!=null)
                        // An empty result just hides the loading view, leaving whatever rows are
                        // already shown.
                        loading_view.setStatue(BaseNetView.GONE)
                }
                override fun fail(ex: java.lang.Exception) {
                    if(loading_view!=null)
                    loading_view.setStatue(BaseNetView.ERROR_NETWORK)
                }
                override fun loginCallBack() {

                }
            })
    }

}
