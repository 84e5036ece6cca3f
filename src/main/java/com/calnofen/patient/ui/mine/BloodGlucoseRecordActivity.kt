/*
 * Shows blood glucose records for a user-chosen date range: a paged list of daily rows with eight
 * measurement slots colored by thresholds, plus low, normal and high totals. initView wires the
 * two date labels, load-more and the reload button, and initData builds the two date pickers and
 * the list adapter before calling getData. getData sends the sumTotal and query requests together,
 * both built from the text of the two date labels. Each response sets its own flag (error1 for
 * totals, error2 for the list), and checkError combines the flags to decide whether the loading
 * view shows a network error. initData must run before any tap reaches onMultiClick, because it
 * assigns the lateinit pickers.
 */
package com.calnofen.patient.ui.mine

import android.annotation.SuppressLint
import android.text.TextUtils
import android.view.View
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager

import com.bigkoo.pickerview.listener.OnTimeSelectListener
import com.bigkoo.pickerview.view.TimePickerView
import com.landetia.adapter.BaseRecyclerAdapter
import com.landetia.adapter.BaseRecyclerHolder
import com.landetia.utils.JsonUtil
import com.landetia.utils.TimeUtil
import com.landetia.utils.ToastUtil
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.calnofen.patient.BaseModelActivity
import com.calnofen.patient.R
import com.calnofen.patient.logic.network.AsyncEasyHttp
import com.calnofen.patient.logic.network.AsyncListEasyHttp
import com.calnofen.patient.model.BloodGlucoseStatistic
import com.calnofen.patient.model.GluRecord
import com.calnofen.patient.util.initBloodDatePicker
import com.calnofen.patient.widget.BaseNetView
import com.zhouyou.http.model.HttpParams
import kotlinx.android.synthetic.main.activity_blood_glucose_record.*

import java.util.Date

/**
 * Describe: 血糖记录
 */
class BloodGlucoseRecordActivity : BaseModelActivity() {

    /**
     * The default range is TimeUtil.getDiffDay(-15) through TimeUtil.getCurrentDay3(). Both
     * strings are parsed later by TimeUtil.stringToDate and shown as label text. Each accepted
     * pick replaces the matching value with a "yyyy/MM/dd" string.
     */
    private var startTime:String = TimeUtil.getDiffDay(-15)
    private var endTime:String = TimeUtil.getCurrentDay3()

    /**
     * This is the last page number the server confirmed, not the next page to load. Load-more asks
     * for pageNum + 1, and every date change or reload resets it to 1.
     */
    private var pageNum = 1

    /**
     * The pickers are assigned in initData; onMultiClick touches them, so a click before initData
     * would throw UninitializedPropertyAccessException.
     */
    private lateinit var startPickerView:TimePickerView
    private lateinit var endPickerView:TimePickerView

    /**
     * The adapter starts empty and is filled only from getList's success callback.
     */
    private lateinit var adapter:BaseRecyclerAdapter<GluRecord>

    override fun initView() {
        super.initView()
        start_time.setOnClickListener(this)
        end_time.setOnClickListener(this)
        refresh_layout.setEnableRefresh(false)
        // Only load-more is enabled on this layout, so new pages come from scrolling, never from
        // pull-to-refresh.
        refresh_layout.setOnLoadMoreListener {
            getList(pageNum + 1)
            // finishLoadMore runs as soon as the request is sent, so the footer does not wait for
            // the server response.
            refresh_layout.finishLoadMore()
        }
        loading_view.setStatue(BaseNetView.LOADING)
        loading_view.setReLoadDataListener(object : BaseNetView.ReLoadDataListener{
            override fun reLoadData() {
                // A retry starts again from page 1 and repeats both requests, so the list and the
                // totals come from the same range.
                pageNum = 1
                getList(pageNum)
                getStatistic()
            }
        })
    }

    override fun initData() {
        super.initData()
        start_time.text = startTime
        end_time.text = endTime
        // In the start picker, the range check reformats the picked date to "yyyy/MM/dd" and
        // parses it back, so the time of day is dropped before the day count is taken. The first
        // check compares the raw picked time with endTime.
        startPickerView = initBloodDatePicker(this,
            "请选择开始日期",
            startTime,
            object : OnTimeSelectListener {
                override fun onTimeSelect(date: Date?, v: View?) {
                    //验证，开始时间点时间需小于结束时间点
                    if (date!!.time>TimeUtil.stringToDate(endTime).time){
                        ToastUtil.showShort("开始时间不能晚于结束时间")
                    }else if (TimeUtil.getOffectDay(TimeUtil.stringToDate(endTime).time, TimeUtil.stringToDate(TimeUtil.getStringByFormat(date,"yyyy/MM/dd")).time)>366){
                        ToastUtil.showShort("所选时间段需小于一年")
                    }else{
                        start_time.text = TimeUtil.getStringByFormat(date,"yyyy/MM/dd")
                        startTime = TimeUtil.getStringByFormat(date,"yyyy/MM/dd")
                        pageNum = 1
                        // pageNum is reset before getData, because getData sends the list request
                        // with the current pageNum.
                        getData()
                    }
                }
            })
        // The end picker's initial date comes from end_time's text, which equals endTime at this
        // point because the label was set just above.
        endPickerView = initBloodDatePicker(this,
            "请选择结束日期",
            end_time.text.toString(),
            object : OnTimeSelectListener {
                override fun onTimeSelect(date: Date?, v: View?) {
                    //验证，结束时间点时间需大于开始时间点
                    if (date!!.time<TimeUtil.stringToDate(startTime).time){
                        ToastUtil.showShort("结束时间不能早于开始时间")
                    }else if (TimeUtil.getOffectDay(TimeUtil.stringToDate(TimeUtil.getStringByFormat(date,"yyyy/MM/dd")).time,TimeUtil.stringToDate(startTime).time)>366){
                        ToastUtil.showShort("不能相差一年")
                    }else{
                        end_time.text = TimeUtil.getStringByFormat(date,"yyyy/MM/dd")
                        endTime = TimeUtil.getStringByFormat(date,"yyyy/MM/dd")
                        pageNum = 1
                        getData()
                    }

                }
            })

        recycler.layoutManager = LinearLayoutManager(this)
        // Each row uses item_glu_record, and every bound value is a string taken from a GluRecord.
        adapter = object :BaseRecyclerAdapter<GluRecord>(this,ArrayList(),R.layout.item_glu_record){
            @SuppressLint("SetTextI18n")
            override fun convert(holder: BaseRecyclerHolder, bean: GluRecord, position: Int,
                                 isScrolling: Boolean) {
                bean.let {
                    // Only a 10-character date is split, for example "yyyy-MM-dd": substring(8) is
                    // the two-digit day and substring(5,7) is the month, shown with 月. Leading
                    // zeros are kept, so the day may read "05".
                    if (!TextUtils.isEmpty(bean.date)&&bean.date.length==10){
                        holder.setText(R.id.day_txt,bean.date.substring(8))
                        holder.setText(R.id.month_txt,"${bean.date.substring(5,7)}月")
                    }

                    // Each of the eight slots follows the same pattern. An empty value shows "-"
                    // in colorBlack_1. Otherwise the value is parsed with toFloat, which throws on
                    // non-numeric text. Below 3.9 it is painted blood_low, above the slot's upper
                    // limit blood_high, and anything else blood_normal. Every branch sets a color,
                    // so a recycled holder never keeps the previous row's color.
                    if (!TextUtils.isEmpty(it.earlyMorning)){
                        holder.setText(R.id.value1,it.earlyMorning)
                        // In the early-morning slot, the upper limit is 10. A value of exactly 3.9
                        // or exactly 10 is therefore normal.
                        if (it.earlyMorning.toFloat()<3.9){
                            (holder.getView(R.id.value1) as TextView).setTextColor(this@BloodGlucoseRecordActivity.resources.getColor(R.color.blood_low))
                        }else if (it.earlyMorning.toFloat()>10){
                            (holder.getView(R.id.value1) as TextView).setTextColor(this@BloodGlucoseRecordActivity.resources.getColor(R.color.blood_high))
                        }else{
                            (holder.getView(R.id.value1) as TextView).setTextColor(this@BloodGlucoseRecordActivity.resources.getColor(R.color.blood_normal))
                        }
                    }else holder.setText(R.id.value1,"-").getView<TextView>(R.id.value1).setTextColor(this@BloodGlucoseRecordActivity.resources.getColor(R.color.colorBlack_1))
                    if (!TextUtils.isEmpty(it.beforeBreakfast)){
                        holder.setText(R.id.value2,it.beforeBreakfast)
                        // The before-breakfast slot has the tightest upper limit, 7. A reading of
                        // 7.5 is high here but normal in the after-breakfast slot, whose limit is
                        // 10.
                        if (it.beforeBreakfast.toFloat()<3.9){
                            (holder.getView(R.id.value2) as TextView).setTextColor(this@BloodGlucoseRecordActivity.resources.getColor(R.color.blood_low))
                        }else if (it.beforeBreakfast.toFloat()>7){
                            (holder.getView(R.id.value2) as TextView).setTextColor(this@BloodGlucoseRecordActivity.resources.getColor(R.color.blood_high))
                        }else{
                            (holder.getView(R.id.value2) as TextView).setTextColor(this@BloodGlucoseRecordActivity.resources.getColor(R.color.blood_normal))
                        }
                    }else holder.setText(R.id.value2,"-").getView<TextView>(R.id.value2).setTextColor(this@BloodGlucoseRecordActivity.resources.getColor(R.color.colorBlack_1))
                    if (!TextUtils.isEmpty(it.afterBreakfast)){
                        holder.setText(R.id.value3,it.afterBreakfast)
                        if (it.afterBreakfast.toFloat()<3.9){
                            (holder.getView(R.id.value3) as TextView).setTextColor(this@BloodGlucoseRecordActivity.resources.getColor(R.color.blood_low))
                        }else if (it.afterBreakfast.toFloat()>10){
                            (holder.getView(R.id.value3) as TextView).setTextColor(this@BloodGlucoseRecordActivity.resources.getColor(R.color.blood_high))
                        }else{
                            (holder.getView(R.id.value3) as TextView).setTextColor(this@BloodGlucoseRecordActivity.resources.getColor(R.color.blood_normal))
                        }
                    }else holder.setText(R.id.value3,"-").getView<TextView>(R.id.value3).setTextColor(this@BloodGlucoseRecordActivity.resources.getColor(R.color.colorBlack_1))
                    // The before-lunch slot uses an upper limit of 8, the same as the
                    // before-dinner slot.
                    if (!TextUtils.isEmpty(it.beforeLunch)){
                        holder.setText(R.id.value4,it.beforeLunch)
                        if (it.beforeLunch.toFloat()<3.9){
                            (holder.getView(R.id.value4) as TextView).setTextColor(this@BloodGlucoseRecordActivity.resources.getColor(R.color.blood_low))
                        }else if (it.beforeLunch.toFloat()>8){
                            (holder.getView(R.id.value4) as TextView).setTextColor(this@BloodGlucoseRecordActivity.resources.getColor(R.color.blood_high))
                        }else{
                            (holder.getView(R.id.value4) as TextView).setTextColor(this@BloodGlucoseRecordActivity.resources.getColor(R.color.blood_normal))
                        }
                    }else holder.setText(R.id.value4,"-").getView<TextView>(R.id.value4).setTextColor(this@BloodGlucoseRecordActivity.resources.getColor(R.color.colorBlack_1))
                    if (!TextUtils.isEmpty(it.afterLunch)){
                        holder.setText(R.id.value5,it.afterLunch)
                        if (it.afterLunch.toFloat()<3.9){
                            (holder.getView(R.id.value5) as TextView).setTextColor(this@BloodGlucoseRecordActivity.resources.getColor(R.color.blood_low))
                        }else if (it.afterLunch.toFloat()>10){
                            (holder.getView(R.id.value5) as TextView).setTextColor(this@BloodGlucoseRecordActivity.resources.getColor(R.color.blood_high))
                        }else{
                            (holder.getView(R.id.value5) as TextView).setTextColor(this@BloodGlucoseRecordActivity.resources.getColor(R.color.blood_normal))
                        }
                    }else holder.setText(R.id.value5,"-").getView<TextView>(R.id.value5).setTextColor(this@BloodGlucoseRecordActivity.resources.getColor(R.color.colorBlack_1))
                    if (!TextUtils.isEmpty(it.beforeDinner)){
                        holder.setText(R.id.value6,it.beforeDinner)
                        if (it.beforeDinner.toFloat()<3.9){
                            (holder.getView(R.id.value6) as TextView).setTextColor(this@BloodGlucoseRecordActivity.resources.getColor(R.color.blood_low))
                        }else if (it.beforeDinner.toFloat()>8){
                            (holder.getView(R.id.value6) as TextView).setTextColor(this@BloodGlucoseRecordActivity.resources.getColor(R.color.blood_high))
                        }else{
                            (holder.getView(R.id.value6) as TextView).setTextColor(this@BloodGlucoseRecordActivity.resources.getColor(R.color.blood_normal))
                        }
                    }else holder.setText(R.id.value6,"-").getView<TextView>(R.id.value6).setTextColor(this@BloodGlucoseRecordActivity.resources.getColor(R.color.colorBlack_1))
                    // The after-dinner and before-sleep slots use the upper limit of 10, like the
                    // other slots outside the before-meal ones.
                    if (!TextUtils.isEmpty(it.afterDinner)){
                         holder.setText(R.id.value7, it.afterDinner)
                        if (it.afterDinner.toFloat()<3.9){
                            (holder.getView(R.id.value7) as TextView).setTextColor(this@BloodGlucoseRecordActivity.resources.getColor(R.color.blood_low))
                        }else if (it.afterDinner.toFloat()>10){
                            (holder.getView(R.id.value7) as TextView).setTextColor(this@BloodGlucoseRecordActivity.resources.getColor(R.color.blood_high))
                        }else{
                            (holder.getView(R.id.value7) as TextView).setTextColor(this@BloodGlucoseRecordActivity.resources.getColor(R.color.blood_normal))
                        }
                    }else holder.setText(R.id.value7,"-").getView<TextView>(R.id.value7).setTextColor(this@BloodGlucoseRecordActivity.resources.getColor(R.color.colorBlack_1))
                    if (!TextUtils.isEmpty(it.beforeSleep)){
                        holder.setText(R.id.value8,it.beforeSleep)
                        if (it.beforeSleep.toFloat()<3.9){
                            (holder.getView(R.id.value8) as TextView).setTextColor(this@BloodGlucoseRecordActivity.resources.getColor(R.color.blood_low))
                        }else if (it.beforeSleep.toFloat()>10){
                            (holder.getView(R.id.value8) as TextView).setTextColor(this@BloodGlucoseRecordActivity.resources.getColor(R.color.blood_high))
                        }else{
                            (holder.getView(R.id.value8) as TextView).setTextColor(this@BloodGlucoseRecordActivity.resources.getColor(R.color.blood_normal))
                        }
                    }else holder.setText(R.id.value8,"-").getView<TextView>(R.id.value8).setTextColor(this@BloodGlucoseRecordActivity.resources.getColor(R.color.colorBlack_1))
                }

            }

        }
        // Paging is driven by refresh_layout's load-more, so the RecyclerView's own pull-refresh
        // and load-more are switched off here.
        recycler.setPullRefreshEnabled(false)
        recycler.setNoMore(true)
        recycler.adapter = adapter
        // This first load uses the default range with pageNum still 1.
        getData()

    }

    /**
     * Both requests run in parallel and read the dates from the labels, not from startTime and
     * endTime. The two are kept equal by the picker callbacks.
     */
    private fun getData(){
        getStatistic()
        getList(pageNum)
    }

    override fun onMultiClick(v: View) {
        super.onMultiClick(v)
        when (v.id) {
            R.id.start_time -> {
                // The picker is reset to the stored value before each show, so it opens on the
                // current choice even after a pick was rejected.
                startPickerView.setDate(TimeUtil.getCalender(startTime))
                startPickerView.show()
            }
            R.id.end_time -> {
                endPickerView.setDate(TimeUtil.getCalender(endTime))
                endPickerView.show()
            }

        }
    }

    /**
     * This flag is true while the latest list request has failed. It is cleared when a request
     * starts and again on any success, so a request still pending counts as not failed.
     */
    private var error2 = false
    private fun getList(requestPage:Int){
        error2 = false
        val params = HttpParams()
        // The page size is fixed at 20, and the server's page fields decide whether pageNum
        // advances.
        params.put("pageNum", requestPage.toString())
        params.put("pageSize", "20")
        // The label text is in "yyyy/MM/dd" form. Replacing the slashes gives "yyyy-MM-dd" before
        // reformatting for the request.
        params.put("startDate",
            TimeUtil.getStringByFormat(start_time.text.toString().replace("/","-"),"yyyy-MM-dd"))
        params.put("endDate",
            TimeUtil.getStringByFormat(end_time.text.toString().replace("/","-"),"yyyy-MM-dd"))
        val asyncListEasyHttp = AsyncListEasyHttp.create(this,GluRecord::class.java)
        asyncListEasyHttp.post("gluRecord/v2/patient/query")
            .params(params)
            .execute(object : AsyncListEasyHttp.EasyHttpCallBack {
                override fun success(
                    isIsLastPage: Boolean,
                    page: Int,
                    hasNextPage: Boolean,
                    json: String
                ) {
                    // checkError runs before the loading view is hidden. So when error1 has
                    // already set the error state, this success still hides the view.
                    error2 = false
                    checkError()
                    loading_view.setStatue(BaseNetView.GONE)
                    val type = object : TypeToken<List<GluRecord>>() {

                    }.type
                    // The callback's json holds only the record array, which is parsed as a list
                    // of GluRecord.
                    val datas:MutableList<GluRecord>? = Gson().fromJson(json,type)
                    // pageNum advances only when the server reports a next page or the last page.
                    // Otherwise the next load-more asks for the same page number again.
                    if (hasNextPage||isIsLastPage){
                        pageNum = page
                    }
                    // A response for page 1 goes to initData, for example after a date change.
                    // Later pages go to updateData.
                    if (page == 1) {
                        adapter.initData(datas)
                    } else {
                        adapter.updateData(datas)
                    }
                    no_data.visibility = View.GONE
                    recycler.visibility = View.VISIBLE
                }

                // An empty result is not an error for the list, unlike for the totals request.
                override fun noDataSuccess(result: String) {
                    error2 = false
                    checkError()
                    // An empty later page keeps the rows already loaded.
                    if (requestPage > 1) return
                    // This runs after checkError, so on an empty first page the loading view is
                    // hidden even if the totals request has failed.
                    no_data.visibility = View.VISIBLE
                    loading_view.visibility = View.GONE
                    recycler.visibility = View.GONE

                }

                // A server-reported failure and a transport exception are handled the same way for
                // the list.
                override fun requestFail(message: String) {
                    error2 = true
                    checkError()
                }

                override fun loginCallBack() {
                }

                override fun fail(ex: Exception) {
                    error2 = true
                    checkError()
                }
            })
    }

    /**
     * This flag is true when the latest totals request failed or returned nothing usable. It is
     * reset when each request starts.
     */
    private var error1 = false
    private fun getStatistic(){
        error1 = false
        val params = HttpParams()
        params.put("startDate",
            TimeUtil.getStringByFormat(start_time.text.toString().replace("/","-"),"yyyy-MM-dd"))
        params.put("endDate",
            TimeUtil.getStringByFormat(end_time.text.toString().replace("/","-"),"yyyy-MM-dd"))
        val asyncEasyHttp: AsyncEasyHttp = AsyncEasyHttp.create(this)
        asyncEasyHttp.params(params)
            .post("gluRecord/v2/patient/sumTotal")
            .execute(object : AsyncEasyHttp.EasyHttpCallBack{
                override fun success(result: String) {
                    val data = JsonUtil.toObject (result, BloodGlucoseStatistic::class.java)
                    // A parse result of null, or a response whose isSuccess is false, counts as an
                    // error, and the totals shown before stay on screen.
                    if (data!=null&&data.isSuccess){
                        error1 = false
                        val statistic = data.data
                        // toInt drops any fraction, so a total of 3.0 is shown as "3".
                        low_txt.text = "${statistic.lowTotal.toInt()}"
                        normal_txt.text = "${statistic.normalTotal.toInt()}"
                        high_txt.text = "${statistic.highTotal.toInt()}"
                    }else{
                        error1 = true
                    }
                    checkError()

                }

                // For the totals, an empty result is treated as an error, so checkError shows the
                // network error view.
                override fun noDataSuccess(result: String) {
                    error1 = true
                    checkError()
                }

                override fun loginCallBack() {
                }

                override fun fail(ex: Exception) {
                    error1 = true
                    checkError()
                }
            })
    }

    /**
     * Whichever callback finishes last decides the view. For example, if the list succeeds and the
     * totals then fail, the second call switches the view to ERROR_NETWORK.
     */
    private fun checkError(){
        if (error1||error2){
            loading_view.setStatue(BaseNetView.ERROR_NETWORK)
        }else{
            // This branch hides the view only when neither flag is set. A request still in flight
            // is not counted as a failure.
            loading_view.visibility = View.GONE
        }
    }


    /**
     * The returned layout id is the one whose views are reached through the kotlinx synthetic
     * import, such as start_time, recycler and loading_view.
     */
    override fun setContentView(): Int {
        return R.layout.activity_blood_glucose_record
    }
}
