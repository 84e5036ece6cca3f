/*
 * Builds the popular-science tab: a banner carousel, an unread-notice badge and a paged article
 * list, each filled by its own HTTP request. getData starts all three. The banner and notice
 * callbacks each set a finished flag and call refreashUI, which settles the loading view only once
 * both flags are true. The list callbacks set the loading view themselves and track pageNum for
 * pull-to-refresh and load-more. Banner taps, article taps and the two header buttons open other
 * screens with one shared request code, and returning with result code 201 or becoming visible
 * re-reads the notice count.
 */
package com.calnofen.patient.ui.nav

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.ImageView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import cn.bingoogolapple.bgabanner.BGABanner

import com.landetia.Constant
import com.landetia.adapter.BaseRecyclerAdapter
import com.landetia.adapter.BaseRecyclerHolder
import com.landetia.utils.JsonUtil
import com.landetia.utils.glide.GlideUtil
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.calnofen.patient.BaseModelFragment
import com.calnofen.patient.R
import com.calnofen.patient.logic.network.AsyncEasy2Http
import com.calnofen.patient.logic.network.AsyncListEasyHttp
import com.calnofen.patient.model.BannerModel
import com.calnofen.patient.model.PageBaseModel
import com.calnofen.patient.model.ScienceArticle
import com.calnofen.patient.ui.find.DoctorDetailActivity
import com.calnofen.patient.ui.find.MessageListActivity
import com.calnofen.patient.ui.find.TeamActivity
import com.calnofen.patient.ui.find.TeamInfoActivity
import com.calnofen.patient.ui.find.VaccineBookActivity
import com.calnofen.patient.ui.science.ScienceSearchActivity
import com.calnofen.patient.util.UserHelper
import com.calnofen.patient.web.ArticleWebView
import com.calnofen.patient.web.MyWebView
import com.calnofen.patient.widget.BaseNetView
import com.just.agentweb.AgentWebConfig
import com.zhouyou.http.model.HttpParams
import kotlinx.android.synthetic.main.fragment_popular.*

/**
 * 导航主界面 -- 科普
 */
class PopularFragment : BaseModelFragment() {

    private lateinit var adapter: BaseRecyclerAdapter<ScienceArticle>
    private var finished1 = false //是否完成banner请求
    private var finished2 = false //是否完成消息数请求
    // Set by any failing callback of the three requests and cleared only in getData, so refreashUI
    // reports an error if any of them failed since the last full load.
    private var isLoadError = false
    //加载的页码数
    private var pageNum =1
    override fun setContentView(): Int = R.layout.fragment_popular

    // The adapter is created here, before any list response can reach getList's success callback,
    // which writes to it.
    override fun initView() {
        super.initView()
        find_search_txt.setOnClickListener(this)
        message_list.setOnClickListener(this)
        initArticleRecycle()
        refreshOrLoad()
    }

    // The reload listener resets to page 1 and repeats all three requests, so an error screen
    // recovers the whole tab.
    override fun initData() {
        super.initData()
        loading_view.setStatue(BaseNetView.LOADING)
        loading_view.setReLoadDataListener(object : BaseNetView.ReLoadDataListener {
            override fun reLoadData() {
                pageNum = 1
                getData()
            }
        })
        getData()
    }

    // Pull-to-refresh reloads the banner and page 1 but not the notice count. Both finish calls
    // run right away, not when the response arrives. Load-more asks for the page after pageNum,
    // which only moves forward in the list success callback.
    private fun refreshOrLoad() {
        refresh_layout.setOnRefreshListener {
            bannerPost()
            pageNum = 1
            getList(pageNum)
            refresh_layout.finishRefresh()
        }
        refresh_layout.setOnLoadMoreListener {
            getList(pageNum + 1)
            refresh_layout.finishLoadMore()
        }
    }

    // Both header buttons use the same request code, so onActivityResult tells the returns apart
    // only by result code.
    override fun onMultiClick(v: View) {
        super.onMultiClick(v)
        when(v.id){
            R.id.find_search_txt->{
                startActivityForResult(Intent(context, ScienceSearchActivity::class.java), Constant.RequestCode.REQUEST_CODE_NEW)
            }

            R.id.message_list->{
                startActivityForResult(Intent(context, MessageListActivity::class.java), Constant.RequestCode.REQUEST_CODE_NEW)
            }
        }
    }

    private fun initArticleRecycle(){
        val list:MutableList<ScienceArticle> = mutableListOf()
        adapter = object : BaseRecyclerAdapter<ScienceArticle>(context, list, R.layout.item_science_article){
            override fun convert(holder: BaseRecyclerHolder, bean: ScienceArticle, position: Int, isScrolling: Boolean) {
                GlideUtil.glideImg(holder.getView(R.id.cover_img), bean.coverImage)
                holder.setText(R.id.title, bean.title)
                holder.setText(R.id.views, bean.browse.toString())
                holder.setText(R.id.time_txt, bean.createdAt)
            }
        }
        recycler.layoutManager = LinearLayoutManager(context)
        recycler.adapter = adapter
        // The token is written as a hyys_token cookie for the article url before the web screen
        // starts, so the page it loads carries it.
        adapter.setOnItemClickListener(object : BaseRecyclerAdapter.OnItemClickListener<ScienceArticle>{
            override fun onItemClick(parent: RecyclerView?, view: View?, bean: ScienceArticle?, position: Int) {
                var data = Bundle()
                data.putString("key share url", "")
                data.putString("key web url", bean!!.url)
                AgentWebConfig.syncCookie(bean!!.url, "hyys_token=" + UserHelper.getToken())
                startActivityForResult(Intent(context, ArticleWebView::class.java).putExtras(data), Constant.RequestCode.REQUEST_CODE_NEW)
            }
        })
    }

    // isLoadError is cleared before the requests start, because any of their fail callbacks may
    // set it again.
    private fun getData(){
        isLoadError = false
        bannerPost()
        getNotice()
        getList(pageNum)
    }

    // Example: if the banner finishes first, finished1 is true and finished2 false, so nothing
    // changes. When the notice request finishes, the view is hidden, or shows ERROR_NETWORK if
    // isLoadError was set. The null checks cover callbacks that arrive after the synthetic view is
    // gone.
    private fun refreashUI(){
        if (finished1 && finished2) {
            if (!isLoadError){
                if (loading_view != null) {
                    loading_view.setStatue(BaseNetView.GONE)
                }
            }else{
                if (loading_view != null)
                    loading_view.setStatue(BaseNetView.ERROR_NETWORK)
            }
        }
    }

    private fun bannerPost(){
        // Cleared first so refreashUI waits for this new request before it touches the loading
        // view.
        finished1 = false
        val params = HttpParams()
        params.put("type", "10")
        AsyncEasy2Http.create(context as Activity)
                .post("common/banner/list").params(params)
                .execute(object : AsyncEasy2Http.EasyHttpCallBack {

                    override fun success(result: String) {
                        // The parsed model's data list goes straight into the carousel.
                        val banner = JsonUtil.toObject(result, BannerModel::class.java)
                        loadData(science_banner, banner!!.data)
                    }

                    override fun noDataSuccess(result: String) {
                    }

                    override fun fail(ex: Exception) {
                        isLoadError = true
                    }

                    override fun onCompleted() {
                        // Marks the banner request done, then lets refreashUI check whether the
                        // notice request has also finished.
                        finished1 = true
                        refreashUI()
                    }

                    override fun loginCallBack() {}

                })
    }

    private fun loadData(banner:BGABanner, models: List<BannerModel.DataBean>) {
        // Auto-play is only on when there are at least two banners, so a single banner stays
        // still.
        banner.setAutoPlayAble(models.size > 1)
        banner.setData(models, null)
        banner.setAdapter(BGABanner.Adapter<View, BannerModel.DataBean> { _, itemView, model, _ ->
            //加载banner图
            val imageView = itemView as ImageView
            imageView.scaleType = ImageView.ScaleType.CENTER_CROP
            GlideUtil.glideImg(imageView, model.imageUrl)
        }
        )
        // jumpType picks the target. 1 opens MyWebView and 2 opens ArticleWebView, both after
        // syncing the token cookie for the url. 3 and 4 pass the id to the doctor and team detail
        // screens. 5 and 6 open screens without extras. Any other value makes the tap do nothing.
        banner.setDelegate(BGABanner.Delegate<View, BannerModel.DataBean> { _, _, model, _ ->
            when (model.jumpType) {
                1, 2 -> {
                    var data = Bundle()
                    data.putString("key web url", model.url)
                    AgentWebConfig.syncCookie(model.url, "hyys_token=" + UserHelper.getToken())
                    startActivityForResult(Intent(context, if (model.jumpType == 1) MyWebView::class.java else ArticleWebView::class.java).putExtras(data), Constant.RequestCode.REQUEST_CODE_NEW)
                }

                3 -> {
                    var data = Bundle()
                    // The id is passed as the text of its integer value under "key id".
                    data.putString("key id", model.id.toInt().toString() + "")
                    startActivityForResult(Intent(context, DoctorDetailActivity::class.java).putExtras(data), Constant.RequestCode.REQUEST_CODE_NEW)
                }

                4 -> {
                    var data = Bundle()
                    data.putString("key id", model.id.toInt().toString() + "")
                    startActivityForResult(Intent(context, TeamInfoActivity::class.java).putExtras(data), Constant.RequestCode.REQUEST_CODE_NEW)
                }

                5 -> startActivityForResult(Intent(context, TeamActivity::class.java), Constant.RequestCode.REQUEST_CODE_NEW)

                6 -> startActivityForResult(Intent(context, VaccineBookActivity::class.java), Constant.RequestCode.REQUEST_CODE_NEW)
            }
        }
        )
    }

    private fun getNotice(){
        // Cleared so refreashUI treats the notice count as pending again, even on the later calls
        // from onActivityResult and visibility changes.
        finished2 = false
        AsyncEasy2Http.create(context as Activity)
                .post("notices/getPatientIsSee")
                .execute(object : AsyncEasy2Http.EasyHttpCallBack {
                    override fun success(result: String) {
                        // A TypeToken keeps the generic PageBaseModel<Int> type through erasure.
                        // Only a positive count shows the badge, so zero hides it.
                        val model = Gson().fromJson<PageBaseModel<Int>>(result, object : TypeToken<PageBaseModel<Int>>(){}.type)
                        if (model != null && model!!.data.toInt() > 0){
                            notice_num.text = model!!.data.toInt().toString() + ""
                            notice_num.visibility = View.VISIBLE
                        } else{
                            notice_num.visibility = View.GONE
                        }
                    }

                    override fun noDataSuccess(result: String) {
                        notice_num.visibility = View.GONE
                    }

                    override fun fail(ex: Exception) {
                        isLoadError = true
                    }

                    override fun onCompleted() {
                        finished2 = true
                        refreashUI()
                    }

                    override fun loginCallBack() {}
                })
    }

    private fun getList(requestPage:Int){
        var params = HttpParams()
        // Sends the requested page with a fixed size of 10. pageNum itself is left alone until a
        // success reports the page the server served.
        params.put("pageNum", requestPage.toString()+"")
        params.put("pageSize", "10")
        AsyncListEasyHttp.create(context as Activity, ScienceArticle::class.javaObjectType)
                .post("patient/articles/patientGetPatientArticleList")
                .params(params).execute(object : AsyncListEasyHttp.EasyHttpCallBack {

                    override fun success(isLastPage: Boolean, currentPage: Int, hasNextPage: Boolean, result: String) {
                        // The list request manages the loading view itself, apart from the
                        // finished flags, so showing articles hides the spinner even while the
                        // banner or notice request is still pending.
                        loading_view.setStatue(BaseNetView.GONE)
                        no_data.visibility = View.GONE
                        var entities:MutableList<ScienceArticle> = Gson().fromJson(result, object : TypeToken<MutableList<ScienceArticle>>(){}.type)
                        // Example: a load-more that asks for page 3 and gets currentPage 3 with
                        // hasNextPage true sets pageNum to 3, so the next load-more asks for page
                        // 4.
                        if (hasNextPage || isLastPage){
                            pageNum = currentPage
                        }
                        // Page 1 goes to initData and later pages to updateData. The choice
                        // follows the page number the server reports, not the one requested.
                        if (currentPage == 1){
                            adapter.initData(entities)
                        } else{
                            adapter.updateData(entities)
                        }
                    }

                    override fun noDataSuccess(result: String) {
                        // An empty later page keeps the articles already loaded.
                        if (requestPage > 1) return
                        loading_view.setStatue(BaseNetView.GONE)
                        no_data.visibility = View.VISIBLE
                    }

                    override fun requestFail(msg: String) {
                        // A server-side failure shows ERROR_DATA, while fail below shows
                        // ERROR_NETWORK. Both set isLoadError, which a later refreashUI also sees.
                        isLoadError = true
                        loading_view.setStatue(BaseNetView.ERROR_DATA)
                    }

                    override fun fail(ex: Exception) {
                        isLoadError = true
                        loading_view.setStatue(BaseNetView.ERROR_NETWORK)
                    }

                    override fun loginCallBack() {}
                })
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Every launched screen shares one request code, so only the result code matters here. A
        // result of 201 re-reads the notice count.
        if (201 == resultCode){
            getNotice()
        }
    }

    override fun onFragmentVisibleChange(isVisible: Boolean) {
        super.onFragmentVisibleChange(isVisible)
        // The badge is re-read each time the tab becomes visible, so the count stays current after
        // switching tabs.
        if (isVisible){
            getNotice()
        }
    }
}
