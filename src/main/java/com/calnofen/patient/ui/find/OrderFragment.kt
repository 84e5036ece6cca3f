/*
 * Shows one tab of the patient's order list, filtered by an order state picked from the pager
 * position, and runs the actions each order row offers. getList pages orders from the server five
 * at a time into a recycler adapter whose binding sets icons, texts and buttons from the order
 * type, state and payment flag. The pay button requests a server-side unified order and passes the
 * returned data to the WeChat SDK. A broadcast receiver registered in initView then queries the
 * payment using the order number saved by wxPreOrder, so that call must come first.
 */
package com.calnofen.patient.ui.find

import android.app.Activity
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.landetia.adapter.BaseRecyclerAdapter
import com.landetia.adapter.BaseRecyclerHolder
import com.landetia.utils.JsonUtil
import com.landetia.utils.ToastUtil
import com.landetia.views.OnMultiClickListener
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.calnofen.patient.BaseModelFragment
import com.calnofen.patient.Constants
import com.calnofen.patient.MyApplication
import com.calnofen.patient.R
import com.calnofen.patient.logic.network.AsyncEasyHttp
import com.calnofen.patient.logic.network.AsyncListEasyHttp
import com.calnofen.patient.model.BaseModel
import com.calnofen.patient.model.EffectModel
import com.calnofen.patient.model.OrderModel
import com.calnofen.patient.model.PageBaseModel
import com.calnofen.patient.model.WXPayResult
import com.calnofen.patient.model.WxPreOrderParams
import com.calnofen.patient.ui.chat.ChatRecordActivity
import com.calnofen.patient.ui.chat.GroupChatActivity
import com.calnofen.patient.util.PriceUtil
import com.calnofen.patient.widget.BaseNetView
import com.calnofen.patient.widget.LoadingDialog
import com.ogaclejapan.smarttablayout.utils.v4.FragmentPagerItem
import com.tencent.mm.opensdk.modelpay.PayReq
import com.zhouyou.http.model.HttpParams
import kotlinx.android.synthetic.main.fragment_order.*

import java.io.Serializable
import com.landetia.Constant

/**
 * Lifecycle order matters: initView registers the payment receiver and sets up the list view,
 * initData builds the adapter and loads page 1, and onDestroy unregisters the receiver.
 */
class OrderFragment : BaseModelFragment() {
    private lateinit var adapter: BaseRecyclerAdapter<OrderModel>
    /**
     * Set by wxPreOrder and read by toPaySuccess as the order id passed to the success screen.
     */
    private var orderId: String = ""
    /**
     * Set by wxPreOrder and sent as outTradeNo by queryOrderPayState; toPaySuccess clears it once
     * payment is done.
     */
    private var orderNumber: String = ""
    /**
     * Set from the row's type in the pay click, just before wxPreOrder, and forwarded to the
     * success screen as the pay type.
     */
    private var orderType: String = ""
    /**
     * Value from the string array at this tab's pager position; when empty, getList sends no state
     * filter.
     */
    private var state: String = ""
    /**
     * Last page confirmed by the server; load-more asks for pageNum + 1, and pull-to-refresh
     * resets it to 1.
     */
    private var pageNum = 1
    /**
     * Holds the latest unified-order response data so that toPay can build the WeChat request from
     * it.
     */
    private var wxParams: WxPreOrderParams.DataBean = WxPreOrderParams.DataBean()

    override fun setContentView(): Int {
        return R.layout.fragment_order
    }

    override fun initView() {
        super.initView()
        // Starts in the loading state; getList's callbacks later switch it to hidden, no data or
        // an error.
        loading_view.setStatue(BaseNetView.LOADING)
        loading_view.setReLoadDataListener(object : BaseNetView.ReLoadDataListener {
            override fun reLoadData() {
                // A reload from the error or empty view always restarts from page 1.
                getList(1)
            }
        })
        val layoutManager = LinearLayoutManager(context)
        order_fragment_recycler.layoutManager = layoutManager

        //微信支付的结果回调
        val filter = IntentFilter()
        filter.addAction("wx pay action")
        // Registered on the host context and paired with unregisterReceiver in onDestroy; if
        // either call is removed, the receiver leaks or fails to unregister.
        context?.registerReceiver(receiver, filter)
    }

    override fun initData() {
        super.initData()
        //获取订单状态
        val position = FragmentPagerItem.getPosition(arguments)
        // The pager position indexes the state array directly, so the array needs at least as many
        // entries as there are tabs.
        state = resources.getStringArray(R.array.str_arr_order_state)[position]

        //初始化适配器
        val list = arrayListOf<OrderModel>()
        // The adapter starts empty and is filled by getList; page 1 replaces its data and later
        // pages go to updateData.
        adapter = object : BaseRecyclerAdapter<OrderModel>(context, list, R.layout.item_order) {
            override fun convert(
                holder: BaseRecyclerHolder, bean: OrderModel, position: Int, isScrolling: Boolean
            ) {

                holder.setText(R.id.my_order_doctor_name, bean.targetName)

                //判断咨询类型：图文，电话，视频，并显示对应的时间
                val type = bean.type
                // Type 2 hides the time line, while types 3 and 4 show "通话时间" with "无" when
                // intentionTime is empty; any other type leaves the icon and time view as they
                // were.
                when {
                    2 == type -> {
                        (holder.getView(R.id.iv_order_type) as ImageView).setImageResource(R.mipmap.ysxq_icon_pic)
                        (holder.getView(R.id.intention_time) as TextView).visibility = View.GONE
                    }
                    3 == type -> {
                        (holder.getView(R.id.iv_order_type) as ImageView).setImageResource(R.mipmap.ysxq_icon_tel)
                        (holder.getView(R.id.intention_time) as TextView).visibility = View.VISIBLE
                        holder.setText(R.id.intention_time,
                                "通话时间：${if (TextUtils.isEmpty(bean.intentionTime)) "无" else bean.intentionTime}")
                    }
                    4 == type -> {
                        (holder.getView(R.id.iv_order_type) as ImageView).setImageResource(R.mipmap.ysxq_icon_vedio)
                        (holder.getView(R.id.intention_time) as TextView).visibility = View.VISIBLE
                        holder.setText(R.id.intention_time,
                                "通话时间：${if (TextUtils.isEmpty(bean.intentionTime)) "无" else bean.intentionTime}")
                    }
                    else -> {
                    }
                }
                //订单状态
                bean.isState?.apply {
                    //根据不同状态显示对应的文字和时间
                    when {
                        // With a null isState the whole block is skipped and the status texts keep
                        // what the view showed before; values other than 5, 10, 15 or 20 also
                        // change nothing.
                        5 == this -> {
                            holder.setText(R.id.consult_type, "待接受")
                            holder.getView<TextView>(R.id.time_txt).visibility = View.GONE
                        }
                        10 == this -> {
                            holder.setText(R.id.consult_type, "咨询中")
                            holder.setText(R.id.time_txt, "开始时间：${bean.takeTime}")
                            holder.getView<TextView>(R.id.time_txt).visibility = View.VISIBLE
                        }
                        15 == this -> {
                            holder.setText(R.id.consult_type, "已完成")
                            holder.getView<TextView>(R.id.time_txt).visibility = View.GONE
                        }
                        20 == this -> {
                            holder.setText(R.id.consult_type, "已关闭")
                            holder.setText(R.id.time_txt, "关闭时间：${bean.closeTime}")
                            holder.getView<TextView>(R.id.time_txt).visibility = View.VISIBLE
                        }
                    }
                }
                //订单名称
                holder.setText(R.id.typeName, "订单名称：${bean.typeName}")

                //订单周期
                holder.setText(R.id.order_cycle, "订单周期：${bean.cycle}天")

                //订单金额
                val price = PriceUtil().getPrice(bean.price.toInt(), 100)
                // The raw price is converted to an Int and passed to PriceUtil with 100 before
                // being shown.
                holder.setText(R.id.order_price, "订单金额：${price}")

                //订单创建时间
                holder.setText(R.id.order_time, "创建时间：${bean.createdAt}")

                //根据订单是否支付，是否是图文,是否完成打开不同的按钮
                bean.isPayment?.apply {
                    // isPayment 5 shows only the pay button and hides the status label; 10 shows
                    // the label and picks the other buttons from type and state. A null flag skips
                    // this block, and any other value leaves the buttons unchanged.
                    when {
                        5 == this -> {
                            holder.getView<Button>(R.id.to_pay).visibility = View.VISIBLE
                            holder.getView<Button>(R.id.consult_again).visibility = View.GONE
                            holder.getView<Button>(R.id.view_record).visibility = View.GONE
                            holder.getView<Button>(R.id.to_chat).visibility = View.GONE
                            holder.getView<TextView>(R.id.consult_type).visibility = View.GONE
                        }
                        10 == this -> {
                            holder.getView<TextView>(R.id.consult_type).visibility = View.VISIBLE
                            // For type 2, pending (5) shows no button, in consultation (10) only
                            // the chat button, completed (15) consult-again and view-record, and
                            // closed (20) only consult-again.
                            when {
                                //图文咨询
                                2 == bean.type -> {
                                    //订单状态：待接受，咨询中，已完成
                                    when {
                                        //待接受
                                        5 == bean.isState -> {
                                            holder.getView<Button>(R.id.to_pay).visibility = View.GONE
                                            holder.getView<Button>(R.id.consult_again).visibility = View.GONE
                                            holder.getView<Button>(R.id.view_record).visibility = View.GONE
                                            holder.getView<Button>(R.id.to_chat).visibility = View.GONE

                                        }
                                        //咨询中
                                        10 == bean.isState -> {
                                            holder.getView<Button>(R.id.to_pay).visibility = View.GONE
                                            holder.getView<Button>(R.id.consult_again).visibility = View.GONE
                                            holder.getView<Button>(R.id.view_record).visibility = View.GONE
                                            holder.getView<Button>(R.id.to_chat).visibility = View.VISIBLE
                                        }
                                        //已完成
                                        15 == bean.isState -> {
                                            holder.getView<Button>(R.id.to_pay).visibility = View.GONE
                                            holder.getView<Button>(R.id.consult_again).visibility = View.VISIBLE
                                            holder.getView<Button>(R.id.view_record).visibility = View.VISIBLE
                                            holder.getView<Button>(R.id.to_chat).visibility = View.GONE
                                        }
                                        //已关闭
                                        20 == bean.isState -> {
                                            holder.getView<Button>(R.id.to_pay).visibility = View.GONE
                                            holder.getView<Button>(R.id.consult_again).visibility = View.VISIBLE
                                            holder.getView<Button>(R.id.view_record).visibility = View.GONE
                                            holder.getView<Button>(R.id.to_chat).visibility = View.GONE
                                        }
                                    }
                                }
                                //咨询类型，电话，视频
                                3 == bean.type || 4 == bean.type -> {
                                    //已完成或已关闭时可再次咨询
                                    when {
                                        // Types 3 and 4 never show pay, record or chat;
                                        // consult-again appears only for states 15 and 20.
                                        15 == bean.isState || 20 == bean.isState -> {
                                            holder.getView<Button>(R.id.consult_again).visibility = View.VISIBLE
                                        }
                                        else -> {
                                            holder.getView<Button>(R.id.consult_again).visibility = View.GONE
                                        }
                                    }
                                    holder.getView<Button>(R.id.to_pay).visibility = View.GONE
                                    holder.getView<Button>(R.id.view_record).visibility = View.GONE
                                    holder.getView<Button>(R.id.to_chat).visibility = View.GONE
                                }
                            }
                        }
                    }
                }
                // Listeners are attached on every bind, so each one captures the bean of the row
                // now shown in this holder.
                holder.getView<Button>(R.id.to_pay).setOnClickListener(object : OnMultiClickListener() {
                    override fun onMultiClick(v: View?) {
                        // orderType has to be stored before wxPreOrder, because toPaySuccess may
                        // run from that call's callback and reads it.
                        orderType = bean.type.toString()
                        wxPreOrder(bean.id.toInt(), bean.orderNumber)
                    }
                })
                holder.getView<Button>(R.id.consult_again).setOnClickListener(object : OnMultiClickListener() {
                    override fun onMultiClick(v: View?) {
                        // teamTypeId 0 checks the doctor (tag "0", doctorInfoId) and 5 checks the
                        // team (tag "1", teamId); any other value does nothing on click.
                        when (bean.teamTypeId) {
                            0 -> {
                                getEffect("0", bean.doctorInfoId.toString())

                            }
                            5 -> {
                                getEffect("1", bean.teamId.toString())

                            }
                        }
                    }
                })
                // 查看聊天记录
                if ("2" == bean.type.toString()) {
                    // The record and chat listeners are only set for type 2 rows, the only type
                    // whose binding can show these buttons.
                    holder.getView<Button>(R.id.view_record).setOnClickListener(object : OnMultiClickListener() {
                        override fun onMultiClick(v: View?) {
                            val bundle = Bundle()
                            bundle.putString("key order id", bean.id.toString())
                            bundle.putString("key order type name", bean.typeName)
                            bundle.putString("key order team type id", bean.teamTypeId.toString())
                            bundle.putString("key order target name", bean.targetName)
                            // Launched with REQUEST_CODE_NEW, which onActivityResult does not
                            // handle, so returning from the record screen does not reload the
                            // list.
                            startActivityForResult(Intent(this@OrderFragment.context, ChatRecordActivity::class.java)
                                    .putExtras(bundle),
                                    Constant.RequestCode.REQUEST_CODE_NEW)

                        }
                    })
                    holder.getView<Button>(R.id.to_chat).setOnClickListener(object : OnMultiClickListener() {
                        override fun onMultiClick(v: View?) {
                            val bundle = Bundle()
                            bundle.putInt("chatType", 2)
                            bundle.putString("userId", bean.conversationId)
                            bundle.putString("key title", bean.typeName)
                            bundle.putString("key order type name", bean.typeName)
                            // The cast to Serializable throws if imUserVOList is not Serializable.
                            bundle.putSerializable("key group member list", bean.imUserVOList as Serializable)
                            bundle.putString("key order id", bean.id.toString())
                            // A teamTypeId of 0 sends "0" as the team id; any other value sends
                            // the order's teamId.
                            if (0 == bean.teamTypeId) {
                                bundle.putString("key order team id", "0")
                            } else {
                                bundle.putString("key order team id", bean.teamId.toString())
                            }
                            // The global in-group-chat flag is raised before launching;
                            // onActivityResult clears it when request code 2 returns.
                            Constants.IntentValue.IN_GROUP_CHAT = true
                            bundle.putInt("key order team type id", bean.teamTypeId)
                            bundle.putString("key order doctor id", bean.doctorInfoId.toString())
                            bundle.putString("key order target name", bean.targetName)
                            // Request code 2 is the value onActivityResult checks to clear the
                            // chat flag and reload page 1.
                            startActivityForResult(Intent(this@OrderFragment.context, GroupChatActivity::class.java)
                                    .putExtras(bundle),
                                    2)
                        }
                    })
                }
            }

        }

        order_fragment_recycler.adapter = adapter
        adapter.setOnItemClickListener(object : BaseRecyclerAdapter.OnItemClickListener<OrderModel> {
            override fun onItemClick(view: RecyclerView?, view1: View?, model: OrderModel, i: Int) {
                // Only phone (3) and video (4) orders open a detail screen on row tap; other types
                // ignore taps.
                if (3 == model.type || 4 == model.type) {
                    val bundle = Bundle()
                    bundle.putString("key id", model.id.toString())
                    bundle.putString("key order type", model.type.toString())
                    startActivityForResult(Intent(context, TelOrVideoOrderDetailActivity::class.java)
                            .putExtras(bundle),
                            Constant.RequestCode.REQUEST_CODE_NEW)
                }
            }

        })

        // pageNum is still 1 here, so the first load fills the list from page 1.
        getList(pageNum)
        //刷新
        refreshOrLoad()
    }


    private fun refreshOrLoad() {
        refresh_layout.setOnRefreshListener {
            //下拉刷新
            pageNum = 1
            getList(pageNum)
            // The refresh spinner is closed right after the request is sent, not when it returns.
            refresh_layout.finishRefresh()
        }
        refresh_layout.setOnLoadMoreListener {
            //上拉加载更多，页码在请求成功后更新
            getList(pageNum + 1)
            refresh_layout.finishLoadMore()
        }
    }


    /**
     * requestPage picks which page to fetch, and the callbacks use it to decide whether an empty
     * or failed result should replace the list view with a status screen.
     */
    private fun getList(requestPage: Int) {
        val params = HttpParams()
        params.put("pageNum", requestPage.toString())
        params.put("pageSize", "5")
        if (!TextUtils.isEmpty(state)) {
            params.put("state", state)
        }

        // The context is cast to Activity, so this needs the fragment to be attached to an
        // activity.
        AsyncListEasyHttp.create(context as Activity, OrderModel::class.java)
                .post("patient/orders/list")
                .params(params)
                .execute(object : AsyncListEasyHttp.EasyHttpCallBack {
                    override fun success(isLastPage: Boolean, page: Int, isNextPage: Boolean, result: String) {

                        loading_view.setStatue(BaseNetView.GONE)
                        // A TypeToken keeps the generic List<OrderModel> type so that Gson can
                        // deserialize the JSON array.
                        val type = object : TypeToken<List<OrderModel>>() {}.type
                        val list = Gson().fromJson<List<OrderModel>>(result, type)

                        // pageNum follows the server's page number only when one of the paging
                        // flags is set; otherwise it keeps its previous value.
                        if (isNextPage || isLastPage) {
                            this@OrderFragment.pageNum = page
                        }
                        // The server-reported page, not requestPage, decides between replacing the
                        // list and passing it to updateData.
                        if (page == 1) {
                            adapter.initData(list)
                        } else {
                            adapter.updateData(list)
                        }

                    }

                    override fun loginCallBack() {

                    }

                    override fun noDataSuccess(result: String) {

                        // An empty result on a later page leaves the rows already loaded in place;
                        // only page 1 shows the no-data view.
                        if (requestPage == 1) loading_view.setStatue(BaseNetView.NO_DATA)
                    }

                    override fun requestFail(result: String) {

                        if (requestPage == 1) loading_view.setStatue(BaseNetView.ERROR_DATA)
                    }

                    override fun fail(e: Exception) {

                        // Unlike the other failure paths, a network exception shows the error view
                        // whatever page was requested.
                        loading_view.setStatue(BaseNetView.ERROR_NETWORK)
                    }
                })

    }

    /**
     * 调用统一下单接口
     */
    fun wxPreOrder(id: Int, orderNum: String) {
        // Both values are saved so that the payment broadcast and the success screen can later
        // refer to this order.
        orderId = id.toString()
        orderNumber = orderNum

        val params = HttpParams()
        params.put("orderId", id.toString())
        params.put("orderNumber", orderNum)
        AsyncEasyHttp.create(context as Activity)
                .params(params)
                .loading(LoadingDialog(context))
                .post("pay/unifiedOrder")
                .execute(object : AsyncEasyHttp.EasyHttpCallBack {

                    override fun success(result: String) {
                        val params = JsonUtil.toObject(result, WxPreOrderParams::class.java)
                        // Saved before the return_code check, so toPay always reads the data from
                        // this response.
                        wxParams = params.data
                        // "FAIL" shows the server message and stops, "NOT_PAYMENT" skips WeChat
                        // and goes straight to the success screen, and any other code continues to
                        // toPay.
                        when (params.data.return_code) {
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

                    override fun loginCallBack() {

                    }

                    override fun noDataSuccess(result: String) {
                        // An empty response and a failed request both show the same retry message.
                        ToastUtil.showShort("调起支付失败，请稍后重试")
                    }

                    override fun fail(e: Exception) {
                        ToastUtil.showShort("调起支付失败，请稍后重试")
                    }
                })
    }

    private fun toPay() {
        val req = PayReq()
        req.appId = wxParams.appid
        req.partnerId = wxParams.partnerid
        req.prepayId = wxParams.prepayid
        req.nonceStr = wxParams.noncestr
        req.timeStamp = wxParams.timestamp
        req.packageValue = wxParams.packageX
        req.sign = wxParams.sign
        // Only sends the request to WeChat; the outcome arrives later through the broadcast that
        // calls queryOrderPayState.
        MyApplication.api.sendReq(req)
    }

    private fun toPaySuccess() {
        // Clearing orderNumber marks the order as settled, so a later broadcast does not query it
        // again.
        orderNumber = ""
        val bundle = Bundle()
        bundle.putString("key pay type", orderType)
        bundle.putString("key id", orderId)
        // Launched with REQUEST_CODE_NEW, which onActivityResult ignores; the list reload after
        // payment comes from queryOrderPayState.
        startActivityForResult(Intent(context, PaySuccessActivity::class.java)
                .putExtras(bundle),
                Constant.RequestCode.REQUEST_CODE_NEW)
    }

    /**
     * 微信支付结果回调
     */
    private val receiver: BroadcastReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            // The broadcast's content is ignored; the payment state is always asked from the
            // server using the saved orderNumber.
            queryOrderPayState()
        }
    }

    private fun queryOrderPayState() {
        val params = HttpParams()
        params.put("outTradeNo", orderNumber)

        AsyncEasyHttp
                .create(context as Activity)
                .params(params)
                .post("pay/orderQuery")
                .loading(LoadingDialog(context))
                .execute(object : AsyncEasyHttp.EasyHttpCallBack {

                    override fun success(result: String) {
                        val payResult = JsonUtil.toObject(result, WXPayResult::class.java)
                        // Both return_code and trade_state must be "SUCCESS"; any other result,
                        // empty response or failure does nothing, so the list and screen stay as
                        // they are.
                        if ("SUCCESS" == payResult.data.return_code && "SUCCESS" == payResult.data.trade_state) {
                            //微信接口返回支付成功，跳转到支付成功界面
                            toPaySuccess()
                            // Page 1 is reloaded so the order's new payment state replaces its old
                            // row.
                            getList(1)
                        }
                    }

                    override fun loginCallBack() {

                    }

                    override fun noDataSuccess(result: String) {
                    }

                    override fun fail(e: Exception) {
                    }

                })

    }

    override fun onDestroy() {
        // Pairs with registerReceiver in initView; skipping it would leak the receiver past the
        // fragment.
        context?.unregisterReceiver(receiver)
        super.onDestroy()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only the group chat launch uses request code 2; the other screens, launched with
        // REQUEST_CODE_NEW, cause no reload here.
        if (2 == requestCode) {
            Constants.IntentValue.IN_GROUP_CHAT = false
            getList(1)
        }
    }

    override fun onFragmentVisibleChange(isVisible: Boolean) {
        super.onFragmentVisibleChange(isVisible)
        // Every time the tab becomes visible, page 1 is fetched again, so switching tabs resets
        // paging to the first page.
        if (isVisible) {
            getList(1)
        }
    }

    /**
     * tag "0" asks about a doctor and tag "1" about a team, and tagId is sent as that entity's id;
     * the same pair decides which screen opens.
     */
    internal fun getEffect(tag: String, tagId: String) {
        val params = HttpParams()
        params.put("type", tag)
        params.put("id", tagId)
        AsyncEasyHttp.create(context as Activity)
                .post("patient/orders/isEffect")
                .params(params)
                .execute(object : AsyncEasyHttp.EasyHttpCallBack {
                    override fun success(result: String) {
                        val type = object : TypeToken<PageBaseModel<EffectModel>>() {}.type
                        val model = Gson().fromJson<PageBaseModel<EffectModel>>(result, type)
                        // The destination opens only when the server reports isEffect; otherwise
                        // its msg is shown as a toast.
                        if (model.data.isEffect) {
                            val bundle = Bundle()
                            bundle.putString("key id", tagId)
                            // "0" opens the doctor detail screen with the id; any other tag opens
                            // the team info screen.
                            if ("0" == tag) {
                                startActivityForResult(Intent(context, DoctorDetailActivity::class.java)
                                        .putExtras(bundle),
                                        Constant.RequestCode.REQUEST_CODE_NEW)
                            } else {
                                startActivityForResult(Intent(context, TeamInfoActivity::class.java)
                                        .putExtras(bundle),
                                        Constant.RequestCode.REQUEST_CODE_NEW)
                            }
                        } else {
                            ToastUtil.showShort(model.data.msg)
                        }
                    }

                    override fun loginCallBack() {

                    }

                    override fun noDataSuccess(result: String) {
                        // An empty-data reply is parsed as a BaseModel so the server's message can
                        // be shown.
                        val model = JsonUtil.toObject(result, BaseModel::class.java)
                        ToastUtil.showShort(model.message)
                    }

                    override fun fail(e: Exception) {
                        ToastUtil.showShort("网络异常，请稍后重试")
                    }

                })

    }
}
