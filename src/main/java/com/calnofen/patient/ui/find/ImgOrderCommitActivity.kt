/*
 * Runs the screen where a patient describes symptoms, attaches up to nine pictures, optionally
 * applies a coupon, submits an image consultation order and pays for it through WeChat. initView
 * reads the order details from the launching intent and initData loads the coupons, using the team
 * id when teamTypeId is "5" and the doctor id otherwise. A tap on the commit button first uploads
 * any new pictures, then submits the order. Submitting leads either straight to the success screen
 * or to a prepayment request whose signed parameters go to the WeChat SDK. The payment result
 * comes back as a broadcast, which triggers a server query of the order state. The button text,
 * commitResult and orderImgUrlList carry the state between these steps.
 */
package com.calnofen.patient.ui.find

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Bundle
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.view.View
import androidx.recyclerview.widget.GridLayoutManager
import com.landetia.utils.JsonUtil
import com.landetia.utils.ToastUtil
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
import com.calnofen.patient.model.PageBaseModel
import com.calnofen.patient.model.WXPayResult
import com.calnofen.patient.model.WxPreOrderParams
import com.calnofen.patient.util.PriceUtil
import com.calnofen.patient.util.picture.FullyGridLayoutManager
import com.calnofen.patient.util.picture.GridImageAdapter
import com.calnofen.patient.util.picture.MediaUtil
import com.calnofen.patient.util.picture.intentCamera
import com.calnofen.patient.util.picture.multiPicture
import com.calnofen.patient.widget.BaseNetView
import com.calnofen.patient.widget.LoadingDialog
import com.luck.picture.lib.PictureSelector
import com.luck.picture.lib.config.PictureConfig
import com.luck.picture.lib.entity.LocalMedia
import com.tencent.mm.opensdk.modelpay.PayReq
import com.zhouyou.http.body.UIProgressResponseCallBack
import com.zhouyou.http.model.HttpParams
import kotlinx.android.synthetic.main.activity_img_order_commit.*
import java.io.File
import java.io.Serializable
import com.landetia.Constant

class ImgOrderCommitActivity : BaseModelActivity() {

    /**
     * Order price as read from the extras, kept as an Int so a coupon amount can be subtracted
     * from it in onActivityResult.
     */
    private var price = 0
    private var doctorInfoId = ""
    private var rescueCardMemberId = ""
    /**
     * Only the value "5" has a meaning here: coupons are then queried by teamId and the order
     * sends teamId instead of doctorInfoId. A missing extra becomes "", while the other ids below
     * become the text "null" through the string template.
     */
    private var teamTypeId = ""
    private var teamId = ""
    private var typeId = ""
    private var targetName = ""

    /**
     * Current picker selection; the adapter is given this same list in initWidget, so changes here
     * show after notifyDataSetChanged.
     */
    private var imgList: MutableList<LocalMedia> = ArrayList()
    private var adapter: GridImageAdapter? = null

    /**
     * 优惠券列表
     */
    private var couponList: MutableList<CouponModel.DataBean> = ArrayList()
    /**
     * Empty means no coupon is sent with the order. A coupon result without the id extra still
     * sets it to "0".
     */
    private var couponId = ""

    /**
     * Server URLs of the uploaded pictures. A non-empty list means the current selection is
     * already uploaded, so a repeated submit skips the upload; a new selection clears it.
     */
    private var orderImgUrlList: MutableList<String> = ArrayList()
    /**
     * Filled by a successful submit; wxPreOrder, queryOrderPayState and toPaySuccess all read its
     * orderId and orderNumber.
     */
    private var commitResult: OrderCommitResult.DataBean = OrderCommitResult.DataBean()

    /**
     * Signed prepayment fields from pay/unifiedOrder, copied into the WeChat request by toPay.
     */
    private var wxParams: WxPreOrderParams.DataBean = WxPreOrderParams.DataBean()

    override fun setContentView(): Int {
        return R.layout.activity_img_order_commit
    }

    override fun initView() {
        super.initView()

        StatusBarUtil.setFakeBar(this, disease_commit_bar)

        //注册微信支付反馈监听
        val filter = IntentFilter()
        // The receiver is registered for this action here and unregistered in onDestroy, so each
        // activity instance owns exactly one registration.
        filter.addAction("wx pay action")
        registerReceiver(receiver, filter)

        title_bar.setLeftOnClickListener(object : OnMultiClickListener() {
            override fun onMultiClick(v: View?) {
                // The text "支付" means an order already exists, so leaving still reports result
                // 200, the same code toPaySuccess sets.
                if ("支付" == btn_commit.text.toString()) {
                    setResult(200)
                }
                finish()
            }
        })
        // The loading state stays until the coupon request answers, and a reload from the error
        // states repeats that request.
        loading_view.setStatue(BaseNetView.LOADING)

        coupon.setOnClickListener(this)
        btn_commit.setOnClickListener(this)

        intent.extras?.let {
            targetName = "${it.getString("key order target name")}"
            teamTypeId = if (it.getString("key order team type id") != null) "${it.getString("key order team type id")}" else ""
            teamId = "${it.getString("key order team id")}"
            typeId = "${it.getString("key order type id")}"
            rescueCardMemberId = "${it.getString("key rescue card member id")}"

            // Both labels show the full price until a coupon is chosen, after which actual_pay
            // shows the reduced amount.
            price = "${it.getString("key order price")}".toInt()

            price_txt.setRightString(PriceUtil().getPrice("${it.getString("key order price")}".toInt(), 100))
            actual_pay.setRightString(PriceUtil().getPrice("${it.getString("key order price")}".toInt(), 100))

            doctorInfoId = "${it.getString("key order doctor id")}"
        }

        // A tap on the grid itself opens the camera, while the adapter's add button opens the
        // multi-picture picker.
        img_recycler.setOnClickListener(this)

        initWidget()

        content_edit.hint = "请详细描述您的病情症状，曾经做过的检查和治疗情况"
        content_edit.addTextChangedListener(object : TextWatcher {
            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
                // Only shows the count against 200; this watcher does not stop longer input.
                limit_txt.text = "${s.length}/200"
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun afterTextChanged(s: Editable?) {
            }
        })
    }

    override fun initData() {
        super.initData()

        // Coupons are looked up by the same id that commitOrder later sends, team or doctor.
        if ("5" == teamTypeId) {
            getCoupons(teamId)
            loading_view.setReLoadDataListener(object : BaseNetView.ReLoadDataListener {
                override fun reLoadData() {
                    getCoupons(teamId)
                }
            })
        } else {
            getCoupons(doctorInfoId)
            loading_view.setReLoadDataListener(object : BaseNetView.ReLoadDataListener {
                override fun reLoadData() {
                    getCoupons(doctorInfoId)
                }
            })
        }
    }

    /**
     * 查询可用优惠卷
     */
    private fun getCoupons(id: String?) {
        // Cleared before each request so a reload does not append the same coupons twice.
        couponList.clear()
        val params = HttpParams()
        params.put("id", id)
        AsyncEasyHttp.create(this).params(params).post("patient/orders/coupons").execute(object :
                AsyncEasyHttp.EasyHttpCallBack {
            override fun success(result: String) {
                loading_view.setStatue(BaseNetView.GONE)
                val model = JsonUtil.toObject(result, CouponModel::class.java)
                // The label "暂无优惠券" also works as state: onMultiClick checks for it to keep the
                // coupon picker closed.
                if (model.data == null || model.data.size == 0) {
                    coupon.setRightString("暂无优惠券")
                    coupon.setRightIcon(null)
                } else {
                    couponList.addAll(model.data)
                    coupon.setRightString("请选择优惠券")
                    coupon.setRightIcon(R.mipmap.zxdd_icon_rightarrow)
                }
            }

            override fun noDataSuccess(result: String) {
                // A reply without data and a network failure show different error views, and both
                // offer the reload listener.
                loading_view.setStatue(BaseNetView.ERROR_DATA)
            }

            override fun fail(ex: Exception) {
                loading_view.setStatue(BaseNetView.ERROR_NETWORK)
            }

            override fun loginCallBack() {
            }
        })
    }

    override fun onMultiClick(v: View) {
        super.onMultiClick(v)
        when (v.id) {
            R.id.img_recycler -> {
                intentCamera(this)
            }
            R.id.coupon -> {
                // No coupons were found, so there is nothing to pick.
                if ("暂无优惠券" == coupon.rightString) {
                    return
                }
                val bundle = Bundle()
                bundle.putSerializable("key coupon list", couponList as Serializable)
                val intent = Intent(this, SelectCouponListActivity::class.java)
                intent.putExtras(bundle)
                // Request code 1 is what onActivityResult matches to read the chosen coupon back.
                startActivityForResult(intent, 1)
            }
            R.id.btn_commit -> {
                // The description is the only required input; pictures and a coupon are optional.
                if (TextUtils.isEmpty(content_edit.text.toString())) {
                    ToastUtil.showShort("请详细描述您的病情症状，曾经做过的检查和治疗情况")
                    return
                }
                // "提交" means no order exists yet. After a submit whose payIs is "1" the text
                // becomes "支付", so a later tap only retries the payment and does not create a
                // second order.
                if ("提交" == btn_commit.text.toString()) {
                    // Upload only when pictures are selected and not yet uploaded. If the upload
                    // succeeded but the submit failed, the next tap submits directly with the
                    // stored URLs.
                    if ((imgList.isNotEmpty()) && (orderImgUrlList.size <= 0)) {
                        uploadImgs()
                    } else {
                        commitOrder()
                    }
                } else {
                    wxPreOrder()
                }
            }
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        //返回优惠券
        if (1 == requestCode && 200 == resultCode) {
            data?.let {
                couponId = "${it.getIntExtra("key order coupon id", 0)}"
                val price = it.getIntExtra("key coupon price", 0)
                coupon.setRightString("-${PriceUtil().getPrice(price, 100)}")
                // The payable amount is floored at zero. For example, a price of 5000 with a
                // coupon of 1000 shows 4000, while a coupon of 6000 shows 0.
                if (this.price - price > 0) {
                    actual_pay.setRightString(PriceUtil().getPrice((this.price - price), 100))
                } else {
                    actual_pay.setRightString(PriceUtil().getPrice(0, 100))
                }
            }
        }

        if (resultCode == RESULT_OK) {
            when (requestCode) {
                // Picker results arrive under PictureConfig.CHOOSE_REQUEST. The new selection replaces imgList
                // rather than adding to it, and drops the URLs of the images uploaded before.
                PictureConfig.CHOOSE_REQUEST -> {
                    var selectList = PictureSelector.obtainMultipleResult(data)
                    imgList.clear()
                    imgList.addAll(selectList)
                    orderImgUrlList.clear()
                    adapter!!.setList(imgList)
                    adapter!!.notifyDataSetChanged()
                }
            }
        }
    }

    /**
     * Uploads every selected picture in one request and, only on success, goes straight on to
     * commitOrder.
     */
    private fun uploadImgs() {
        val back = object : UIProgressResponseCallBack() {
            override fun onUIResponseProgress(bytesRead: Long, contentLength: Long, done: Boolean) {

            }
        }

        val params = HttpParams()
        val files: ArrayList<File> = arrayListOf()
        imgList.forEach {
            // Uses the compressed file when the picker produced one; otherwise it resolves a file
            // path from the media path.
            var compressPath = it.compressPath
            if (null == compressPath) {
                compressPath = MediaUtil().getRealPathFromURI(it.path, this)
            }
            files.add(File(compressPath))
        }
        // All files are sent under the single key "files"; the progress callback does nothing with
        // the progress it receives.
        params.putFileParams("files", files, back)
        AsyncEasyHttp.create(this).post("patient/orders/upload").loading(LoadingDialog(this)).params(params).execute(object : AsyncEasyHttp.EasyHttpCallBack {
            override fun success(result: String) {
                // A TypeToken is needed because Gson cannot learn the generic List<String> element
                // type from a class literal.
                val type = object : TypeToken<PageBaseModel<List<String>>>() {}.type
                val model: PageBaseModel<List<String>> = Gson().fromJson(result, type)
                orderImgUrlList.clear()
                orderImgUrlList.addAll(model.data)
                commitOrder()
            }

            // On either failure orderImgUrlList stays empty, so the next tap uploads again.
            override fun noDataSuccess(result: String) {
                val model = JsonUtil.toObject(result, BaseModel::class.java)
                ToastUtil.showShort(model.message)
            }

            override fun fail(ex: Exception) {
                ToastUtil.showShort("网络异常，请稍后重试")
            }

            override fun loginCallBack() {
            }
        })
    }

    /**
     * Builds the order from the stored extras and the description, and adds pictures and coupon
     * only when present. Its success branch decides between paying and finishing.
     */
    private fun commitOrder() {
        val param = OrderParam()
        param.rescueCardMemberId = rescueCardMemberId
        param.typeId = typeId
        param.content = content_edit.text.toString()
        param.teamTypeId = teamTypeId
        param.targetName = targetName

        if (orderImgUrlList.isNotEmpty()) {
            param.orderImgUrlList = orderImgUrlList
        }

        if (!TextUtils.isEmpty(couponId)) {
            param.couponId = couponId
        }

        // Exactly one of teamId or doctorInfoId is sent, chosen by the same "5" test used for the
        // coupons.
        if ("5" == teamTypeId) {
            param.teamId = teamId
        } else {
            param.doctorInfoId = doctorInfoId
        }

        // Sent as a request body with executeBody, unlike the other calls here, which use form
        // params.
        AsyncEasyHttp.create(this).post("patient/orders/submit")
                .loading(LoadingDialog(this)).requestBody(param).executeBody(object : AsyncEasyHttp.EasyHttpCallBack {
                    override fun success(result: String) {
                        val result = JsonUtil.toObject(result, OrderCommitResult::class.java)
                        commitResult = result.data

                        // Once the order exists its coupon is fixed, so the coupon row stops
                        // reacting.
                        coupon.isClickable = false

                        // "2" goes straight to the success screen and "1" starts payment; any
                        // other value leaves the screen as it is.
                        if ("2" == result.data.payIs) {
                            toPaySuccess()
                        } else if ("1" == result.data.payIs) {
                            btn_commit.text = "支付"
                            wxPreOrder()
                        }
                    }

                    override fun noDataSuccess(result: String) {
                        val result = JsonUtil.toObject(result, OrderCommitResult::class.java)
                        // Falls back to a generic message when the body or its message cannot be
                        // read.
                        if (result == null || result.message == null) {
                            ToastUtil.showShort("订单提交失败，请稍后重试")
                        } else {
                            ToastUtil.showShort(result.message)
                        }
                    }

                    override fun fail(ex: Exception) {
                        ToastUtil.showShort("订单提交失败，请稍后重试")
                    }

                    override fun loginCallBack() {
                    }
                })
    }

    private fun initWidget() {
        val manager = FullyGridLayoutManager(this, 3, GridLayoutManager.VERTICAL, false)
        img_recycler.layoutManager = manager
        adapter = GridImageAdapter(this, onAddPicClickListener)
        adapter!!.setList(imgList)
        adapter!!.setSelectMax(9)
        img_recycler.adapter = adapter
        adapter!!.setOnItemClickListener((object : GridImageAdapter.OnItemClickListener {
            override fun onItemClick(position: Int, v: View?) {
                //预览图片
                if (imgList.isNotEmpty()) {
                    PictureSelector.create(this@ImgOrderCommitActivity)
                            .externalPicturePreview(position, imgList, 0)
                }
            }
        }))
    }

    private val onAddPicClickListener = object : GridImageAdapter.onAddPicClickListener {
        override fun onAddPicClick() {
            multiPicture(this@ImgOrderCommitActivity, 9, imgList)
        }
    }

    private fun wxPreOrder() {
        // Guards against a payment attempt before any order has been submitted.
        if (commitResult.orderId == null) {
            return
        }

        val params = HttpParams()
        params.put("orderId", commitResult.orderId)
        params.put("orderNumber", commitResult.orderNumber)

        AsyncEasyHttp.create(this).params(params).loading(LoadingDialog(this)).post("pay/unifiedOrder")
                .execute(object : AsyncEasyHttp.EasyHttpCallBack {
                    override fun success(result: String) {
                        val params = JsonUtil.toObject(result, WxPreOrderParams::class.java)
                        wxParams = params.data

                        // "FAIL" shows the server message and "NOT_PAYMENT" goes to success; any
                        // other code, including none, continues to the WeChat payment.
                        when(params.data.return_code) {
                            "FAIL" -> {
                                ToastUtil.showShort(params.message)
                                return
                            }
                            "NOT_PAYMENT" -> {
                                toPaySuccess()
                                return
                            }
                        }

                        toPay()
                    }

                    override fun noDataSuccess(result: String) {
                        val model = JsonUtil.toObject(result, BaseModel::class.java)
                        ToastUtil.showShort(model.message)
                    }

                    override fun fail(ex: Exception) {
                        ToastUtil.showShort("调起支付失败，请稍后重试")
                    }

                    override fun loginCallBack() {
                    }
                })
    }

    /**
     * Copies the signed fields one to one into a WeChat PayReq and sends it through the shared
     * api. The outcome arrives later as the broadcast handled by receiver.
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

    /**
     * 收到微信支付反馈后查询订单支付状态
     */
    private val receiver = object : BroadcastReceiver() {
        // The intent's content is ignored; every broadcast with the registered action leads to a
        // server query, so the server decides whether payment happened.
        override fun onReceive(context: Context?, intent: Intent?) {
            queryOrderPayState()
        }
    }

    override fun onDestroy() {
        // Unregistered before super.onDestroy so the receiver cannot call into a destroyed
        // activity.
        unregisterReceiver(receiver)
        super.onDestroy()
    }

    private fun queryOrderPayState() {
        val params = HttpParams()
        // The payment query identifies the order by its order number, not by orderId.
        params.put("outTradeNo", commitResult.orderNumber)
        AsyncEasyHttp.create(this).params(params).post("pay/orderQuery").loading(LoadingDialog(this)).execute(object : AsyncEasyHttp.EasyHttpCallBack{
            override fun success(result: String) {
                val result = JsonUtil.toObject(result, WXPayResult::class.java)
                // Both codes must be "SUCCESS". Any other reply, and every failure below, is
                // ignored silently, and the user can tap "支付" again.
                if ("SUCCESS" == result.data.return_code && "SUCCESS" == result.data.trade_state) {
                    toPaySuccess()
                }
            }

            override fun noDataSuccess(result: String) {

            }

            override fun fail(ex: Exception) {

            }

            override fun loginCallBack() {

            }
        })
    }

    /**
     * Opens the success screen with pay type "2" and the order id, then sets result 200 and
     * finishes. This is the only success exit, whether payment was skipped, not needed or
     * confirmed.
     */
    private fun toPaySuccess() {
        val bundle = Bundle()
        bundle.putString("key pay type", "2")
        bundle.putString("key id", commitResult.orderId)
        val intent = Intent(this, PaySuccessActivity::class.java)
        intent.putExtras(bundle)
        startActivityForResult(intent, Constant.RequestCode.REQUEST_CODE_NEW)
        setResult(200)
        finish()
    }
}
