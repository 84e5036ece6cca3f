/*
 * Lists one tab's commodity orders, five per request, filtered by a status chosen from the tab's
 * pager position, with pull-to-refresh, load-more, deletion and payment. getList feeds the adapter
 * and the loading view, and keeps pageNum as the last page the server confirmed. Payment runs in
 * two steps. First, wxPreOrder stores the order's id and number and sends the server's prepay
 * fields to the WeChat API. Later, a "wx pay action" broadcast makes queryOrderPayState check that
 * stored number and, if paid, open the success screen and reload page one. The receiver is
 * registered in initView and unregistered in onDestroy.
 */
package com.calnofen.patient.ui.mine

import android.app.Activity
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.widget.Button
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.landetia.adapter.BaseRecyclerAdapter
import com.landetia.adapter.BaseRecyclerHolder
import com.landetia.utils.DisplayUtil
import com.landetia.utils.JsonUtil
import com.landetia.utils.ToastUtil
import com.landetia.utils.glide.GlideUtil
import com.landetia.views.OnMultiClickListener
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.calnofen.patient.BaseModelFragment
import com.calnofen.patient.MyApplication
import com.calnofen.patient.R
import com.calnofen.patient.logic.network.AsyncEasyHttp
import com.calnofen.patient.logic.network.AsyncListEasyHttp
import com.calnofen.patient.model.CommodityOrderModel
import com.calnofen.patient.model.WXPayResult
import com.calnofen.patient.model.WxPreOrderParams
import com.calnofen.patient.ui.find.PaySuccessActivity
import com.calnofen.patient.util.PriceUtil
import com.calnofen.patient.widget.BaseNetView
import com.calnofen.patient.widget.LoadingDialog
import com.lxj.xpopup.XPopup
import com.lxj.xpopup.interfaces.OnConfirmListener
import com.ogaclejapan.smarttablayout.utils.v4.FragmentPagerItem
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import com.tencent.mm.opensdk.modelpay.PayReq
import com.zhouyou.http.model.HttpParams
import kotlin.math.roundToInt
import com.landetia.Constant

class CommodityOrderFragment : BaseModelFragment() {
    private lateinit var adapter: BaseRecyclerAdapter<CommodityOrderModel>
    /**
     * Set by wxPreOrder and passed as the "key id" extra by toPaySuccess; it is kept after
     * payment.
     */
    private var orderId = ""
    /**
     * Number of the last payment started; queryOrderPayState sends it as outTradeNo, and
     * toPaySuccess clears it.
     */
    private var orderNumber = ""
    /**
     * Status filter for this tab, taken from the string array entry at the pager position.
     */
    private var state = ""
    /**
     * Last page the server confirmed; load-more asks for the page after it, and refresh resets it
     * to 1.
     */
    private var pageNum = 1
    /**
     * Prepay fields from the last unifiedOrder answer, read by toPay; replaced on every answer,
     * FAIL answers included.
     */
    private var wxParams = WxPreOrderParams.DataBean()
    override fun initView() {
        super.initView()
        // LOADING is set before the first request. The callbacks later set GONE for data, NO_DATA for
        // no data, ERROR_DATA for a request failure and ERROR_NETWORK for an exception.
        requireView().findViewById<BaseNetView>(R.id.loading_view).setStatue(BaseNetView.LOADING)
        // Retry from the error or empty view always asks for page 1, which replaces the adapter's
        // data on success.
        requireView().findViewById<BaseNetView>(R.id.loading_view).setReLoadDataListener(object:BaseNetView.ReLoadDataListener{
            override fun reLoadData() {
                getList(1)
            }
        });
        var recycler = requireView().findViewById<RecyclerView>(R.id.order_fragment_recycler)
        recycler.layoutManager = LinearLayoutManager(context)

        // Any broadcast with this action triggers a pay-state query; the intent's contents are
        // never read. It is registered on the context so onDestroy can unregister the same
        // receiver object.
        val intentFilter = IntentFilter()
        intentFilter.addAction("wx pay action")
        context?.registerReceiver(receiver, intentFilter)
    }

    override fun initData() {
        super.initData()
        val position = FragmentPagerItem.getPosition(arguments)
        // Example: a fragment at pager position 2 filters by the third entry of
        // str_arr_commodity_order_state.
        state = resources.getStringArray(R.array.str_arr_commodity_order_state)[position]
        adapter =
            object : BaseRecyclerAdapter<CommodityOrderModel>(context, arrayListOf(), R.layout.item_commodity_order) {
                override fun convert(
                    holder: BaseRecyclerHolder,
                    bean: CommodityOrderModel,
                    position: Int,
                    isScrolling: Boolean
                ) {
                    holder.setText(R.id.commodity_name, bean.name)
                    // Status decides the label and which single action shows: 5 shows to_pay, 15
                    // shows confirm_receipt, 20 shows delete_order, 10 shows none. Any other
                    // status sets neither label nor buttons, so a recycled holder keeps what it
                    // showed for its previous row.
                    when (bean.status) {
                        5 -> {
                            holder.setText(R.id.order_state, "待付款")
                            holder.getView<Button>(R.id.to_pay).visibility = View.VISIBLE
                            holder.getView<Button>(R.id.delete_order).visibility = View.GONE
                            holder.getView<Button>(R.id.confirm_receipt).visibility = View.GONE
                        }
                        10 -> {
                            holder.setText(R.id.order_state, "待发货")
                            holder.getView<Button>(R.id.to_pay).visibility = View.GONE
                            holder.getView<Button>(R.id.delete_order).visibility = View.GONE
                            holder.getView<Button>(R.id.confirm_receipt).visibility = View.GONE
                        }
                        15 -> {
                            holder.setText(R.id.order_state, "待收货")
                            holder.getView<Button>(R.id.to_pay).visibility = View.GONE
                            holder.getView<Button>(R.id.delete_order).visibility = View.GONE
                            holder.getView<Button>(R.id.confirm_receipt).visibility = View.VISIBLE
                        }
                        20 -> {
                            holder.setText(R.id.order_state, "已完成")
                            holder.getView<Button>(R.id.to_pay).visibility = View.GONE
                            holder.getView<Button>(R.id.delete_order).visibility = View.VISIBLE
                            holder.getView<Button>(R.id.confirm_receipt).visibility = View.GONE
                        }
                    }
                    GlideUtil.glideImg(holder.getView(R.id.commodity_img), bean.goodsImage)
                    holder.setText(R.id.commodity_price, PriceUtil().getPrice(bean.goodsPrice, 100))
                    holder.setText(R.id.commodity_count, "x${bean.goodsNum}")
                    holder.setText(R.id.order_price, "实付款：${PriceUtil().getPrice(bean.price, 100)}")
                    // Listeners are set again on every bind, so each click acts on the bean bound
                    // to that row last.
                    holder.getView<Button>(R.id.to_pay).setOnClickListener {
                        wxPreOrder(bean.id.toInt(), bean.orderNumber)
                    }
                    // Delete asks for confirmation first; the popup is capped at 70% of the screen
                    // width, e.g. 756 px on a 1080 px screen.
                    holder.getView<Button>(R.id.delete_order).setOnClickListener(object: OnMultiClickListener() {
                        override fun onMultiClick(v: View?) {
                            XPopup.Builder(this@CommodityOrderFragment.context)
                                .maxWidth((DisplayUtil.getScreenWidth() * 0.7).roundToInt())
                                .asConfirm("温馨提示", "是否确认删除该订单？", "取消", "确定", object :
                                OnConfirmListener {
                                override fun onConfirm() {
                                    // The row's index now: an earlier delete moves the rows after
                                    // it up without binding them again.
                                    deleteOrder(bean.id, adapter.data.indexOf(bean))
                                }
                            }, null, false)
                                .bindLayout(R.layout.layout_confirm_popup)
                                .show()

                        }

                    })
                }
            }
        requireView().findViewById<RecyclerView>(R.id.order_fragment_recycler).adapter = adapter
        adapter.onItemClickListener = object : BaseRecyclerAdapter.OnItemClickListener<CommodityOrderModel> {
            override fun onItemClick(
                parent: RecyclerView?,
                view: View?,
                bean: CommodityOrderModel,
                position: Int
            ) {
                // The detail screen gets the order id as a string under "key id", the same key
                // toPaySuccess uses.
                val bundle = Bundle().apply {
                    putString("key id", bean.id.toString())
                }
                val intent = Intent(context, CommodityOrderDetailActivity::class.java)
                intent.putExtras(bundle)
                startActivityForResult(intent, Constant.RequestCode.REQUEST_CODE_NEW)
            }

        }
        // The first page is requested before the refresh and load-more listeners are attached.
        getList(pageNum)
        refreshOrLoad()
    }

    private fun refreshOrLoad() {
        // Refresh resets pageNum, then ends the spinner at once without waiting for the answer;
        // the list changes only when getList's callback runs.
        requireView().findViewById<SmartRefreshLayout>(R.id.refresh_layout).setOnRefreshListener {
            pageNum = 1
            getList(pageNum)
            requireView().findViewById<SmartRefreshLayout>(R.id.refresh_layout).finishRefresh()
        }
        // Load-more asks for pageNum + 1 but leaves pageNum as it is; it moves only when the
        // answer reaches getList's success callback.
        requireView().findViewById<SmartRefreshLayout>(R.id.refresh_layout).setOnLoadMoreListener {
            getList(pageNum + 1)
            requireView().findViewById<SmartRefreshLayout>(R.id.refresh_layout).finishLoadMore()
        }
    }

    /**
     * requestPage is what gets sent; an answer for page 1 replaces the adapter's data, while other
     * pages go to updateData. The Activity cast requires the fragment to be attached.
     */
    private fun getList(requestPage: Int) {
        val params = HttpParams()
        params.put("pageNum", requestPage.toString())
        params.put("pageSize", "5")
        // With an empty entry, only pageNum and pageSize are sent.
        if (!TextUtils.isEmpty(state)) {
            params.put("status", state)
        }
        AsyncListEasyHttp.create(context as Activity, CommodityOrderModel::class.java)
            .post("patient/goods/orders/getList")
            .params(params)
            .execute(object : AsyncListEasyHttp.EasyHttpCallBack {
                override fun success(
                    isIsLastPage: Boolean,
                    page: Int,
                    hasNextPage: Boolean,
                    json: String
                ) {
                    // The view is gone when the tab or screen was left before the answer.
                    view?.findViewById<BaseNetView>(R.id.loading_view)?.setStatue(BaseNetView.GONE)
                    val type = object : TypeToken<List<CommodityOrderModel>>() {}.type
                    val data = Gson().fromJson<List<CommodityOrderModel>>(json, type)

                    // pageNum follows the page the server reports only when it says more pages
                    // exist or this is the last one. Example: with pageNum 2, load-more sends 3;
                    // the server answers page 3 with hasNextPage, so pageNum becomes 3 and the
                    // next load-more sends 4.
                    if (hasNextPage || isIsLastPage) {
                        pageNum = page
                    }
                    if (page == 1) {
                        adapter.initData(data)
                    } else {
                        adapter.updateData(data)
                    }
                }

                override fun loginCallBack() {

                }

                override fun noDataSuccess(result: String) {
                    // An empty later page keeps the rows already loaded.
                    if (requestPage == 1) view?.findViewById<BaseNetView>(R.id.loading_view)?.setStatue(BaseNetView.NO_DATA)
                }

                override fun requestFail(message: String) {
                    view?.findViewById<BaseNetView>(R.id.loading_view)?.setStatue(BaseNetView.ERROR_DATA)
                }

                override fun fail(ex: Exception) {
                    view?.findViewById<BaseNetView>(R.id.loading_view)
                        ?.setStatue(BaseNetView.ERROR_NETWORK)
                }

            })
    }

    /**
     * Called from a row's to_pay button. Id and number are stored before the request, so the later
     * broadcast can query this order and the success screen can show it.
     */
    fun wxPreOrder(orderId: Int, orderNum: String) {
        this.orderId = orderId.toString()
        this.orderNumber = orderNum
        val params = HttpParams()
        params.put("orderId", orderId.toString())
        params.put("orderNumber", orderNum)
        AsyncEasyHttp.create(context as Activity)
            .params(params)
            .loading(LoadingDialog(context))
            .post("goods/pay/unifiedOrder")
            .execute(object : AsyncEasyHttp.EasyHttpCallBack {
                override fun loginCallBack() {

                }

                override fun success(result: String) {
                    val backData = JsonUtil.toObject(result, WxPreOrderParams::class.java)
                    wxParams = backData.data
                    // FAIL shows the server's message. NOT_PAYMENT goes straight to the success
                    // screen without opening WeChat. Any other code, a null one included, starts
                    // payment with the fields just stored.
                    when (backData.data.return_code) {
                        "FAIL" -> {
                            ToastUtil.showShort(backData.message)
                        }
                        "NOT_PAYMENT" -> {
                            toPaySuccess()
                        }
                        else -> {
                            toPay()
                        }
                    }
                }

                // Empty answers and exceptions give the same toast; wxParams keeps its earlier
                // value.
                override fun noDataSuccess(result: String) {
                    ToastUtil.showShort("调起支付失败，请稍后重试")
                }

                override fun fail(ex: Exception) {
                    ToastUtil.showShort("调起支付失败，请稍后重试")
                }

            })
    }

    /**
     * Copies the stored prepay fields one to one into a PayReq, with packageX filling
     * packageValue. Nothing here waits for the outcome; the fragment checks it only in
     * queryOrderPayState, run by the receiver.
     */
    private fun toPay() {
        val request = PayReq()
        request.appId = wxParams.appid
        request.partnerId = wxParams.partnerid
        request.prepayId = wxParams.prepayid
        request.nonceStr = wxParams.noncestr;
        request.timeStamp = wxParams.timestamp
        request.packageValue = wxParams.packageX
        request.sign = wxParams.sign
        MyApplication.api.sendReq(request)
    }

    /**
     * Reached from a NOT_PAYMENT answer or a query that confirmed SUCCESS. Clearing orderNumber
     * means later queries no longer carry this order until the next wxPreOrder. orderId stays and
     * goes to the success screen with the commodity-order pay type.
     */
    private fun toPaySuccess() {
        orderNumber = ""
        val bundle = Bundle().apply {
            putString("key pay type", "key pay commodity order")
            putString("key id", orderId)
        }
        val intent = Intent(context, PaySuccessActivity::class.java)
        intent.putExtras(bundle)
        startActivityForResult(intent, Constant.RequestCode.REQUEST_CODE_NEW)
    }

    /**
     * Runs on every matching broadcast while registered, between initView and onDestroy.
     */
    private val receiver: BroadcastReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context?, intent: Intent?) {
            queryOrderPayState()
        }
    }

    /**
     * Sends the number stored by wxPreOrder. Only an answer with both return_code and trade_state
     * equal to SUCCESS counts as paid. Any other answer, an empty result or an exception does
     * nothing.
     */
    private fun queryOrderPayState() {
        val params = HttpParams()
        params.put("outTradeNo", orderNumber)
        AsyncEasyHttp.create(context as Activity)
            .params(params)
            .post("goods/pay/orderQuery")
            .loading(LoadingDialog(context))
            .execute(object : AsyncEasyHttp.EasyHttpCallBack {
                override fun success(result: String) {
                    val backData = JsonUtil.toObject(result, WXPayResult::class.java)
                    if ("SUCCESS" == backData.data.return_code && "SUCCESS" == backData.data.trade_state) {
                        toPaySuccess()
                        // Reloads page 1 so the list matches the server after payment; pageNum is
                        // set again by getList's callback.
                        getList(1)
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
     * Unregisters the receiver added in initView before the base class cleanup runs.
     */
    override fun onDestroy() {
        context?.unregisterReceiver(receiver)
        super.onDestroy()
    }

    override fun setContentView(): Int {
        return R.layout.fragment_commodity_order
    }

    /**
     * position comes from indexOf at confirm time. The row leaves the list only after a success
     * answer, and failures keep it in place.
     */
    fun deleteOrder(orderId: Int, position: Int) {
        val params = HttpParams()
        params.put("orderId", orderId.toString())
        AsyncEasyHttp.create(context as Activity)
            .params(params)
            .post("patient/goods/orders/delete")
            .execute(object : AsyncEasyHttp.EasyHttpCallBack {
                override fun success(result: String) {
                    ToastUtil.showShort("订单删除成功")
                    // The same index goes to notifyItemRemoved and removeAt, so the shown rows and
                    // adapter.data stay aligned.
                    adapter.notifyItemRemoved(position)
                    adapter.data.removeAt(position)
                }

                override fun noDataSuccess(result: String) {
                    ToastUtil.showShort("订单删除失败，请稍后重试")
                }

                override fun fail(ex: Exception) {
                    ToastUtil.showShort("订单删除失败，请稍后重试")
                }

                override fun loginCallBack() {

                }

            })
    }
}
