/*
 * Shows one shop order fetched by its id and lets the user pay for it or delete it. getInfo loads
 * the order, sets the status text and sets the label of the action button. The button's click
 * handler then picks its action by matching that label. Paying goes through wxPreOrder, which
 * fetches prepay parameters and passes them to toPay. The outcome is checked only when the
 * receiver registered in initView gets a broadcast and calls queryOrderPayState. orderNum is
 * shared state: it is set when the order awaits payment and cleared once the success screen opens.
 */
package com.calnofen.patient.ui.mine

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import com.landetia.utils.DisplayUtil
import com.landetia.utils.JsonUtil
import com.landetia.utils.ToastUtil
import com.landetia.utils.glide.GlideUtil
import com.landetia.views.StatusBarUtil
import com.calnofen.patient.BaseModelActivity
import com.calnofen.patient.MyApplication
import com.calnofen.patient.R
import com.calnofen.patient.logic.network.AsyncEasyHttp
import com.calnofen.patient.model.CommodityDetail
import com.calnofen.patient.model.WXPayResult
import com.calnofen.patient.model.WxPreOrderParams
import com.calnofen.patient.ui.find.PaySuccessActivity
import com.calnofen.patient.util.PriceUtil
import com.calnofen.patient.widget.BaseNetView
import com.calnofen.patient.widget.LoadingDialog
import com.lxj.xpopup.XPopup
import com.lxj.xpopup.interfaces.OnConfirmListener
import com.tencent.mm.opensdk.modelpay.PayReq
import com.zhouyou.http.model.HttpParams
import kotlinx.android.synthetic.main.activity_commodity_order_detail.*
import kotlin.math.roundToInt
import com.landetia.Constant

/**
 * 商城订单详情
 */
class CommodityOrderDetailActivity : BaseModelActivity() {
    /**
     * Read from the "key id" extra and sent with every request, so it must be non-empty before
     * getInfo runs.
     */
    private var orderId: String = ""
    /**
     * Only a status 5 response fills this; wxPreOrder and queryOrderPayState send it, and
     * toPaySuccess clears it.
     */
    private var orderNum: String = ""
    /**
     * Holds the last unified-order response so that toPay can build the request without taking
     * parameters.
     */
    private var wxParams = WxPreOrderParams.DataBean()

    override fun setContentView(): Int = R.layout.activity_commodity_order_detail

    /**
     * Registers the receiver before anything else, because onDestroy always unregisters it and
     * would fail on a receiver that was never registered.
     */
    override fun initView() {
        super.initView()
        StatusBarUtil.setNoStatusBar(this)
        val filter = IntentFilter()
        filter.addAction("wx pay action")
        registerReceiver(receiver, filter)
        // orEmpty turns a missing extra or missing key into "", so the isEmpty check below covers
        // both cases.
        intent.extras?.run { orderId = this.getString("key id").orEmpty() }
        if (TextUtils.isEmpty(orderId)) finish()
        loading_view.setStatue(BaseNetView.LOADING)
        // On a retry the view goes back to LOADING first, so getInfo's callbacks then decide the
        // final state again.
        loading_view.setReLoadDataListener(object : BaseNetView.ReLoadDataListener {
            override fun reLoadData() {
                loading_view.setStatue(BaseNetView.LOADING)
                getInfo()
            }

        })
    }

    override fun initData() {
        super.initData()
        getInfo()
        // The action comes from the button text, so the labels here must match exactly the strings
        // set in getInfo. Any other label, such as "确认收货", falls through the when and does
        // nothing.
        btn.setOnClickListener(object: View.OnClickListener{
            override fun onClick(view: View?) {
                val status = btn.text
                when (status) {
                    "立即付款" -> wxPreOrder()
                    "删除订单" -> {
                        // The popup is 70% of the screen width, and deleteOrder runs only after
                        // the user confirms.
                        XPopup.Builder(this@CommodityOrderDetailActivity)
                            .maxWidth((DisplayUtil.getScreenWidth() * 0.7).roundToInt())
                            .asConfirm("温馨提示", "是否确认删除该订单？",
                            "取消", "确定",
                            object : OnConfirmListener {
                                override fun onConfirm() {
                                    deleteOrder()
                                }
                            }, null, false)
                            .bindLayout(R.layout.layout_confirm_popup)
                            .show()
                    }
                }
            }
        })
    }

    /**
     * Maps the response onto the page state: an empty result gives ERROR_DATA, a failure gives
     * ERROR_NETWORK, and a success hides the loading view before filling the fields.
     */
    private fun getInfo() {
        val params = HttpParams()
        params.put("orderId", orderId)
        AsyncEasyHttp.create(this).params(params).post("patient/goods/orders/getInfo")
            .execute(object : AsyncEasyHttp.EasyHttpCallBack {
                override fun noDataSuccess(result: String) { loading_view.setStatue(BaseNetView.ERROR_DATA) }
                override fun success(result: String) {
                    loading_view.setStatue(BaseNetView.GONE)
                    val orderDetail: CommodityDetail = JsonUtil.toObject(result, CommodityDetail::class.java)
                    // Each known status sets the status text, the button and the payment time
                    // together. A status outside 5, 10, 15 and 20 leaves these views as they were
                    // before.
                    when (orderDetail.data.status) {
                        5 -> {
                            // orderNum is stored only in this branch, because only an unpaid order
                            // needs a trade number for prepay and for the pay query.
                            orderNum = orderDetail.data.orderNumber
                            order_status.text = "待付款\n请尽快支付"
                            btn.visibility = View.VISIBLE
                            btn.text = "立即付款"
                            pay_time.visibility = View.GONE
                        }
                        10 -> {
                            order_status.text = "待发货"
                            btn.visibility = View.GONE
                            pay_time.visibility = View.VISIBLE
                            pay_time.text = "付款时间：${orderDetail.data.paymentCallbackTime}"
                        }
                        15 -> {
                            order_status.text = "待收货"
                            btn.visibility = View.VISIBLE
                            btn.text = "确认收货"
                            pay_time.visibility = View.VISIBLE
                            pay_time.text = "付款时间：${orderDetail.data.paymentCallbackTime}"
                        }
                        20 -> {
                            order_status.text = "已收货"
                            btn.visibility = View.VISIBLE
                            btn.text = "删除订单"
                            pay_time.visibility = View.VISIBLE
                            pay_time.text = "付款时间：${orderDetail.data.paymentCallbackTime}"
                        }
                    }
                    receiver_user.text = orderDetail.data.patientName
                    receiver_tel.text = orderDetail.data.phone
                    receiver_address.text = orderDetail.data.address
                    GlideUtil.glideImg(preview, orderDetail.data.goodsImage)
                    name_txt.text = orderDetail.data.goodsName
                    // The item price and the total both go through PriceUtil with the same
                    // argument of 100, so both amounts use one scale.
                    price_txt.text = PriceUtil().getPrice(orderDetail.data.goodsPrice, 100)
                    num_txt.text = "x${orderDetail.data.goodsNum}"
                    actual_pay.text = PriceUtil().getPrice(orderDetail.data.price, 100)
                    order_num.text = "订单编号：${orderDetail.data.orderNumber}"
                    create_time.text = "创建时间：${orderDetail.data.createdAt}"
                    // The logistics row is shown only when the express number is non-empty;
                    // otherwise it is hidden, so no stale value from an earlier load stays
                    // visible.
                    if (!TextUtils.isEmpty(orderDetail.data.expressNumber)) {
                        logistics_number.text = "物流编号：${orderDetail.data.expressNumber}"
                        logistics_number.visibility = View.VISIBLE
                    } else {
                        logistics_number.visibility = View.GONE
                    }
                }
                override fun fail(ex: Exception) { loading_view.setStatue(BaseNetView.ERROR_NETWORK) }
                override fun loginCallBack() {}
            })
    }

    /**
     * Any broadcast with the registered action starts a query. The intent's contents are never
     * read.
     */
    private val receiver: BroadcastReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            queryOrderPayState()
        }
    }

    /**
     * Runs the query with the current orderNum and shows a loading dialog while it runs.
     */
    private fun queryOrderPayState() {
        val params = HttpParams()
        params.put("outTradeNo", orderNum)
        AsyncEasyHttp.create(this).params(params)
            .post("goods/pay/orderQuery").loading(LoadingDialog(this))
            .execute(object : AsyncEasyHttp.EasyHttpCallBack {
                override fun noDataSuccess(result: String) {}
                override fun success(result: String) {
                    val payResult: WXPayResult = JsonUtil.toObject(result, WXPayResult::class.java)
                    // Both return_code and trade_state must be "SUCCESS". Any other result, an
                    // empty result or a failure is ignored without telling the user.
                    if ("SUCCESS" == payResult.data.return_code) {
                        if ("SUCCESS" == payResult.data.trade_state) {
                            toPaySuccess()
                            // The page is reloaded so the status moves past status 5 when the user
                            // comes back from the success screen.
                            getInfo()   //刷新订单数据
                        }
                    }
                }
                override fun fail(ex: Exception) {}
                override fun loginCallBack() {}
            })
    }

    override fun onDestroy() {
        unregisterReceiver(receiver)
        super.onDestroy()
    }

    /**
     * Sends both the id and the trade number, so the order must have loaded as status 5 first, or
     * orderNum is still empty.
     */
    internal fun wxPreOrder() {
        val params = HttpParams()
        params.put("orderId", orderId)
        params.put("orderNumber", orderNum)
        AsyncEasyHttp.create(this).params(params).loading(LoadingDialog(this))
            .post("goods/pay/unifiedOrder")
            .execute(object : AsyncEasyHttp.EasyHttpCallBack {
                override fun noDataSuccess(result: String) { ToastUtil.showShort("调起支付失败，请稍后重试") }
                override fun success(result: String) {
                    val resParams = JsonUtil.toObject(result, WxPreOrderParams::class.java)
                    // Stored before the branch, so wxParams always holds the latest response, even
                    // one that never reaches toPay.
                    wxParams = resParams.data
                    // "FAIL" shows the server message and stops. "NOT_PAYMENT" skips paying and
                    // opens the success screen. Any other code goes on to toPay.
                    when(resParams.data.return_code) {
                        "FAIL" -> { ToastUtil.showShort(resParams.message); return }
                        "NOT_PAYMENT" -> { toPaySuccess(); return }
                    }
                    toPay()
                }
                override fun fail(ex: Exception) { ToastUtil.showShort("调起支付失败，请稍后重试") }
                override fun loginCallBack() {}
            })
    }

    /**
     * Copies the seven fields of the stored response into the SDK's PayReq and sends it. Nothing
     * is read back here; the pay state is only checked later from the receiver.
     */
    private fun toPay() {
        val req = PayReq()
        req.appId = wxParams.appid
        req.partnerId = wxParams.partnerid
        req.prepayId = wxParams.prepayid
        req.nonceStr = wxParams.noncestr
        req.timeStamp = wxParams.timestamp
        req.packageValue = wxParams.packageX
        req.sign = wxParams.sign
        MyApplication.api.sendReq(req)
    }

    private fun toPaySuccess() {
        // Cleared first, so a later broadcast cannot query the trade that has already been
        // handled.
        orderNum = ""
        val bundle = Bundle()
        bundle.putString("key pay type", "key pay commodity order")
        bundle.putString("key id", orderId)
        val intent = Intent(this, PaySuccessActivity::class.java)
        intent.putExtras(bundle)
        // Opened for a result with REQUEST_CODE_NEW. The extras tell the success screen this was a
        // shop order and give it the order id.
        startActivityForResult(intent, Constant.RequestCode.REQUEST_CODE_NEW)
    }

    /**
     * After a delete succeeds, the page reloads the same orderId to show the server's new state
     * rather than closing.
     */
    internal fun deleteOrder() {
        val params = HttpParams()
        params.put("orderId", orderId)
        AsyncEasyHttp.create(this).params(params).loading(LoadingDialog(this))
            .post("patient/goods/orders/delete")
            .execute(object : AsyncEasyHttp.EasyHttpCallBack {
                override fun noDataSuccess(result: String) {
                    ToastUtil.showShort("订单删除失败，请稍后重试")
                }
                override fun success(result: String) {
                    ToastUtil.showShort("订单删除成功")
                    getInfo()   //重刷当前页获取订单新状态数据
                }
                override fun fail(ex: Exception) {
                    ToastUtil.showShort("订单删除失败，请稍后重试")
                }
                override fun loginCallBack() {}
            })
    }
}
