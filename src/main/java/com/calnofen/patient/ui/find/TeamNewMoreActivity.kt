/*
 * Lists the articles of one doctor team and opens a tapped article in a web view. initView reads
 * the team id from the intent extras, closes the screen when it is empty, builds the adapter over
 * an empty list and then sends the first request. getArticleList posts the id and maps each
 * outcome to a state of the loading view, filling the adapter only on a non-empty list; the retry
 * action reuses the same method. A tap stores the user token as a cookie for the article url
 * before MyWebView is launched.
 */
package com.calnofen.patient.ui.find

import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.view.View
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
import kotlinx.android.synthetic.main.activity_doctor_new_more.*
import com.landetia.Constant

class TeamNewMoreActivity : BaseModelActivity() {
    private var id= ""
    private lateinit var newAdapter: BaseRecyclerAdapter<DoctorArticleModel.DataBean>

    override fun initView() {
        super.initView()
        StatusBarUtil.setFakeBar(this, findViewById(R.id.doctor_more_bar))

        loading_view.setStatue(BaseNetView.LOADING)
        // Retry re-posts with whatever id the field holds at that moment.
        loading_view.setReLoadDataListener {
            getArticleList()
        }

        val bundle = intent.extras
        if (bundle != null){
            // A missing id stays empty.
            id =bundle.getString("key id") ?: ""
        }
        // The return keeps initRecycler and the request from running after finish, so no request
        // goes out with an empty doctorTeamId.
        if (TextUtils.isEmpty(id)){ finish(); return }

        initRecycler()

        getArticleList()
    }

    /**
     * 列表数据
     */
    private fun initRecycler() {
        val list = arrayListOf<DoctorArticleModel.DataBean>()
        // The adapter starts with an empty list and receives the server list later through
        // initData.
        newAdapter= object :BaseRecyclerAdapter<DoctorArticleModel.DataBean>(this,list,R.layout.item_new){
            override fun convert(holder: BaseRecyclerHolder, bean: DoctorArticleModel.DataBean, position: Int, isScrolling: Boolean) {
                GlideUtil.glideContext(holder.getView<ImageView>(R.id.new_img),bean.coverImage)
                holder.setText(R.id.title,bean.title)
                // The count goes through toInt, so it is shown as a whole number with no decimal
                // part.
                holder.setText(R.id.views,bean.browse.toInt().toString())
                holder.setText(R.id.time_txt,bean.createdAt)
            }
        }

        doctor_new_more_recycler.layoutManager = LinearLayoutManager(this)
        doctor_new_more_recycler.adapter = newAdapter
        newAdapter.setOnItemClickListener(object :BaseRecyclerAdapter.OnItemClickListener<DoctorArticleModel.DataBean> {
            override fun onItemClick(recyclerView: RecyclerView?, itemView: View?, t: DoctorArticleModel.DataBean?, position: Int) {
                val bundle= Bundle()
                // The tapped bean is asserted non-null; its url is passed to the web screen under
                // the key web url.
                bundle.putString("key web url",t!!.url)
                // The cookie is synced before the activity starts, so the first load of that url
                // already carries the user's token.
                AgentWebConfig.syncCookie(t.url, "hyys_token="+UserHelper.getToken())
                startActivityForResult(Intent(this@TeamNewMoreActivity, MyWebView::class.java).putExtras(bundle),Constant.RequestCode.REQUEST_CODE_NEW)
            }
        })
    }

    /**
     * 文章咨询列表
     */
    private fun getArticleList() {
        val params = HttpParams()
        params.put("doctorTeamId", id)
        AsyncEasyHttp.create(this).post("patient/doctor/teams/getPatientArticlesList")
            .params(params)
            .execute(object : AsyncEasyHttp.EasyHttpCallBack {
                override fun success(result: String) {
                    loading_view.setStatue(BaseNetView.GONE)
                    val bean = JsonUtil.toObject(result, DoctorArticleModel::class.java)
                    // A null or empty list switches to the no-data state and leaves the adapter
                    // untouched, replacing the GONE set just above.
                    if (bean.data == null || bean.data.size == 0){
                        loading_view.setStatue(BaseNetView.NO_DATA)
                    }else{
                        newAdapter.initData(bean.data)
                    }
                }

                // A reply that the callback reports as carrying no data is shown as a data error,
                // not as the empty-list state.
                override fun noDataSuccess(result: String) {
                    loading_view.setStatue(BaseNetView.ERROR_DATA)
                }

                override fun fail(ex: Exception) {
                    loading_view.setStatue(BaseNetView.ERROR_NETWORK)
                }

                override fun loginCallBack() {
                }
            })
    }


    override fun setContentView(): Int {
        return R.layout.activity_doctor_new_more
    }
}
