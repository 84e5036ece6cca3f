/*
 * Shows a paged list of the patient's notices, requested by POST fifteen at a time. initView puts
 * the status view into its loading state and wires its retry hook. initData builds the adapter,
 * attaches it to the list, requests the page held in pageNum, and then installs the refresh and
 * load-more handlers. Every request goes through getList. Its callback sets the status view and
 * uses the page number the server returns to decide whether the rows replace or extend the
 * adapter's data. pageNum is the only paging state, and the refresh, load-more and success paths
 * all share it.
 */
package com.calnofen.patient.ui.find

import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.landetia.adapter.BaseRecyclerAdapter
import com.landetia.adapter.BaseRecyclerHolder
import com.landetia.views.BaseTitleBar
import com.landetia.views.OnMultiClickListener
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.calnofen.patient.BaseModelActivity
import com.calnofen.patient.R
import com.calnofen.patient.logic.network.AsyncListEasyHttp
import com.calnofen.patient.model.MessageModel
import com.calnofen.patient.widget.BaseNetView
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import com.zhouyou.http.model.HttpParams

class MessageListActivity : BaseModelActivity() {
    private var pageNum = 1
    /**
     * This is assigned in initData. getList's callback writes to it, so no response may arrive
     * before initData has run.
     */
    private lateinit var adapter:BaseRecyclerAdapter<MessageModel>

    override fun setContentView(): Int {
        return R.layout.activity_message_list
    }

    override fun initView() {
        super.initView()
        findViewById<BaseTitleBar>(R.id.title_bar).setLeftOnClickListener(object :OnMultiClickListener(){
            override fun onMultiClick(v: View) {
                setResult(201)
                finish()
            }

        })
        // The view starts out loading. getList's callbacks move it to hidden, no-data or one of
        // two error states, and retrying always asks for page 1.
        findViewById<BaseNetView>(R.id.loading_view).setStatue(BaseNetView.LOADING)
        findViewById<BaseNetView>(R.id.loading_view).setReLoadDataListener(object : BaseNetView.ReLoadDataListener {
            override fun reLoadData() {
                getList(1)
            }
        })
    }

    override fun initData() {
        super.initData()
        // Each row shows the notice title and the server's creation time exactly as received, with
        // no formatting.
        adapter = object : BaseRecyclerAdapter<MessageModel>(this, ArrayList(), R.layout.item_message) {

            override fun convert(holder: BaseRecyclerHolder, bean: MessageModel, position: Int, isScrollIng: Boolean) {
                holder.setText(R.id.title,bean.title)
                holder.setText(R.id.time,bean.createdAt)
            }
        }

        findViewById<RecyclerView>(R.id.recycler).layoutManager = LinearLayoutManager(this)
        findViewById<RecyclerView>(R.id.recycler).adapter = adapter

        // pageNum is still 1 at this point, so the first request fetches page 1.
        getList(pageNum)
        refreshOrLoad()

    }

    /**
     * Refresh resets pageNum to 1 and fetches again. Load-more asks for pageNum + 1 but leaves
     * pageNum unchanged, so it only advances when the success callback accepts the returned page.
     */
    private fun refreshOrLoad() {
        findViewById<SmartRefreshLayout>(R.id.refresh_layout).setOnRefreshListener {
                pageNum = 1
                getList(pageNum)
            findViewById<SmartRefreshLayout>(R.id.refresh_layout).finishRefresh()
        }

        findViewById<SmartRefreshLayout>(R.id.refresh_layout).setOnLoadMoreListener {
                getList(pageNum + 1)
            findViewById<SmartRefreshLayout>(R.id.refresh_layout).finishLoadMore()
        }
    }

    /**
     * Sends the page number and a fixed page size of 15 as string form fields. The caller never
     * changes pageNum here; only the callback does.
     */
    private fun getList(requestPage: Int) {
        val params = HttpParams()
        params.put("pageNum", requestPage.toString())
        params.put("pageSize", "15")

        AsyncListEasyHttp.create(this, MessageModel::class.java)
            .post("notices/getPatientNoticesList")
            .params(params)
            .execute(object : AsyncListEasyHttp.EasyHttpCallBack {
                override fun success(
                    isIsLastPage: Boolean,
                    page: Int,
                    hasNextPage: Boolean,
                    json: String
                ) {
                    findViewById<BaseNetView>(R.id.loading_view).setStatue(BaseNetView.GONE)
                    val type = object : TypeToken<List<MessageModel>>() {}.type
                    val modelList: List<MessageModel> = Gson().fromJson(json, type)
                    // pageNum takes the returned page when more pages follow or when this is the
                    // last page. For example, a load-more from pageNum 2 that returns page 3 with
                    // hasNextPage true sets pageNum to 3, so the next load-more asks for 4.
                    if(hasNextPage || isIsLastPage){
                        pageNum = page
                    }
                    // Page 1, whether from the first load, a refresh or a retry, goes to initData.
                    // Any later page goes to updateData.
                    if (page == 1) {
                        adapter.initData(modelList)
                    } else {
                        adapter.updateData(modelList)
                    }

                }

                override fun noDataSuccess(result: String) {
                    findViewById<BaseNetView>(R.id.loading_view).setStatue(BaseNetView.NO_DATA)
                }

                // A failure reported by the server and an exception thrown during the request show
                // different error states.
                override fun requestFail(message: String) {
                    findViewById<BaseNetView>(R.id.loading_view).setStatue(BaseNetView.ERROR_DATA)
                }

                override fun fail(ex: java.lang.Exception) {
                    findViewById<BaseNetView>(R.id.loading_view).setStatue(BaseNetView.ERROR_NETWORK)

                }

                override fun loginCallBack() {

                }

            })
    }
}
