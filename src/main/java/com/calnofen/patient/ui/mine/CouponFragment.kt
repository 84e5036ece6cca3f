/*
 * One tab of coupons filtered by state, where state is the entry of the coupon-state array at this
 * fragment's pager position, sent as "status" to patient/coupons/list. The JSON reply is parsed
 * with Gson into PageBaseModel and fed to a recycler adapter, while loading_view shows the
 * loading, empty and error states, and its reload calls getList again. For state "1", each row
 * shows a use button that opens a screen chosen by the coupon's type. Coming back from any of
 * those screens reloads the list.
 */
package com.calnofen.patient.ui.mine

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
import androidx.appcompat.widget.AppCompatButton
import androidx.recyclerview.widget.LinearLayoutManager
import com.landetia.adapter.BaseRecyclerAdapter
import com.landetia.adapter.BaseRecyclerHolder
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.calnofen.patient.BaseModelFragment
import com.calnofen.patient.R
import com.calnofen.patient.logic.network.AsyncEasyHttp
import com.calnofen.patient.model.CouponListModel
import com.calnofen.patient.model.PageBaseModel
import com.calnofen.patient.ui.find.DoctorDetailActivity
import com.calnofen.patient.ui.find.FindByHospitalActivity
import com.calnofen.patient.ui.find.TeamInfoActivity
import com.calnofen.patient.util.PriceUtil
import com.calnofen.patient.widget.BaseNetView
import com.ogaclejapan.smarttablayout.utils.v4.FragmentPagerItem
import com.zhouyou.http.model.HttpParams
import kotlinx.android.synthetic.main.fragment_coupon.*
import kotlinx.android.synthetic.main.fragment_coupon.view.*

/**
 * 优惠券
 */

class CouponFragment : BaseModelFragment() {

    // Read both by the request filter and by each row bind; empty until initData sets it.
    var state = ""
    private lateinit var adapter:BaseRecyclerAdapter<CouponListModel>

    override fun setContentView(): Int = R.layout.fragment_coupon

    override fun initView() {
        super.initView()
        // The loading state shows at once, and the reload listener re-requests with whatever state
        // holds at that moment.
        requireView().loading_view.setStatue(BaseNetView.LOADING)
        requireView().loading_view.setReLoadDataListener(object :BaseNetView.ReLoadDataListener{
            override fun reLoadData() {
                getList()
            }
        })
        recycler.layoutManager = LinearLayoutManager(context)
    }

    override fun initData() {
        super.initData()
        // getPosition reads the tab index the pager adapter stored in arguments; for example, the
        // third tab takes array entry 2.
        state = resources.getStringArray(R.array.str_arr_coupon_state)[FragmentPagerItem.getPosition(arguments)]
        adapter = object : BaseRecyclerAdapter<CouponListModel>(context,
            ArrayList(),
            R.layout.item_coupon) {
            override fun convert(holder: BaseRecyclerHolder, bean: CouponListModel, position: Int, isScrolling: Boolean) {
                holder.setText(R.id.money, PriceUtil().getPrice2(bean.money, 100))
                holder.setText(R.id.title,bean.name)
                // Shown as the start time, then 至, then the end time.
                holder.setText(R.id.time,"${bean.startTime}至${bean.endTime}")
                // Visibility is set on both branches because rows are recycled; a recycled row
                // would otherwise keep a VISIBLE button from an earlier bind.
                if ("1" == state){
                    holder.getView<AppCompatButton>(R.id.to_use).visibility = View.VISIBLE
                }else{
                    holder.getView<AppCompatButton>(R.id.to_use).visibility = View.GONE
                }
                // A new listener on every bind, so the click uses this row's bean and not one from
                // a recycled row.
                holder.getView<AppCompatButton>(R.id.to_use).setOnClickListener(object :View.OnClickListener{
                    override fun onClick(p0: View?) {
                        if ("1" == state){
                            val bundle = Bundle()
                            // Type 15 opens the team screen, 10 opens the doctor screen and 5
                            // opens the hospital search; any other type makes the tap do nothing.
                            when (bean.type) {
                                15 -> {
                                    // The coupon's getdId value is passed as a string under the
                                    // key "key id".
                                    bundle.putString("key id", bean.getdId().toString())
                                    val intent = Intent(context, TeamInfoActivity::class.java)
                                    intent.putExtras(bundle)
                                    // Request codes 1, 2 and 3 each mark one target screen;
                                    // onActivityResult reloads for all three.
                                    startActivityForResult(intent,1)
                                }

                                10 -> {
                                    bundle.putString("key id", bean.getdId().toString())
                                    val intent = Intent(context, DoctorDetailActivity::class.java)
                                    intent.putExtras(bundle)
                                    startActivityForResult(intent,2)
                                }

                                5 -> {
                                    bundle.putBoolean("isFromCoupon", true)
                                    val intent = Intent(context, FindByHospitalActivity::class.java)
                                    intent.putExtras(bundle)
                                    startActivityForResult(intent,3)
                                }
                            }
                        }
                    }

                })
            }
        }
        requireView().recycler.adapter = adapter
        getList()
    }

    private fun getList(){
        AsyncEasyHttp.create(context as Activity)
            .post("patient/coupons/list")
            .params(HttpParams().apply {
                put("status",state)
            })
            .execute(object :AsyncEasyHttp.EasyHttpCallBack{
                override fun success(result: String) {
                    // The loading view is hidden first, and then either rows are filled or the
                    // no-data state is shown.
                    requireView().loading_view.setStatue(BaseNetView.GONE)
                    val type = object : TypeToken<PageBaseModel<List<CouponListModel>>>() {}.type
                    val list:PageBaseModel<List<CouponListModel>> = Gson().fromJson(result,type)
                    if (list.data.isNotEmpty())
                        adapter.initData(list.data)
                    else
                        requireView().loading_view.setStatue(BaseNetView.NO_DATA)

                }

                // noDataSuccess shows the data-error state, while fail shows the network-error
                // state; reload is available from both.
                override fun noDataSuccess(result: String) {
                    requireView().loading_view.setStatue(BaseNetView.ERROR_DATA)
                }

                override fun fail(ex: Exception) {
                    requireView().loading_view.setStatue(BaseNetView.ERROR_NETWORK)
                }

                override fun loginCallBack() {
                }

            })
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // The list reloads whatever the resultCode, so coupons used on those screens drop out once
        // the user returns.
        if (1 == requestCode || 2 == requestCode || 3 == requestCode){
            getList()
        }
    }
}
