/*
 * Shows the patient's doctors in a vertical list loaded from the "getMyDoctorsList" endpoint, with
 * a status view that tracks each request. initView puts that view into LOADING and wires its
 * reload action to getList. initData builds the row adapter, opens DoctorDetailActivity when a row
 * is tapped, and starts the first fetch. The callback in getList turns each server outcome into a
 * status or into rows. When the detail screen returns, the list is fetched again.
 */
package com.calnofen.patient.ui.find

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.landetia.adapter.BaseRecyclerAdapter
import com.landetia.adapter.BaseRecyclerHolder
import com.landetia.utils.JsonUtil
import com.landetia.utils.glide.GlideUtil
import com.calnofen.patient.BaseModelActivity
import com.calnofen.patient.R
import com.calnofen.patient.logic.network.AsyncEasyHttp
import com.calnofen.patient.model.MyDoctor
import com.calnofen.patient.widget.BaseNetView
import kotlinx.android.synthetic.main.activity_find_doctor.*

/**
 * 功能模块:我的医生
 * <br></br>
 * --@Description:我的医生
 */
class FindDoctorActivity : BaseModelActivity() {

    //数据源
    private lateinit var adapter: BaseRecyclerAdapter<MyDoctor.DataBean>

    override fun setContentView(): Int {
        return R.layout.activity_find_doctor
    }

    override fun initView() {
        super.initView()
        // The view stays LOADING until a getList callback replaces it with GONE, NO_DATA or an
        // error state.
        loading_view.setStatue(BaseNetView.LOADING)
        // 点击重新加载
        loading_view.setReLoadDataListener(object : BaseNetView.ReLoadDataListener {
            override fun reLoadData() {
                // Resetting to LOADING first means a retry after an error shows progress again,
                // not the old error.
                loading_view.setStatue(BaseNetView.LOADING)
                getList()
            }
        })
    }

    override fun initData() {
        super.initData()
        val doctorList = mutableListOf<MyDoctor.DataBean>()
        // The adapter starts with an empty list and gets rows only from a successful, non-empty
        // fetch.
        adapter = object : BaseRecyclerAdapter<MyDoctor.DataBean>(
            this, doctorList,
            R.layout.item_my_doctor
        ) {
            override fun convert(
                holder: BaseRecyclerHolder,
                bean: MyDoctor.DataBean,
                position: Int,
                isScrolling: Boolean
            ) {
                holder.setText(R.id.base_search_name_tv, bean.name)
                GlideUtil.glideContext(holder.getView(R.id.base_search_iv) as ImageView, bean.ossHeadimgurl)
                holder.setText(R.id.my_patient_ward_room_tv, bean.hospital)
                holder.setText(
                    R.id.base_search_department_tv,
                    bean.department + "-" + bean.position
                )

            }
        }
        my_doctor_recycler.layoutManager = LinearLayoutManager(this@FindDoctorActivity)
        my_doctor_recycler.adapter = adapter

        adapter.setOnItemClickListener(object : BaseRecyclerAdapter.OnItemClickListener<MyDoctor.DataBean> {
            override fun onItemClick(
                recyclerView: RecyclerView,
                view: View,
                bean: MyDoctor.DataBean,
                position: Int
            ) {
                // Rows whose id is null ignore taps, so the detail screen is never opened without
                // an id.
                if (bean.id != null) {
                    val bundle = Bundle()
                    // The id goes through toInt before becoming a string, so it is sent as
                    // whole-number text under the key "key id".
                    bundle.putString("key id", bean.id.toInt().toString())
                    var intent = Intent(this@FindDoctorActivity, DoctorDetailActivity::class.java)
                    intent.putExtras(bundle)
                    // Request code 1 is the value onActivityResult checks before refreshing the
                    // list.
                    startActivityForResult(intent, 1)
                }
            }
        })
        getList()
    }



    /**
     * 数据获取
     */
    private fun getList() {
        AsyncEasyHttp.create(this)
            .post("patient/my/doctors/getMyDoctorsList")
            .execute(object : AsyncEasyHttp.EasyHttpCallBack {
                // The login callback does nothing on this screen.
                override fun loginCallBack() {}
                override fun success(result: String) {
                    // GONE is set before parsing and stays unless the data turns out empty.
                    loading_view.setStatue(BaseNetView.GONE)
                    val bean = JsonUtil.toObject(result, MyDoctor::class.java)
                    // Null data and an empty list both end in NO_DATA.
                    when (bean.data != null) {
                        true -> {
                            if (bean.data.size == 0) {
                                loading_view.setStatue(BaseNetView.NO_DATA)
                            } else {
                                // Rows reach the adapter only when the list is non-empty, so an
                                // empty result leaves any earlier rows in the adapter.
                                adapter.initData(bean.data)
                            }
                        }
                        false -> {
                            loading_view.setStatue(BaseNetView.NO_DATA)
                        }
                    }
                }

                // A reply with no data maps to ERROR_DATA, not NO_DATA.
                override fun noDataSuccess(result: String) {
                    loading_view.setStatue(BaseNetView.ERROR_DATA)
                }

                override fun fail(ex: Exception) {
                    // Any exception shows the network error state, and the reload listener can
                    // start a new fetch from it.
                    loading_view.setStatue(BaseNetView.ERROR_NETWORK)
                }

            })
    }

    override fun onActivityResult(
        requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // The list is refreshed for any resultCode, including a cancelled detail screen.
        if (1 == requestCode) {
            getList()
        }
    }
}
