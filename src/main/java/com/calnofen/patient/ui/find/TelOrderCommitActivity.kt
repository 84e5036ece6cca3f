/*
 * Shows an order summary built from intent extras, loads coupons, and takes the user through
 * submitting the order and paying for it with WeChat Pay. initView copies the extras into fields,
 * and initData fetches coupons using the team id or the doctor id. The commit button first uploads
 * any attached images, which then triggers commitOrder. The server's reply decides whether to go
 * straight to the success screen or to wxPreOrder and toPay. A broadcast receiver registered in
 * initView calls queryOrderPayState, which opens the success screen once the server reports the
 * trade as paid. The button label, "提交" or "支付", is the only record of whether the order has been
 * submitted yet.
 */
package com.calnofen.patient.ui.find

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Bundle
import android.text.TextUtils
import android.view.View

import androidx.appcompat.widget.AppCompatButton

import com.allen.library.SuperTextView
import com.landetia.utils.JsonUtil
import com.landetia.utils.ToastUtil
import com.landetia.views.BaseTitleBar
import com.landetia.views.OnMultiClickListener
import com.landetia.views.StatusBarUtil
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.calnofen.patient.BaseModelActivity
import com.calnofen.patient.MyApplication
import com.calnofen.patient.R
import com.calnofen.patient.logic.network.AsyncEasyHttp
import com.calnofen.patient.logic.network.params.OrderParam
import com.calnofen.patient.model.BaseModel
import com.calnofen.patient.model.CouponModel
import com.calnofen.patient.model.OrderCommitResult
import com.calnofen.patient.model.OrderQuestion
import com.calnofen.patient.model.PageBaseModel
import com.calnofen.patient.model.WXPayResult
import com.calnofen.patient.model.WxPreOrderParams
import com.calnofen.patient.util.PriceUtil
import com.calnofen.patient.util.picture.MediaUtil
import com.calnofen.patient.widget.BaseNetView
import com.calnofen.patient.widget.LoadingDialog
import com.luck.picture.lib.entity.LocalMedia
import com.tencent.mm.opensdk.modelpay.PayReq
import com.zhouyou.http.body.UIProgressResponseCallBack
import com.zhouyou.http.model.HttpParams

import java.io.File
import java.io.Serializable
import com.landetia.Constant

class TelOrderCommitActivity : BaseModelActivity(){
    /**
     * Used for coupons and for submission only when teamTypeId is not "5".
     */
    private var doctorInfoId = ""
    private var rescueCardMemberId = ""
    /**
     * The value "5" selects the team path: teamId is used instead of doctorInfoId in getCoupons
     * and commitOrder.
     */
    private var teamTypeId = ""
    private var teamId = ""
    private var typeId = ""
    private var content = ""
    private var targetName = ""
    private var intentionTime = ""
    private var confirmTel = ""
    private var orderQuestionList = mutableListOf<OrderQuestion>()
    private var imgList = mutableListOf<LocalMedia>()
    /**
     * Raw integer price from the extras; every label shows it through PriceUtil.getPrice with a
     * divisor of 100.
     */
    private var price = 0
    private var couponList = mutableListOf<CouponModel.DataBean>()
    /**
     * Stays empty until a coupon is picked, and commitOrder sends it only when it is non-empty.
     */
    private var couponId = ""
    /**
     * Filled by a successful upload; once it is non-empty, pressing commit again skips the upload.
     */
    private var orderImgUrlList = mutableListOf<String>()
    /**
     * Holds orderId and orderNumber from the submit reply, which wxPreOrder, queryOrderPayState
     * and toPaySuccess all read.
     */
    private var commitResult = OrderCommitResult.DataBean()
    /**
     * Written by wxPreOrder and read by toPay, so toPay is only meaningful after a successful
     * unified-order reply.
     */
    private var wxParams = WxPreOrderParams.DataBean()
    /**
     * Only passed on to PaySuccessActivity.
     */
    private var orderType = ""

    override fun initView() {
        super.initView()
        StatusBarUtil.setFakeBar(this,findViewById(R.id.disease_commit_bar))
        /**
         * 注册监听
         */
        val payFilter = IntentFilter()
        payFilter.addAction("wx pay action")
        // Any broadcast with this action starts a payment-state query; onDestroy unregisters this
        // receiver, so the two calls must stay paired.
        registerReceiver(receiver, payFilter)
        val titleBar = findViewById<BaseTitleBar>(R.id.title_bar)
        //左按钮的设置
        titleBar.setLeftOnClickListener(object : OnMultiClickListener() {
            override fun onMultiClick(v: View?) {
                val commitBtn = findViewById<AppCompatButton>(R.id.btn_commit)
                // A "支付" label means the order exists but is unpaid; closing then reports result
                // 200, the same code toPaySuccess sets.
                if ("支付" == commitBtn.text.toString()){
                    setResult(200)
                }
                finish()
            }
        })
        // The spinner stays until one of getCoupons' callbacks replaces it.
        findViewById<BaseNetView>(R.id.loading_view)
            .setStatue(BaseNetView.LOADING)
        findViewById<SuperTextView>(R.id.coupon).setOnClickListener(this)
        findViewById<AppCompatButton>(R.id.btn_commit).setOnClickListener(this)
        // Without extras every field keeps its empty default, yet initData still requests coupons
        // with an empty id.
        val bundle = intent.extras
        if (bundle != null){
            // String templates turn a missing extra into the text "null"; only teamTypeId is
            // guarded so it stays empty instead.
            findViewById<SuperTextView>(R.id.target_name).setRightString("${bundle.getString("key order target name")}")
            targetName = "${bundle.getString("key order target name")}"
            findViewById<SuperTextView>(R.id.order_name).setRightString("${bundle.getString("key order name")}")
            teamTypeId = if (bundle.getString("key order team type id") == null){
                ""
            }else{
                "${bundle.getString("key order team type id")}"
            }

            teamId = "${bundle.getString("key order team id")}"
            typeId = "${bundle.getString("key order type id")}"

            findViewById<SuperTextView>(R.id.intention_time).setRightString("${bundle.getString("key order intention time")}")
            intentionTime = "${bundle.getString("key order intention time")}"
            orderQuestionList =  bundle.getSerializable("key order question list") as MutableList<OrderQuestion>
            content = "${bundle.getString("key order content")}"

            imgList = bundle.getSerializable("key order img list") as MutableList<LocalMedia>
            // Both price labels start at the same value; onActivityResult later changes only the
            // actual-pay label.
            price = "${bundle.getString("key order price")}".toInt()
            findViewById<SuperTextView>(R.id.price_txt).setRightString(PriceUtil().getPrice(("${bundle.getString("key order price")}").toInt(), 100))
            findViewById<SuperTextView>(R.id.actual_pay).setRightString(PriceUtil().getPrice(("${bundle.getString("key order price")}").toInt(), 100))
            findViewById<SuperTextView>(R.id.tel).setRightString("${bundle.getString("key order confirm tel")}")
            confirmTel = "${bundle.getString("key order confirm tel")}"
            doctorInfoId = "${bundle.getString("key order doctor id")}"
            orderType = "${bundle.getString("key order type")}"

            rescueCardMemberId = "${bundle.getString("key rescue card member id")}"

        }
    }

    override fun initData() {
        super.initData()
        // The same team/doctor split as commitOrder; the reload listener retries with the id
        // chosen here.
        if("5" == teamTypeId){
            getCoupons(teamId)
            findViewById<BaseNetView>(R.id.loading_view).setReLoadDataListener(object : BaseNetView.ReLoadDataListener{
                override fun reLoadData() {
                    getCoupons(teamId)
                }
            })

        }else{
            getCoupons(doctorInfoId)
            findViewById<BaseNetView>(R.id.loading_view).setReLoadDataListener(object : BaseNetView.ReLoadDataListener{
                override fun reLoadData() {
                    getCoupons(doctorInfoId)
                }
            })
        }
    }

    private fun getCoupons(id:String){
        // Cleared before every request so a reload does not add coupons twice.
        couponList.clear()
        val params = HttpParams()
        params.put("id", id)
        AsyncEasyHttp.create(this)
            .params(
                params
            )
            .post("patient/orders/coupons")
            .execute(object : AsyncEasyHttp.EasyHttpCallBack {
                override fun success(result: String) {
                    findViewById<BaseNetView>(R.id.loading_view)
                        .setStatue(BaseNetView.GONE)
                    val model = JsonUtil.toObject(
                        result,
                        CouponModel::class.java
                    )
                    // The text "暂无优惠券" is checked later in onMultiClick to stop the selector from
                    // opening.
                    if (model.data == null || model.data.size == 0) {
                        findViewById<SuperTextView>(R.id.coupon).setRightString("暂无优惠券")
                        findViewById<SuperTextView>(R.id.coupon).setRightIcon(null)
                    } else {
                        couponList.addAll(model.data)
                        findViewById<SuperTextView>(R.id.coupon).setRightString("请选择优惠券")
                        findViewById<SuperTextView>(R.id.coupon).setRightIcon(R.mipmap.zxdd_icon_rightarrow)
                    }
                }

                // Both error states leave the loading view showing, so its reload listener can
                // retry.
                override fun noDataSuccess(result: String) {
                    findViewById<BaseNetView>(R.id.loading_view)
                        .setStatue(BaseNetView.ERROR_DATA)
                }

                override fun fail(ex: Exception) {
                    findViewById<BaseNetView>(R.id.loading_view)
                        .setStatue(BaseNetView.ERROR_NETWORK)
                }

                override fun loginCallBack() {}
            })


    }

    override fun onMultiClick(v: View) {
        super.onMultiClick(v)
        when (v.id) {

            R.id.btn_commit -> {
                val commitBtn = findViewById<AppCompatButton>(R.id.btn_commit)
                // "提交" means not yet submitted. Images are uploaded only if some exist and none
                // were uploaded before, and uploadImgs calls commitOrder when it succeeds. Any
                // other label means the order exists, so only payment is retried.
                if ("提交" == commitBtn.text.toString()){
                    if (imgList.isNotEmpty() && orderImgUrlList.size <= 0){
                        uploadImgs()
                    }else{
                        commitOrder()
                    }
                }else{
                    wxPreOrder()
                }


            }
            R.id.coupon -> {
                // Compares the shown text, so this guard depends on getCoupons setting exactly
                // that string.
                if ("暂无优惠券" == findViewById<SuperTextView>(R.id.coupon).rightString){
                    return
                }
                val bundle = Bundle()
                bundle.putSerializable("key coupon list", couponList as Serializable)
                val intent = Intent(this, SelectCouponListActivity::class.java)
                intent.putExtras(bundle)
                // Request code 1 is the one onActivityResult matches.
                startActivityForResult(intent,1)
            }

        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (1 == requestCode && 200 == resultCode && data != null){
            // If the extra is missing, the default 0 becomes "0", which is non-empty, so
            // commitOrder would still send it.
            couponId = "${data.getIntExtra("key order coupon id",0)}"
            val price = data.getIntExtra("key coupon price",0)
            findViewById<SuperTextView>(R.id.coupon).setRightString("-"+PriceUtil().getPrice(price,100))

            // The shown amount never drops below zero. For example, price 1000 with coupon 1500
            // shows getPrice(0,100), and with coupon 300 it shows getPrice(700,100). Only the
            // label changes; the price field is not reduced.
            if ((this.price - price) < 0){
                findViewById<SuperTextView>(R.id.actual_pay).setRightString(PriceUtil().getPrice(0, 100))
            }else{
                findViewById<SuperTextView>(R.id.actual_pay).setRightString(PriceUtil().getPrice(this.price - price, 100))
            }
        }
    }

    private fun uploadImgs(){
        //监听上传进度
        val callBack = object : UIProgressResponseCallBack() {
            // Progress is ignored; the callback exists only because putFileParams takes one.
            override fun onUIResponseProgress(bytesRead: Long, contentLength: Long, done: Boolean) {}
        }
        val params = HttpParams()
        val fileList = mutableListOf<File>()
        imgList.forEach {
            // The compressed file is preferred; when there is none, MediaUtil resolves the real
            // path from the media's path.
            var imgPath = it.compressPath
            if (imgPath == null){
                imgPath = MediaUtil().getRealPathFromURI(it.path, this)
            }
            fileList.add(File(imgPath))
        }
        // All images go in one request under the single key "files".
        params.putFileParams("files", fileList, callBack)
        AsyncEasyHttp.create(this)
            .post("patient/orders/upload")
            .loading(
                LoadingDialog(
                    this
                )
            )
            .params(
                params
            )
            .execute(object : AsyncEasyHttp.EasyHttpCallBack {
                override fun success(result: String) {
                    // A TypeToken keeps the generic List<String> type so Gson can parse the data
                    // array.
                    val type =
                        object : TypeToken<PageBaseModel<List<String>>>() {}.type
                    val model =
                        Gson().fromJson<PageBaseModel<List<String>>>(
                            result,
                            type
                        )
                    // The list is replaced, not appended to, and the order is submitted at once
                    // with the returned URLs.
                    orderImgUrlList.clear()
                    orderImgUrlList.addAll(model.data)
                    commitOrder()
                }

                // Shows the server's message and does not submit; the next commit press tries the
                // upload again.
                override fun noDataSuccess(result: String) {
                    val model = JsonUtil.toObject(
                        result,
                        BaseModel::class.java
                    )
                    ToastUtil.showShort(model.message)

                }

                override fun fail(ex: Exception) {
                    ToastUtil.showShort("网络异常，请稍后重试")
                }

                override fun loginCallBack() {}
            })

    }

    /**
     * Image URLs and coupon are added only when present, and exactly one of teamId or doctorInfoId
     * is set, using the same "5" rule as initData.
     */
    private fun commitOrder(){
        val param = OrderParam(
        )

        param.rescueCardMemberId = rescueCardMemberId
        param.typeId = typeId
        param.content = content
        param.teamTypeId = teamTypeId
        param.targetName = targetName
        param.intentionTime = intentionTime
        param.confirmTel = confirmTel
        param.orderQuestionList = orderQuestionList
        if (orderImgUrlList.isNotEmpty()){
            param.orderImgUrlList = orderImgUrlList
        }
        if (!TextUtils.isEmpty(couponId)){
            param.couponId = couponId

        }

        if ("5" == teamTypeId){
            param.teamId = teamId

        }else{
            param.doctorInfoId = doctorInfoId

        }

        // The order is sent as a request body via requestBody/executeBody, unlike the form params
        // the other calls use.
        AsyncEasyHttp.create(this).post("patient/orders/submit")
            .loading(LoadingDialog(this))
            .requestBody(param)
            .executeBody(object :AsyncEasyHttp.EasyHttpCallBack{
                override fun success(result: String) {
                    val model = JsonUtil.toObject(result, OrderCommitResult::class.java)
                    commitResult = model.data
                    // Locks the coupon row so the selection cannot change once the order exists.
                    findViewById<SuperTextView>(R.id.coupon).isClickable = false
                    // "2" goes straight to success, while "1" switches the button to "支付" and
                    // starts payment. Any other value leaves the screen as it is.
                    if ("2" == model.data.payIs){
                        toPaySuccess()

                    }else if ("1" == model.data.payIs){
                        val commitBtn = findViewById<AppCompatButton>(R.id.btn_commit)
                        commitBtn.text = "支付"
                        wxPreOrder()
                    }

                }

                override fun noDataSuccess(result: String) {
                    val model = JsonUtil.toObject(result, OrderCommitResult::class.java)
                    if (model != null && model.message != null)
                        ToastUtil.showShort(model.message)
                    else
                        ToastUtil.showShort("订单提交失败，请稍后重试")
                }

                override fun fail(ex: Exception) {
                   ToastUtil.showShort("订单提交失败，请稍后重试")
                }

                override fun loginCallBack() {}
            })


    }

    private fun wxPreOrder(){
        // Without a submitted order there is nothing to pay, so this does nothing.
        if (commitResult.orderId == null){

            return
        }
        val params = HttpParams()
        params.put("orderId",commitResult.orderId)
        params.put("orderNumber",commitResult.orderNumber)
        AsyncEasyHttp.create(this).params(params).loading(LoadingDialog(this)).post("pay/unifiedOrder").execute(object :AsyncEasyHttp.EasyHttpCallBack{
            override fun success(result: String) {
                val model = JsonUtil.toObject(result, WxPreOrderParams::class.java)
                wxParams = model.data
                // Per its own comment, "NOT_PAYMENT" counts as already paid, "FAIL" shows the
                // server message, and every other code opens WeChat Pay with the returned
                // parameters.
                when(model.data.return_code){
                    "NOT_PAYMENT" -> {
                        //已支付 跳转至成功页面
                        toPaySuccess()
                    }
                    "FAIL" -> ToastUtil.showShort(model.message)
                    else -> toPay()
                }
            }

            override fun noDataSuccess(result: String) {
                ToastUtil.showShort("调起支付失败，请稍后重试")
            }

            override fun fail(ex: Exception) {
                ToastUtil.showShort("调起支付失败，请稍后重试")
            }

            override fun loginCallBack() {}
        })


    }

    /**
     * 唤起微信支付
     */
    private fun toPay(){
        // Each signed field comes straight from wxParams; the server's packageX maps to
        // packageValue.
        val req= PayReq()
        req.appId = wxParams.appid
        req.partnerId = wxParams.partnerid
        req.prepayId = wxParams.prepayid
        req.nonceStr = wxParams.noncestr
        req.timeStamp = wxParams.timestamp
        req.packageValue = wxParams.packageX
        req.sign = wxParams.sign
        MyApplication.api.sendReq(req)

    }

    /**
     * The intent's contents are ignored, so the receipt of the broadcast alone triggers the query.
     */
    private val receiver: BroadcastReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context?, intent: Intent?) {
            queryOrderPayState()
        }
    }

    override fun onDestroy() {
        // Unregistered before super.onDestroy to match the registerReceiver call in initView.
        unregisterReceiver(receiver)
        super.onDestroy()
    }

    private fun queryOrderPayState(){
        val params = HttpParams()
        // The order number from submission serves as the trade number for the query.
        params.put("outTradeNo",commitResult.orderNumber)
        AsyncEasyHttp.create(this).params(params).post("pay/orderQuery")
            .loading(LoadingDialog(this))
            .execute(object :AsyncEasyHttp.EasyHttpCallBack{
                override fun success(result: String) {
                    val model = JsonUtil.toObject(result, WXPayResult::class.java)
                    // Success requires both return_code and trade_state to be "SUCCESS". Otherwise
                    // nothing happens, and pressing "支付" runs wxPreOrder again.
                    if ("SUCCESS" == model.data.return_code && "SUCCESS" == model.data.trade_state){
                        //已支付 跳转至成功页面
                        toPaySuccess()

                    }

                }

                // Failures are silent; the user stays on the screen and can retry payment.
                override fun noDataSuccess(result: String) {

                }

                override fun fail(ex: Exception) {

                }

                override fun loginCallBack() {

                }
            })
    }

    /**
     * Passes orderType and orderId on, then sets result 200 and finishes, so this screen closes
     * behind the success page.
     */
    private fun toPaySuccess(){
        val bundle = Bundle()
        bundle.putString("key pay type",orderType)
        bundle.putString("key id",commitResult.orderId)
        val intent = Intent(this,PaySuccessActivity::class.java)
        intent.putExtras(bundle)
        startActivityForResult(intent,Constant.RequestCode.REQUEST_CODE_NEW)
        setResult(200)
        finish()
    }

    override fun setContentView(): Int {
        return R.layout.activity_tel_order_commit
    }
}
