/*
 * Shows a paged list of help entries fetched from the server, with pull-to-refresh and load-more.
 * Tapping an entry opens its title and content in RichTextActivity. getList makes every request,
 * and its callback updates pageNum and either replaces or appends adapter rows. The loading view
 * shows the progress, empty and error states. initData builds the adapter before its first fetch,
 * so the adapter exists by the time a reply arrives.
 */
package com.calnofen.patient.ui.mine

import android.content.Intent
import android.os.Bundle
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.landetia.adapter.BaseRecyclerAdapter
import com.landetia.adapter.BaseRecyclerHolder
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.calnofen.patient.BaseModelActivity
import com.calnofen.patient.R
import com.calnofen.patient.logic.network.AsyncListEasyHttp
import com.calnofen.patient.model.HelpModel
import com.calnofen.patient.web.RichTextActivity
import com.calnofen.patient.widget.BaseNetView
import com.zhouyou.http.model.HttpParams
import kotlinx.android.synthetic.main.activity_use_help_list.*
import com.landetia.Constant

class UseHelpListActivity : BaseModelActivity() {

    private lateinit var adapter :BaseRecyclerAdapter<HelpModel>
    /**
     * Last page number the server confirmed. Load-more asks for the page after it, and refresh
     * resets it to 1.
     */
    private var pageNum :Int = 1

    override fun setContentView(): Int {
        return R.layout.activity_use_help_list
    }

    override fun initView() {
        super.initView()
        loading_view.setStatue(BaseNetView.LOADING)  // 网络请求中。。。
        // Retrying from an error or empty state always reloads from page 1.
        loading_view.setReLoadDataListener (object : BaseNetView.ReLoadDataListener {
            override fun reLoadData() {
                loading_view.setStatue(BaseNetView.LOADING)  // 网络请求中
                getList(1)
            }
        })

    }

    override fun initData() {
        super.initData()
        adapter = object : BaseRecyclerAdapter<HelpModel>(this,ArrayList(),R.layout.item_use_help) {
            override fun convert(holder: BaseRecyclerHolder, bean: HelpModel, position: Int, isScrolling: Boolean) {
                holder.setText(R.id.title,bean.title)
            }
        }
        recycler.layoutManager = LinearLayoutManager(this)
        recycler.adapter = adapter

        // Fetches page 1 on first display, since pageNum starts at 1.
        getList(pageNum)
        refreshOrLoad()
        adapter.setOnItemClickListener(object : BaseRecyclerAdapter.OnItemClickListener<HelpModel>{
            override fun onItemClick(
                recyclerView: RecyclerView?,
                view: View?,
                model: HelpModel,
                position: Int
            ) {
                val  bundle : Bundle = Bundle()
                bundle.putString("key title", model.title)
                bundle.putString("key content",model.content)
                val  intent :Intent = Intent(this@UseHelpListActivity, RichTextActivity::class.java)
                intent.putExtras(bundle)
                startActivityForResult(intent, Constant.RequestCode.REQUEST_CODE_NEW)
            }

        })
    }

    private fun refreshOrLoad() {
        refresh_layout.setOnRefreshListener {
            pageNum = 1
            getList(pageNum)
            // The refresh and load-more indicators are closed right after the request is sent, not
            // when its result arrives.
            refresh_layout.finishRefresh()
        }
        refresh_layout.setOnLoadMoreListener {
            // pageNum is not advanced here. It changes only when a successful reply reports its
            // page.
            getList(pageNum + 1)
            refresh_layout.finishLoadMore() }
    }

    private fun getList(requestPage: Int) {
        val params :HttpParams= HttpParams()
        params.put("pageNum",requestPage.toString())
        // Each request asks for 15 entries per page.
        params.put("pageSize","15")
        params.put("type","2")
        AsyncListEasyHttp.create(this,HelpModel::class.java)
            .post("common/helps/list")
            .params(params)
            .execute(object :AsyncListEasyHttp.EasyHttpCallBack{
                override fun loginCallBack() {
                }

                override fun success(isLastPage: Boolean, page: Int, hasNextPage: Boolean, json: String) {
                    loading_view.setStatue(BaseNetView.GONE)  // gone
                    val typeB = object : TypeToken<List<HelpModel>>() {}.type
                    val response = Gson().fromJson<List<HelpModel>>(json, typeB)
                    // pageNum takes the returned page only if the reply marks more pages or the
                    // last page. For example, loading page 2 with hasNextPage true sets it to 2,
                    // so the next load-more asks for 3. With neither flag set, it keeps its old
                    // value.
                    if (hasNextPage || isLastPage) {
                        pageNum = page
                    }
                    // Page 1 replaces the list, which is how refresh drops old rows. Any later
                    // page is appended.
                    if (page == 1) {
                        adapter.initData(response) //添加数据显示到屏幕
                    } else {
                        adapter.updateData(response) //向原来的链表尾部增添数据
                    }
                }

                override fun noDataSuccess(result: String) {
                    // These states cover the whole list, even when only a later page fails or
                    // comes back empty.
                    loading_view.setStatue(BaseNetView.NO_DATA)   //暂无数据
                }

                override fun requestFail(msg: String) {
                    loading_view.setStatue(BaseNetView.ERROR_DATA) //网络错误
                }

                override fun fail(ex: Exception) {
                    loading_view.setStatue(BaseNetView.ERROR_NETWORK) //网络出错
                }
            })
    }
}
