/*
 * Searches articles by keyword and shows the results as a paged list. A search starts from the
 * field's right-hand icon or the keyboard's search action; both reject empty text and restart at
 * page 1. Pull-to-refresh reloads page 1, and load-more asks for the page after pageNum. getList
 * posts the keyword, page number and a page size of 10, parses the returned JSON list with Gson,
 * and its callbacks choose whether to replace or extend the adapter and which status view to show.
 * Tapping a row copies the login token into a web cookie and opens the article in ArticleWebView.
 * The adapter is lateinit and is set only in initArticleRecycle, so getList's callbacks depend on
 * initView having run first.
 */
package com.calnofen.patient.ui.science

import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.view.KeyEvent
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.TextView

import androidx.appcompat.widget.AppCompatEditText
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.landetia.Constant
import com.landetia.adapter.BaseRecyclerAdapter
import com.landetia.adapter.BaseRecyclerHolder
import com.landetia.utils.ToastUtil
import com.landetia.utils.edt.rightViewImgClick
import com.landetia.utils.glide.GlideUtil
import com.landetia.views.OnMultiClickListener
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.calnofen.patient.BaseModelActivity
import com.calnofen.patient.R
import com.calnofen.patient.logic.network.AsyncListEasyHttp
import com.calnofen.patient.model.ScienceArticle
import com.calnofen.patient.util.UserHelper
import com.calnofen.patient.util.showSoftInputFromWindow
import com.calnofen.patient.web.ArticleWebView
import com.calnofen.patient.widget.BaseNetView
import com.just.agentweb.AgentWebConfig
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import com.zhouyou.http.model.HttpParams

/** 文章搜索*/
class ScienceSearchActivity : BaseModelActivity() {
    /**
     * Last page number the server has confirmed. New searches and refreshes reset it to 1, and
     * only the success callback moves it forward, not the act of requesting a page.
     */
    private var pageNum = 1
    private lateinit var adapter: BaseRecyclerAdapter<ScienceArticle>
    override fun setContentView(): Int {
       return R.layout.activity_science_search
    }

    override fun initView() {
        super.initView()
        // Clicks on the cancel text go to this activity's onMultiClick, which closes the screen.
        findViewById<TextView>(R.id.search_cancel_text).setOnClickListener(this)
        findViewById<AppCompatEditText>(R.id.search_content_edit).showSoftInputFromWindow(this)
        initArticleRecycle()
    }
    override fun initData() {
        super.initData()
        refreshOrLoad()
        // Tapping the icon at the right end of the field runs the same empty check and page-1
        // search as the keyboard's search action below.
        findViewById<AppCompatEditText>(R.id.search_content_edit).rightViewImgClick(object :OnMultiClickListener(){
            override fun onMultiClick(v: View) {
                hideSoftInput()
                // Empty text only shows a toast and sends no request.
                if(!TextUtils.isEmpty(findViewById<AppCompatEditText>(R.id.search_content_edit).text.toString())){
                    pageNum=1
                    getList(pageNum)
                }else{
                    ToastUtil.showShort("搜索内容不能为空")
                }
            }
        })
        findViewById<AppCompatEditText>(R.id.search_content_edit).setOnEditorActionListener(object :TextView.OnEditorActionListener{
            override fun onEditorAction(view: TextView?, actionId: Int, event: KeyEvent?): Boolean {
                // Other editor actions return false so the default handling still runs.
                return if(actionId == EditorInfo.IME_ACTION_SEARCH){
                    hideSoftInput()
                    if(!TextUtils.isEmpty(findViewById<AppCompatEditText>(R.id.search_content_edit).text.toString())){
                        pageNum=1
                        getList(pageNum)
                    }else{
                        ToastUtil.showShort("搜索内容不能为空")
                    }
                    true
                }else{
                    false
                }
            }
        })

    }

    private fun initArticleRecycle(){
        // The adapter starts with an empty list that getList fills.
        val dataList: MutableList<ScienceArticle> = mutableListOf()
        adapter = object : BaseRecyclerAdapter<ScienceArticle>(this, dataList, R.layout.item_science_article){
            override fun convert(holder: BaseRecyclerHolder, bean: ScienceArticle, position: Int, isScrolling: Boolean) {
                holder.apply {
                    GlideUtil.glideImg(getView(R.id.cover_img),bean.coverImage)
                    setText(R.id.title,bean.title)
                    // The browse count is converted to a string before it is passed to setText.
                    setText(R.id.views,bean.browse.toString())
                    setText(R.id.time_txt,bean.createdAt)
                }
            }

        }
        findViewById<RecyclerView>(R.id.search_recycler).layoutManager = LinearLayoutManager(this)
        findViewById<RecyclerView>(R.id.search_recycler).adapter = adapter
        adapter.setOnItemClickListener(object : BaseRecyclerAdapter.OnItemClickListener<ScienceArticle> {
            override fun onItemClick(parent: RecyclerView?, view: View?, bean: ScienceArticle, position: Int) {
                val bundle = Bundle()
                // The share URL is left empty; the article's own URL is the one loaded.
                bundle.putString("key share url", "")
                bundle.putString("key web url", bean.url)
                // A cookie named hyys_token carries the user's token, so the page opened in the
                // web view receives it.
                AgentWebConfig.syncCookie(bean.url, "hyys_token=${UserHelper.getToken()}") //同步 cookies
                val intent = Intent(this@ScienceSearchActivity, ArticleWebView::class.java)
                intent.putExtras(bundle)
                startActivityForResult(intent, Constant.RequestCode.REQUEST_CODE_NEW)
            }

        })
    }
    /**
     * Only the cancel text is registered with this handler in this class.
     */
    override fun onMultiClick(v: View) {
        super.onMultiClick(v)
        if(v.id == R.id.search_cancel_text){
            finish()
        }
    }
    private fun refreshOrLoad() {
        // finishRefresh is called right after getList returns, not from its callbacks.
        findViewById<SmartRefreshLayout>(R.id.refresh_layout).setOnRefreshListener {
            pageNum=1
            getList(pageNum)
            findViewById<SmartRefreshLayout>(R.id.refresh_layout).finishRefresh()
        }.setOnLoadMoreListener {
            // Load-more asks for pageNum + 1 without changing pageNum. For example, with pageNum 2
            // it requests page 3; if that request fails, pageNum stays 2 and the next pull asks
            // for page 3 again.
            getList(pageNum + 1)
            findViewById<SmartRefreshLayout>(R.id.refresh_layout).finishLoadMore()
        }
    }
    private fun getList(requestPage : Int) {
        val param = HttpParams()
        // The keyword is read from the field on every call, so load-more uses whatever text is
        // there now.
        param.put("keyword",findViewById<AppCompatEditText>(R.id.search_content_edit).text.toString())
        param.put("pageNum",requestPage.toString())
        param.put("pageSize","10")
        AsyncListEasyHttp.create(this,ScienceArticle::class.java).post("patient/articles/patientGetPatientArticleList")
            .params(param).execute(object : AsyncListEasyHttp.EasyHttpCallBack {
                override fun success(isIsLastPage: Boolean, page: Int, hasNextPage: Boolean, json: String) {
                    findViewById<BaseNetView>(R.id.loading_view).setStatue(BaseNetView.GONE)
                    findViewById<TextView>(R.id.no_data).visibility = View.GONE
                    val type = object : TypeToken<List<ScienceArticle>>(){}.type
                    val resultArray:List<ScienceArticle>? = Gson().fromJson<List<ScienceArticle>>(json, type)
                    // pageNum takes the server's page only when one of these flags is set. For
                    // example, a request for page 3 that returns page=3 with isIsLastPage true
                    // sets pageNum to 3; if both flags are false, pageNum stays as it was.
                    if(hasNextPage || isIsLastPage){//下一页存在或最后一页
                        pageNum = page
                    }
                    // The choice uses the page number the server reports, not requestPage: page 1
                    // goes to initData, later pages go to updateData.
                    if (page == 1) {
                        adapter.initData(resultArray)
                    } else {
                        adapter.updateData(resultArray)
                    }
                }
                override fun noDataSuccess(result: String) {
                    // A later page with no data leaves the pages already shown.
                    if (requestPage > 1) return
                    // For page 1, the adapter is given null, the loading view is hidden and the
                    // no-data text is shown.
                    adapter.initData(null)
                    findViewById<BaseNetView>(R.id.loading_view).setStatue(BaseNetView.GONE)
                    findViewById<TextView>(R.id.no_data).visibility = View.VISIBLE
                }
                // A request failure shows the data-error state, and an exception shows the
                // network-error state; the list contents are left as they are.
                override fun requestFail(message: String) {
                    findViewById<BaseNetView>(R.id.loading_view).setStatue(BaseNetView.ERROR_DATA)
                }
                override fun fail(ex: Exception) {
                    findViewById<BaseNetView>(R.id.loading_view).setStatue(BaseNetView.ERROR_NETWORK)
                }
                override fun loginCallBack() {
                }
            })
    }

}
