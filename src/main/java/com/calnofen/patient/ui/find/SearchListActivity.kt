/*
 * Shows the doctors that match a search keyword, page by page, and opens a doctor's detail screen
 * when a row is tapped. initData copies the keyword passed by the caller into the search_content
 * view, builds the list adapter, loads page 1 and then wires pull-to-refresh and load-more.
 * getList reads the keyword back from that view on every request, so the text must be set before
 * the first call. Each reply arrives through AsyncListEasyHttp as JSON, is parsed with Gson and
 * either replaces or extends the adapter's data. pageNum keeps the last page the server confirmed.
 */
package com.calnofen.patient.ui.find

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.landetia.adapter.BaseRecyclerAdapter
import com.landetia.adapter.BaseRecyclerHolder
import com.landetia.utils.glide.GlideUtil
import com.landetia.views.flowlayout.FlowLayout
import com.landetia.views.flowlayout.TagAdapter
import com.landetia.views.flowlayout.TagFlowLayout
import com.landetia.views.roundeview.RoundTextView
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.calnofen.patient.BaseModelActivity
import com.calnofen.patient.R
import com.calnofen.patient.logic.network.AsyncListEasyHttp
import com.calnofen.patient.model.DoctorSearchModel
import com.calnofen.patient.widget.LoadingDialog
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import com.zhouyou.http.model.HttpParams
import com.landetia.Constant

class SearchListActivity : BaseModelActivity() {

    /**
     * Last page number confirmed by a successful response. Load-more asks for pageNum + 1 and only
     * success moves it forward, so after a failed load-more the next attempt asks for the same
     * page again.
     */
    private var pageNum = 1
    /**
     * Assigned in initData before the first getList call, because the response callback writes
     * into it.
     */
    private lateinit var adapter: BaseRecyclerAdapter<DoctorSearchModel>

    override fun setContentView(): Int {
        return R.layout.activity_search_list
    }

    override fun initView() {
        super.initView()
        findViewById<ImageView>(R.id.search_back_img).setOnClickListener(this)

    }

    override fun initData() {
        super.initData()
        val bundle = intent.extras
        if (bundle != null) {
            // The keyword lives only in this view's text; getList reads it from here rather than
            // from the extras.
            findViewById<TextView>(R.id.search_content).text = bundle.getString("key search word")
        }
        val list = arrayListOf<DoctorSearchModel>()
        adapter =
            object : BaseRecyclerAdapter<DoctorSearchModel>(this, list, R.layout.item_search) {
                override fun convert(
                    holder: BaseRecyclerHolder,
                    bean: DoctorSearchModel,
                    position: Int,
                    isScrolling: Boolean
                ) {
                    holder.setText(R.id.item_search_name, bean.name)
                    GlideUtil.glideContext(
                        holder.getView(R.id.item_search_head),
                        bean.ossHeadimgurl
                    )
                    holder.setText(R.id.item_search_hos, bean.hospital)
                    // Shown as department and position joined by a hyphen, for example
                    // "Surgery-Chief".
                    holder.setText(
                        R.id.item_search_subject,
                        "${bean.department}-${bean.position}"
                    )
                    // Tags are bound only when the doctor has at least one disease. A null or
                    // empty list clears the tag view.
                    if (bean.diseaseList != null && bean.diseaseList.size > 0) {
                        val inflater = LayoutInflater.from(this@SearchListActivity)
                        val tag = holder.getView(R.id.search_tag) as TagFlowLayout
                        // A new TagAdapter is built on every bind. Because holders are recycled,
                        // the else branch below keeps a previous doctor's tags from staying on
                        // screen.
                        tag.adapter = object : TagAdapter<String>(bean.diseaseList) {
                            override fun getView(
                                parent: FlowLayout,
                                position: Int,
                                t: String
                            ): View {
                                // Inflated with attachToRoot false so the FlowLayout adds the
                                // returned view itself.
                                val view = inflater.inflate(
                                    R.layout.item_flow_green,
                                    parent, false
                                )
                                val textView = view.findViewById<RoundTextView>(R.id.title)
                                textView.text = t
                                return view
                            }
                        }
                    } else {
                        (holder.getView(R.id.search_tag) as TagFlowLayout).removeAllViews()
                    }
                }
            }
        findViewById<RecyclerView>(R.id.search_recycler).layoutManager = LinearLayoutManager(this)
        findViewById<RecyclerView>(R.id.search_recycler).adapter = adapter
        // Page 1 is requested only after the adapter exists and the keyword text is set.
        getList(pageNum)
        refreshOrLoad()
        adapter.setOnItemClickListener(object :
            BaseRecyclerAdapter.OnItemClickListener<DoctorSearchModel> {
            override fun onItemClick(
                parent: RecyclerView?,
                itemView: View?,
                bean: DoctorSearchModel?,
                position: Int
            ) {
                // Rows without an id do nothing. Otherwise the id is passed through toInt() and
                // sent as text under "key id".
                if (bean!!.id != null) {
                    val toBundle = Bundle()
                    toBundle.putString("key id", "${bean.id.toInt()}")
                    startActivityForResult(
                        Intent(this@SearchListActivity,DoctorDetailActivity::class.java).putExtras(toBundle),
                        Constant.RequestCode.REQUEST_CODE_NEW
                    )
                }
            }
        })
    }

    private fun refreshOrLoad() {
        findViewById<SmartRefreshLayout>(R.id.refresh_layout).apply {
            setOnRefreshListener {
                // A refresh starts over from page 1, and the reply goes through adapter.initData
                // because curPage is 1.
                pageNum = 1
                getList(pageNum)
                // The refresh indicator is closed as soon as the request is sent, not when the
                // response arrives.
                findViewById<SmartRefreshLayout>(R.id.refresh_layout).finishRefresh()
            }
            setOnLoadMoreListener {
                // pageNum itself is left unchanged here; it is advanced in success from curPage.
                getList(pageNum + 1)
                findViewById<SmartRefreshLayout>(R.id.refresh_layout).finishLoadMore()
            }
        }
    }

    private fun getList(requestPage: Int) {
        val params = HttpParams()
        // Paging values and the keyword are sent as strings, and pages of 10 are requested.
        params.put("pageNum", "$requestPage")
        params.put("pageSize", "10")
        params.put("keyword", findViewById<TextView>(R.id.search_content).text.toString())
        AsyncListEasyHttp.create(this, DoctorSearchModel::class.java)
            .post("patient/my/doctors/getDoctorList")
            .params(params)
            .loading(LoadingDialog(this))
            .execute(object : AsyncListEasyHttp.EasyHttpCallBack {
                override fun success(
                    isIsLastPage: Boolean,
                    curPage: Int,
                    hasNextPage: Boolean,
                    result: String
                ) {
                    // Any successful reply hides the empty-state view that noDataSuccess may have
                    // shown.
                    findViewById<TextView>(R.id.no_data).visibility = View.GONE
                    val typeToken = object : TypeToken<List<DoctorSearchModel>>() {
                    }.type
                    val bean = Gson().fromJson<List<DoctorSearchModel>>(
                        result,
                        typeToken
                    )
                    // pageNum follows the server's curPage when there is a next page or this is
                    // the last page. For example, if load-more requests page 3 and the reply says
                    // curPage 3 with hasNextPage true, the next load-more asks for page 4.
                    if (hasNextPage || isIsLastPage) {
                        pageNum = curPage
                    }
                    // Page 1 replaces the list; any later page is handed to updateData.
                    if (curPage == 1) {
                        adapter.initData(bean)
                    } else {
                        adapter.updateData(bean)
                    }
                }

                override fun noDataSuccess(string: String) {
                    // The empty-state view appears only for an empty first page. An empty later
                    // page leaves the rows already loaded on screen.
                    if (requestPage == 1) findViewById<TextView>(R.id.no_data).visibility = View.VISIBLE
                }

                override fun loginCallBack() {

                }

                override fun requestFail(msg: String) {

                }

                override fun fail(e: Exception) {

                }

            })
    }

    override fun onMultiClick(v: View) {
        super.onMultiClick(v)
        // Only the back image is handled here. It closes the screen without setting a result.
        if (v.id == R.id.search_back_img) {
            finish()
        }
    }

}
