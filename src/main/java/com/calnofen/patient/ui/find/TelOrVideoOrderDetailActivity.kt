/*
 * Shows the details of a phone or video consultation order. initView reads the order id and type
 * from the extras, closes the screen when the id is empty, titles it by type and wires a retry,
 * while initData sends the first request. getInfo posts the id, hides the loading view on success
 * and copies the order fields into the rows, offering chat only for one state and type pair; the
 * other outcomes set error states.
 */
package com.calnofen.patient.ui.find

import android.text.TextUtils
import android.view.View

import com.landetia.utils.JsonUtil
import com.landetia.views.StatusBarUtil
import com.calnofen.patient.BaseModelActivity
import com.calnofen.patient.R
import com.calnofen.patient.logic.network.AsyncEasyHttp
import com.calnofen.patient.model.OrderDetail
import com.calnofen.patient.util.PriceUtil
import com.calnofen.patient.widget.BaseNetView
import com.zhouyou.http.model.HttpParams
import kotlinx.android.synthetic.main.activity_tel_order_detail.*

/**
 * 电话 和 视频咨询订单 详情
 */
class TelOrVideoOrderDetailActivity : BaseModelActivity() {

    private var id= ""
    private var type= ""

    override fun initView() {
        super.initView()

        StatusBarUtil.setNoStatusBar(this)

        val bundle = intent.extras
        if (bundle != null){
            id =bundle.getString("key id") ?: ""
            // The template turns a missing type into the text "null", which matches neither branch
            // below, so the layout's title stays.
            type ="${bundle.getString("key order type")}"
        }
        // finish only schedules closing; with no return here, the rest of initView still runs.
        if (TextUtils.isEmpty(id))finish()


        // Type 3 gets the phone-consultation title and type 4 the video one; any other value keeps
        // the layout's title.
        when(type){
            "3"  -> title_bar.setTitleText("电话咨询")
            "4"  -> title_bar.setTitleText("视频咨询")
        }

        loading_view.setStatue(BaseNetView.LOADING)
        loading_view.setReLoadDataListener {
            // Retry sets LOADING itself before re-posting, so the error view is replaced while the
            // request runs.
            loading_view.setStatue(BaseNetView.LOADING)
            getInfo()
        }
    }

    override fun initData() {
        super.initData()
        getInfo()
    }

    private fun getInfo(){
        val params = HttpParams()
        params.put("id", id)
        AsyncEasyHttp.create(this).params(params)
            .post("patient/orders/details")
                .execute(object : AsyncEasyHttp.EasyHttpCallBack{
                    override fun success(result: String) {
                        loading_view.setStatue(BaseNetView.GONE)
                        val info= JsonUtil.toObject(result, OrderDetail::class.java)
                        target_name.setRightString(info.data.targetName)
                        order_name.setRightString(info.data.typeName)
                        intention_time.setRightString(info.data.intentionTime)
                        tel.setRightString(info.data.phone)
                        price_txt.setRightString(PriceUtil().getPrice(info.data.price.toInt(),100))
                        order_num.setRightString(info.data.orderNumber)
                        create_time.setRightString(info.data.createdAt)
                        // Chat is offered only when isState is 10 and type is 2; isState 10 with
                        // type 3, for example, hides it.
                        if (info.data.isState == 10 && info.data.type == 2) {
                            to_chat.visibility = View.VISIBLE
                        }else{
                            to_chat.visibility = View.GONE
                        }
                    }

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

    override fun onMultiClick(view: View) {
        super.onMultiClick(view)
        when(view.id){

        }
    }

    override fun setContentView(): Int {
        return R.layout.activity_tel_order_detail
    }


}
