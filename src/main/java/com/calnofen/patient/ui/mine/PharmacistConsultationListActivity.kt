/*
 * Lists the patient's earlier pharmacist consultations and opens one in the detail screen when
 * tapped. initView puts the loading view into its loading state and wires a retry. initData builds
 * the adapter with an empty list, attaches it to the recycler and calls getList. getList's
 * callbacks either fill the adapter or switch the loading view to an empty, data-error or
 * network-error state.
 */
package com.calnofen.patient.ui.mine

import android.content.Intent
import android.os.Bundle
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.landetia.adapter.BaseRecyclerAdapter
import com.landetia.adapter.BaseRecyclerHolder
import com.landetia.views.StatusBarUtil
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.calnofen.patient.BaseModelActivity
import com.calnofen.patient.R
import com.calnofen.patient.logic.network.AsyncEasyHttp
import com.calnofen.patient.model.PageBaseModel
import com.calnofen.patient.model.PharmacistConsultation
import com.calnofen.patient.widget.BaseNetView
import com.landetia.Constant

class PharmacistConsultationListActivity : BaseModelActivity() {


    /**
     * Created in initData; getList's success callback writes into it, so the fetch must follow
     * adapter setup.
     */
    private lateinit var adapter: BaseRecyclerAdapter<PharmacistConsultation>
    override fun initView() {
        super.initView()
        StatusBarUtil.setFakeBar(this, findViewById(R.id.bar))
        findViewById<BaseNetView>(R.id.loading_view).setStatue(BaseNetView.LOADING)
        findViewById<BaseNetView>(R.id.loading_view).setReLoadDataListener(object : BaseNetView.ReLoadDataListener {
            // Retry puts the view back into its loading state before fetching again, so the old
            // error state is replaced while the request runs.
            override fun reLoadData() {
                findViewById<BaseNetView>(R.id.loading_view).setStatue(BaseNetView.LOADING);
                getList()
            }

        })
    }

    override fun initData() {
        super.initData()
        // Starts empty; rows appear only once getList calls initData on it.
        adapter = object : BaseRecyclerAdapter<PharmacistConsultation>(this, ArrayList<PharmacistConsultation>(), R.layout.item_pharmacist_consultation) {
            override fun convert(holder: BaseRecyclerHolder, bean: PharmacistConsultation, position: Int, isScrolling: Boolean) {
                holder.setText(R.id.title_txt, bean.content)
                // Each row shows the question text and its creation time as the server sent them.
                holder.setText(R.id.time_txt, bean.createdAt)
            }
        }
        findViewById<RecyclerView>(R.id.recycler).layoutManager = LinearLayoutManager(this)
        findViewById<RecyclerView>(R.id.recycler).adapter = adapter
        adapter.setOnItemClickListener { _, _, consultation, _ ->
            val bundle = Bundle()
            // These keys must match the ones PharmacistConsultationDetailActivity reads; a null
            // reply is passed through as null, which hides the reply heading there.
            bundle.putString("key title", consultation.content)
            bundle.putString("key img url", consultation.images)
            bundle.putString("key content", consultation.reply)
            val intent = Intent(this, PharmacistConsultationDetailActivity::class.java)
            intent.putExtras(bundle)
            startActivityForResult(intent, Constant.RequestCode.REQUEST_CODE_NEW)
        }
        getList()
    }


    private fun getList() {
        AsyncEasyHttp.create(this).post("patient/yaoshi/feed/back/getYaoShiFeedbackList")
                .execute(object : AsyncEasyHttp.EasyHttpCallBack {
                    override fun success(result: String) {
                        // The loading view is hidden first, then shown again as NO_DATA if the
                        // list turns out to be empty.
                        findViewById<BaseNetView>(R.id.loading_view).setStatue(BaseNetView.GONE)
                        val type = object : TypeToken<PageBaseModel<List<PharmacistConsultation>>>() {}.type
                        val model: PageBaseModel<List<PharmacistConsultation>> = Gson().fromJson(result, type)
                        val list = model.data
                        // A null data field and an empty array both count as no consultations.
                        if (list == null || list.isEmpty()) {
                            findViewById<BaseNetView>(R.id.loading_view).setStatue(BaseNetView.NO_DATA);
                            return
                        }
                        adapter.initData(list)
                    }

                    override fun noDataSuccess(result: String) {
                        // Here noDataSuccess counts as a data error, unlike the submit screen,
                        // where it shows the server message.
                        findViewById<BaseNetView>(R.id.loading_view).setStatue(BaseNetView.ERROR_DATA);
                    }

                    override fun fail(ex: Exception) {
                        // Network failure uses a separate state from data errors, so the two are
                        // shown differently.
                        findViewById<BaseNetView>(R.id.loading_view).setStatue(BaseNetView.ERROR_NETWORK);
                    }

                    override fun loginCallBack() {

                    }

                })
    }


    override fun setContentView(): Int = R.layout.activity_pharmacist_consultation_list
}
