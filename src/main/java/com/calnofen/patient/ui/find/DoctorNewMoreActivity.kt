/*
 * Lists a doctor's articles and opens a tapped one in a web view. initView sets the loading state,
 * reads the doctor id from the extras, builds the adapter and requests the list. The loading
 * view's reload listener runs the same request again. The network callback switches the shared
 * BaseNetView between hidden, no-data, data-error and network-error states, and it fills the
 * adapter only when the response has at least one item. Before opening an article, a cookie
 * carrying the user token is synced for that article's url.
 */
package com.calnofen.patient.ui.find

import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.widget.ImageView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.landetia.adapter.BaseRecyclerAdapter
import com.landetia.adapter.BaseRecyclerHolder
import com.landetia.utils.JsonUtil
import com.landetia.utils.glide.GlideUtil
import com.landetia.views.StatusBarUtil
import com.calnofen.patient.BaseModelActivity
import com.calnofen.patient.R
import com.calnofen.patient.logic.network.AsyncEasyHttp
import com.calnofen.patient.model.DoctorArticleModel
import com.calnofen.patient.util.UserHelper
import com.calnofen.patient.web.MyWebView
import com.calnofen.patient.widget.BaseNetView
import com.just.agentweb.AgentWebConfig
import com.zhouyou.http.model.HttpParams
import com.landetia.Constant

/**
 * @Description：医生更多文章列表界面
 */
class DoctorNewMoreActivity : BaseModelActivity() {
    /**
     * 用于存储传递过来的Id值 用于请求接口的 doctorInfoId参数
     */
    private var doctorInfoId = ""
    /**
     * Created in initRecycler before the first request, so the success callback can call initData
     * on it.
     */
    private lateinit var newAdapter: BaseRecyclerAdapter<DoctorArticleModel.DataBean>

    override fun setContentView(): Int {
        return R.layout.activity_doctor_new_more
    }

    override fun initView() {
        super.initView()
        StatusBarUtil.setFakeBar(this, findViewById(R.id.doctor_more_bar))

        /**
         * 重新加载数据 按钮监听
         */
        findViewById<BaseNetView>(R.id.loading_view).apply {
            // Starts in the loading state until the request callback replaces it.
            setStatue(BaseNetView.LOADING)
            setReLoadDataListener(object : BaseNetView.ReLoadDataListener {
                override fun reLoadData() {
                    // Repeats the same request with the stored doctorInfoId.
                    getArticleList()
                }
            })
        }

        /**
         * 接收传递过来的参数 id
         */
        intent.extras?.let {
            // toString turns a missing key into the text "null", which is not empty, so the check
            // below acts only on an empty id.
            doctorInfoId = it.getString("key id").toString()
        }

        if (TextUtils.isEmpty(doctorInfoId)) {
            finish()
        }

        //启动下面的初始化rv方法
        initRecycler()

        //请求网络数据
        getArticleList()
    }

    /**
     * 初始化 rv
     */
    private fun initRecycler() {
        val initList = ArrayList<DoctorArticleModel.DataBean>()
        newAdapter = object : BaseRecyclerAdapter<DoctorArticleModel.DataBean>(
            this@DoctorNewMoreActivity,
            initList,
            R.layout.item_new
        ) {
            override fun convert(
                holder: BaseRecyclerHolder,
                bean: DoctorArticleModel.DataBean,
                position: Int,
                isScrolling: Boolean
            ) {
                // Loads the image from bean.coverImage into the row's cover view.
                GlideUtil.glideContext(
                    holder.getView(R.id.cover_image) as ImageView,
                    bean.coverImage
                )
                holder.setText(R.id.title, bean.title)
                // The browse count goes through toInt before it is displayed.
                holder.setText(R.id.views, bean.browse.toInt().toString())
                holder.setText(R.id.time_txt, bean.createdAt)
            }

        }

        findViewById<RecyclerView>(R.id.doctor_new_more_recycler).apply {
            layoutManager = LinearLayoutManager(this@DoctorNewMoreActivity)
        }
        findViewById<RecyclerView>(R.id.doctor_new_more_recycler).adapter = newAdapter

        newAdapter.setOnItemClickListener { view, view1, bean, position ->
            val bd = Bundle()
            // The web view screen reads the page address from this key.
            bd.putString("key web url", bean.url)

            //同步url的token
            AgentWebConfig.syncCookie(bean.url, "hyys_token=" + UserHelper.getToken())

            // The cookie is synced before the web view starts, so its first load of the url
            // already carries the token.
            val i = Intent(this@DoctorNewMoreActivity, MyWebView::class.java)
            i.putExtras(bd)
            // Started for a result using REQUEST_CODE_NEW.
            startActivityForResult(i, Constant.RequestCode.REQUEST_CODE_NEW)
        }
    }

    /**
     * 请求网络数据
     */
    private fun getArticleList() {
        val p = HttpParams()
        // The id read in initView is the only request parameter.
        p.put("doctorInfoId", doctorInfoId)

        AsyncEasyHttp.create(this@DoctorNewMoreActivity)
            .post("patient/my/doctors/getPatientArticleList")
            .params(p)
            .execute(object : AsyncEasyHttp.EasyHttpCallBack {
                override fun success(result: String) {
                    // Hides the loading view first. It comes back only when the list is empty.
                    findViewById<BaseNetView>(R.id.loading_view).setStatue(BaseNetView.GONE)
                    val model: DoctorArticleModel = JsonUtil.toObject(result, DoctorArticleModel::class.java)
                    // Null data and an empty list both count as no data.
                    if (model.data != null && model.data.size != 0) {
                        newAdapter.initData(model.data)
                    } else {
                        findViewById<BaseNetView>(R.id.loading_view).setStatue(BaseNetView.NO_DATA)
                    }
                }

                override fun noDataSuccess(result: String) {
                    // A noDataSuccess response shows the data-error state, which is separate from
                    // the empty-list state above.
                    findViewById<BaseNetView>(R.id.loading_view).setStatue(BaseNetView.ERROR_DATA)
                }

                override fun fail(ex: Exception) {
                    // The network-error state lets the reload listener retry the request.
                    findViewById<BaseNetView>(R.id.loading_view).setStatue(BaseNetView.ERROR_NETWORK)
                }

                // Left empty, so this screen takes no action of its own on the login callback.
                override fun loginCallBack() {
                }

            })
    }
}
