/*
 * Shows a read-only summary of a goods order built from the extras sent by the fill screen, then
 * drives payment. Pressing pay submits the order once and keeps the server's answer in
 * commitResult. Depending on that answer it either opens the success page or requests WeChat
 * prepay parameters and hands them to the WeChat SDK. The payment outcome arrives as a "wx pay
 * action" broadcast, which triggers a server query of the trade state; a confirmed success opens
 * the success page, returns 200 and closes. Because commitResult persists, a later pay press skips
 * resubmission and only repeats the prepay step.
 */
package com.calnofen.patient.ui.mine

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.widget.TextView

import androidx.appcompat.widget.AppCompatButton

import com.landetia.utils.JsonUtil
import com.landetia.utils.ToastUtil
import com.landetia.utils.glide.GlideUtil
import com.landetia.views.BaseTitleBar
import com.landetia.views.OnMultiClickListener
import com.landetia.views.StatusBarUtil
import com.calnofen.patient.BaseModelActivity
import com.calnofen.patient.MyApplication
import com.calnofen.patient.R
import com.calnofen.patient.logic.network.AsyncEasyHttp
import com.calnofen.patient.model.OrderCommitResult
import com.calnofen.patient.model.WXPayResult
import com.calnofen.patient.model.WxPreOrderParams
import com.calnofen.patient.ui.find.PaySuccessActivity
import com.calnofen.patient.util.PriceUtil
import com.calnofen.patient.widget.LoadingDialog
import com.tencent.mm.opensdk.modelpay.PayReq
import com.zhouyou.http.model.HttpParams
import com.landetia.Constant

class CommodityOrderConfirmActivity : BaseModelActivity() {

    private var goodsId = ""
    /**
     * Integer string, parsed again wherever it is used, so a missing or non-numeric value throws
     * NumberFormatException.
     */
    private var price = ""
    private var addressId = ""
    private var totalNum = 1
    /**
     * Starts empty; a non-empty orderId marks the order as already submitted, which changes what
     * the pay and back buttons do.
     */
    private var commitResult = OrderCommitResult.DataBean()
    /**
     * Filled by wxPreOrder and read only by toPay.
     */
    private var wxParams = WxPreOrderParams.DataBean()

    override fun setContentView(): Int {
        return R.layout.activity_goods_order_confirm
    }

    override fun initView() {
        super.initView()
        StatusBarUtil.setFakeBar(this, findViewById(R.id.bar))
        StatusBarUtil.setNoStatusBar(this)
        //微信支付回调接受
        val filter = IntentFilter()
        filter.addAction("wx pay action")
        // Registered before the goodsId check, so even when finish() runs below, the unregister in
        // onDestroy has a matching registration.
        registerReceiver(receiver, filter)
        intent.extras?.run {
            // A missing extra makes getString return null and toString() turn it into the text
            // "null", so goodsId is empty only when an empty string was passed.
            goodsId = getString("value goods id").toString()
            addressId = getString("value address id").toString()
            //收货人信息
            findViewById<TextView>(R.id.user).text = getString("value goods order user").toString()
            findViewById<TextView>(R.id.phone).text = getString("value goods order phone").toString()
            // Only the exact string "1" shows the default-address badge.
            if ("1" == getString("value goods is default address").toString()) {
                findViewById<TextView>(R.id.default_address).visibility = View.VISIBLE
            } else {
                findViewById<TextView>(R.id.default_address).visibility = View.GONE
            }
            findViewById<TextView>(R.id.receiver_address).text = getString("value goods order address").toString()
            //商品信息
            val path = getString("value goods img").toString()
            GlideUtil.glideImg(findViewById(R.id.preview), path)
            findViewById<TextView>(R.id.name_txt).text = getString("value goods name").toString()
            price = getString("value goods price").toString()
            findViewById<TextView>(R.id.price_txt).text = PriceUtil().getPrice(Integer.parseInt(price), 100)
            val num = getString("value goods num").toString()
            totalNum = Integer.parseInt(num)
            findViewById<TextView>(R.id.num_txt).text = "x$num"
            findViewById<TextView>(R.id.total_num).text = "共${num}件,"
            //计算总价
            val priceTotal = Integer.parseInt(price) * Integer.parseInt(num)
            findViewById<TextView>(R.id.total_price).text = PriceUtil().getPrice(priceTotal, 100)
        }
        // finish() does not end initView; the listeners below are still set.
        if (TextUtils.isEmpty(goodsId)) finish()
        //标题栏
        findViewById<BaseTitleBar>(R.id.title_bar).setLeftOnClickListener(object : OnMultiClickListener() {
            override fun onMultiClick(v: View) {
                // Returns 200 only once an order exists, so the fill screen, which closes on 200
                // for request 2, closes too.
                if (!TextUtils.isEmpty(commitResult.orderId)) {
                    setResult(200)
                }
                finish()
            }
        })
        findViewById<AppCompatButton>(R.id.btn_pay).setOnClickListener(this)
    }

    override fun onMultiClick(v: View) {
        super.onMultiClick(v)
        when (v.id) {
            R.id.btn_pay -> {
                //提交订单
                if (TextUtils.isEmpty(addressId)) {
                    ToastUtil.showShort("请选择收货地址")
                    return
                }
                // An order already created by an earlier press is reused instead of being
                // submitted again.
                if (!TextUtils.isEmpty(commitResult.orderId)) {
                    wxPreOrder()
                    return
                }
                commitOrder()
            }
        }
    }

    /**
     * @Description 提交订单
     */
    private fun commitOrder() {
        val params = HttpParams()
        params.put("num", totalNum.toString())
        params.put("addressId", addressId)
        params.put("goodsId", goodsId)
        AsyncEasyHttp.create(this).params(params)
                .loading(LoadingDialog(this))
                .post("patient/goods/orders/submitOrder")
                .execute(object : AsyncEasyHttp.EasyHttpCallBack {
                    override fun success(result: String) {
                        //提交订单(1待付款 2直接就是支付成功)
                        val orderCommitResult = JsonUtil.toObject(result, OrderCommitResult::class.java)
                        commitResult = orderCommitResult.data
                        // Per the server contract, "2" means already paid and "1" means awaiting
                        // payment; any other value does nothing, though commitResult is still
                        // stored.
                        if ("2" == orderCommitResult.data.payIs) {
                            toPaySuccess()
                        } else if ("1" == orderCommitResult.data.payIs) {
                            wxPreOrder()
                        }
                    }

                    override fun noDataSuccess(result: String) {
                        // commitResult is left untouched, so the next pay press submits the order
                        // again.
                        ToastUtil.showShort("订单提交失败，请稍后重试")
                    }

                    override fun fail(ex: Exception) {
                        ToastUtil.showShort("订单提交失败，请稍后重试")
                    }

                    override fun loginCallBack() {

                    }
                })
    }

    /**
     * @Description 支付成功页
     */
    private fun toPaySuccess() {
        val extra = Bundle()
        extra.putString("key pay type", "key pay commodity order")
        extra.putString("key id", commitResult.orderId)
        val intent = Intent(this, PaySuccessActivity::class.java)
        intent.putExtras(extra)
        // Starts the success page, then returns 200 and finishes at once, so this activity is not
        // expected to receive that request's result.
        startActivityForResult(intent, Constant.RequestCode.REQUEST_CODE_NEW)
        setResult(200)
        finish()
    }

    private fun wxPreOrder() {
        //微信支付预下单
        if (commitResult.orderId == null) return
        val params = HttpParams()
        params.put("orderId", commitResult.orderId)
        params.put("orderNumber", commitResult.orderNumber)
        AsyncEasyHttp.create(this).params(params)
                .loading(LoadingDialog(this))
                .post("goods/pay/unifiedOrder")
                .execute(object : AsyncEasyHttp.EasyHttpCallBack {
                    override fun success(result: String) {
                        val preOrderResult = JsonUtil.toObject(result, WxPreOrderParams::class.java)
                        wxParams = preOrderResult.data
                        // "NOT_PAYMENT" means no payment is needed and goes to the success page,
                        // and "FAIL" shows the server message; any other value, null included,
                        // launches WeChat payment.
                        when (preOrderResult.data.return_code) {
                            "NOT_PAYMENT" -> {
                                toPaySuccess()
                                return
                            }
                            "FAIL" -> {
                                ToastUtil.showShort(preOrderResult.message)
                                return
                            }
                            else -> {
                                toPay()
                            }
                        }
                    }

                    override fun noDataSuccess(result: String) {
                        ToastUtil.showShort("调起支付失败，请稍后重试")
                    }

                    override fun fail(ex: Exception) {
                        ToastUtil.showShort("调起支付失败，请稍后重试")
                    }

                    override fun loginCallBack() {

                    }
                })
    }

    private fun toPay() {
        //微信支付请求
        //支付
        val req = PayReq()
        // The prepay fields are copied as received; the SDK checks them against sign.
        req.appId = wxParams.appid
        req.partnerId = wxParams.partnerid
        req.prepayId = wxParams.prepayid
        req.nonceStr = wxParams.noncestr
        req.timeStamp = wxParams.timestamp
        req.packageValue = wxParams.packageX
        req.sign = wxParams.sign
        // Throws NullPointerException if MyApplication.api has not been set up.
        MyApplication.api!!.sendReq(req)
    }

    /**
     * @Description 微信支付
     */
    private val receiver: BroadcastReceiver = object : BroadcastReceiver() {
        // Any broadcast with this action triggers a query whatever its extras hold; the server
        // decides whether the payment succeeded.
        override fun onReceive(context: Context, intent: Intent) {
            queryOrderPayState()
        }
    }

    override fun onDestroy() {
        unregisterReceiver(receiver)
        super.onDestroy()
    }

    private fun queryOrderPayState() {
//        商户订单号
        val params = HttpParams()
        // The server is queried by orderNumber, the merchant trade number, not by orderId.
        params.put("outTradeNo", commitResult.orderNumber)
        AsyncEasyHttp.create(this).params(params)
                .post("goods/pay/orderQuery")
                .loading(LoadingDialog(this))
                .execute(object : AsyncEasyHttp.EasyHttpCallBack {
                    override fun success(result: String) {
                        val bean = JsonUtil.toObject(result, WXPayResult::class.java)
                        // Both codes must be "SUCCESS"; otherwise nothing happens, and the user
                        // stays here and can press pay again, which repeats only the prepay step.
                        if ("SUCCESS" == bean.data.return_code
                                && "SUCCESS" == bean.data.trade_state) {
                            toPaySuccess()
                        }
                    }

                    // Query failures are ignored without a message.
                    override fun noDataSuccess(result: String) {

                    }

                    override fun fail(ex: Exception) {

                    }

                    override fun loginCallBack() {

                    }
                })
    }
}
