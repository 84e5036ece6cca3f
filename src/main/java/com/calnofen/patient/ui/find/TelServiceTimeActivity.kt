/*
 * Lets the user pick one of the upcoming dates and then a time range on it, and passes that
 * choice, together with order details taken from the launching intent, on to DiseaseTimeActivity.
 * initView reads the incoming ids and sets up the grid layouts; initData builds the date row and
 * the two range adapters that getTimeData later fills. Tapping a date clears the chosen range and
 * posts to patient/orders/businesses/times with that day's week value. The reply is split into
 * noonList and afternoonList by oneDay. The next button needs both selectTime and selectTimeRange
 * before it starts the next screen, and a 200 result from that screen is passed back up and closes
 * this one.
 */
package com.calnofen.patient.ui.find

import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.widget.Button
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.landetia.adapter.BaseRecyclerAdapter
import com.landetia.adapter.BaseRecyclerHolder
import com.landetia.utils.JsonUtil
import com.landetia.utils.TimeUtil
import com.landetia.utils.ToastUtil
import com.landetia.views.StatusBarUtil
import com.calnofen.patient.BaseModelActivity
import com.calnofen.patient.R
import com.calnofen.patient.logic.network.AsyncEasyHttp
import com.calnofen.patient.model.ServiceTimeDate
import com.calnofen.patient.model.ServiceTimeModel
import com.calnofen.patient.widget.LoadingDialog
import com.zhouyou.http.model.HttpParams

/**
 * Must run initView before initData, because initData assigns adapters to RecyclerViews whose
 * layout managers are set in initView.
 */
class TelServiceTimeActivity : BaseModelActivity() {
    /**
     * All four ids default to "" when the extras or a key are missing, so later code never sees
     * null. They are forwarded unchanged in onMultiClick.
     */
    private var typeId = ""
    private var teamTypeId = ""
    private var targetName = ""
    private var teamId = ""

    /**
     * Holds ranges whose oneDay matches the literal checked in getTimeData. afternoonList takes
     * every other range. getTimeData clears and refills both on each date tap, and the click
     * handlers hand them back to the adapters through initData.
     */
    private var noonList = mutableListOf<ServiceTimeModel.DataBean>()
    /**
     * Lateinit fields are assigned in initData; the date click handler and the network callback
     * use them, so neither may run before initData.
     */
    private lateinit var noonAdapter: BaseRecyclerAdapter<ServiceTimeModel.DataBean>
    private var afternoonList = mutableListOf<ServiceTimeModel.DataBean>()
    private lateinit var afternoonAdapter: BaseRecyclerAdapter<ServiceTimeModel.DataBean>
    /**
     * Keeps only one range across both grids, so the last tap in either the noon or the afternoon
     * grid wins. It is reset to "" whenever a new date is tapped.
     */
    private var selectTimeRange = ""
    /**
     * Holds the tapped date's time text; it stays "" until a date is tapped, which keeps the next
     * button blocked.
     */
    private var selectTime = ""

    override fun setContentView(): Int {
        return R.layout.activity_tel_service_time;
    }

    override fun initView() {
        super.initView()
        val bundle = intent.extras
        bundle?.let {
            typeId = bundle.getString("key order type id") ?: ""
            teamTypeId = bundle.getString("key order team type id") ?: ""
            targetName = bundle.getString("key order target name") ?: ""
            teamId = bundle.getString("key order team id") ?: ""
        }
        StatusBarUtil.setFakeBar(this, findViewById(R.id.service_time_bar))
        val mDateRecyclerView = findViewById<RecyclerView>(R.id.date_recycler)
        // Seven columns, so the date row fits on one line when the list below has seven entries.
        mDateRecyclerView.layoutManager = GridLayoutManager(this, 7)
        val mNoonRecyclerView = findViewById<RecyclerView>(R.id.noon_recycler)
        mNoonRecyclerView.layoutManager = GridLayoutManager(this, 3)
        val mAfternoonRecyclerView = findViewById<RecyclerView>(R.id.afternoon_recycler)
        mAfternoonRecyclerView.layoutManager = GridLayoutManager(this, 3)
        findViewById<Button>(R.id.time_next_btn).setOnClickListener(this)
    }

    override fun initData() {
        super.initData()
        val mData: MutableList<ServiceTimeDate> = mutableListOf()
        val mMonth = findViewById<TextView>(R.id.month)
        mMonth.text = TimeUtil.getCurrentMonth()
        // Each date string is parsed with the "yyyy-MM-dd" pattern, so the list must use that
        // format.
        val list = TimeUtil.getFetureDateList(7)
        for (dateString in list) {
            val serviceTimeDate = ServiceTimeDate()
            serviceTimeDate.week = TimeUtil.getWeekNumber(dateString, "yyyy-MM-dd")
            serviceTimeDate.date =
                TimeUtil.getStringByFormat(TimeUtil.getDateByFormat(dateString, "yyyy-MM-dd"), "dd")
            // Builds the month-day text in the "MM月dd日" pattern and appends the week value, so the
            // string begins with the month digits, e.g. "03月05日" followed by the week text.
            serviceTimeDate.time =
                TimeUtil.getStringByFormat(
                    TimeUtil.getDateByFormat(dateString, "yyyy-MM-dd"),
                    "MM月dd日"
                ) + TimeUtil.getWeekNumber(dateString, "yyyy-MM-dd")
            mData.add(serviceTimeDate)
        }
        val dateAdapter =
            object :
                BaseRecyclerAdapter<ServiceTimeDate>(
                    this,
                    mData,
                    R.layout.item_service_date
                ) {
                override fun convert(
                    holder: BaseRecyclerHolder,
                    bean: ServiceTimeDate,
                    position: Int,
                    isScolling: Boolean
                ) {
                    holder.setText(R.id.week, bean.week)
                    holder.setText(R.id.date, bean.date)
                }
            }
        val mDateRecyclerView = findViewById<RecyclerView>(R.id.date_recycler)
        mDateRecyclerView.adapter = dateAdapter
        dateAdapter.setOnItemClickListener(object :
            BaseRecyclerAdapter.OnItemClickListener<ServiceTimeDate> {
            override fun onItemClick(
                parent: RecyclerView,
                view: View,
                t: ServiceTimeDate,
                pos: Int
            ) {
                val month = findViewById<TextView>(R.id.month)
                // Takes the first three characters of time, which, given the pattern above, are
                // the month part, e.g. "03月" from "03月05日…".
                month.text = t.time.substring(0, 3)
                dateAdapter.setSinglePosition(pos)
                // Starts the request with the week value, not the date, so days with the same week
                // value get the same ranges.
                getTimeData(t.week)
                selectTime = t.time
                // The old range belongs to the previous date, so it is dropped and both grids lose
                // their highlight through position -1.
                selectTimeRange = ""
                noonAdapter.setSinglePosition(-1)
                afternoonAdapter.setSinglePosition(-1)
            }
        })
        noonAdapter = object :
            BaseRecyclerAdapter<ServiceTimeModel.DataBean>(
                this,
                mutableListOf(),
                R.layout.item_service_time_range
            ) {
            override fun convert(
                holder: BaseRecyclerHolder,
                bean: ServiceTimeModel.DataBean,
                position: Int,
                isScolling: Boolean
            ) {
                holder.setText(R.id.time, bean.times)
            }
        }
        noonAdapter.setOnItemClickListener(object :
            BaseRecyclerAdapter.OnItemClickListener<ServiceTimeModel.DataBean> {
            override fun onItemClick(
                parent: RecyclerView,
                view: View,
                t: ServiceTimeModel.DataBean,
                pos: Int
            ) {
                noonAdapter.setSinglePosition(pos)
                selectTimeRange = t.times
                // Hands afternoonList back to the other adapter through initData. This clears its
                // highlight, so the two grids never show two selected ranges at once.
                afternoonAdapter.initData(afternoonList)
            }
        })
        val mNoonRecyclerView = findViewById<RecyclerView>(R.id.noon_recycler)
        mNoonRecyclerView.adapter = noonAdapter
        afternoonAdapter = object :
            BaseRecyclerAdapter<ServiceTimeModel.DataBean>(
                this,
                mutableListOf(),
                R.layout.item_service_time_range
            ) {
            override fun convert(
                holder: BaseRecyclerHolder,
                bean: ServiceTimeModel.DataBean,
                position: Int,
                isScolling: Boolean
            ) {
                holder.setText(R.id.time, bean.times)
            }
        }
        afternoonAdapter.setOnItemClickListener(object :
            BaseRecyclerAdapter.OnItemClickListener<ServiceTimeModel.DataBean> {
            override fun onItemClick(
                parent: RecyclerView,
                view: View,
                t: ServiceTimeModel.DataBean,
                pos: Int
            ) {
                afternoonAdapter.setSinglePosition(pos)
                selectTimeRange = t.times
                // Same as the noon handler, in the other direction: noonList goes back to
                // noonAdapter.
                noonAdapter.initData(noonList)
            }
        })
        val mAfternoonRecyclerView = findViewById<RecyclerView>(R.id.afternoon_recycler)
        mAfternoonRecyclerView.adapter = afternoonAdapter
    }

    override fun onMultiClick(view: View) {
        super.onMultiClick(view)
        if (view.id == R.id.time_next_btn) {
            // Either value empty means no date or no range was picked, so the user gets a toast
            // and nothing is started.
            if (TextUtils.isEmpty(selectTime) || TextUtils.isEmpty(selectTimeRange)) {
                ToastUtil.showShort("请选择预约时间")
                return
            }
            val bundle = Bundle()
            bundle.putString("key order team id", teamId)
            bundle.putString("key order target name", targetName)
            bundle.putString("key order type id", typeId)
            bundle.putString("key order team type id", teamTypeId)
            // The intention time joins date and range text with no separator, e.g. "03月05日" + week
            // text + the range's times string.
            bundle.putString("key order intention time", selectTime + selectTimeRange)
            // These extras are only passed along; a key that is missing from the incoming intent
            // is put as null.
            val map = intent.extras
            map?.let {
                bundle.putString("key order price", map.getString("key order price"))
                bundle.putString("key order name", map.getString("key order name"))
                bundle.putString("key order type", map.getString("key order type"))
                bundle.putString("key order doctor id", map.getString("key order doctor id"))
                bundle.putString(
                    "key rescue card member id",
                    map.getString("key rescue card member id")
                )
            }
            val intent = Intent(this, DiseaseTimeActivity::class.java)
            intent.putExtras(bundle);
            // Request code 1, but onActivityResult looks only at the result code.
            startActivityForResult(intent, 1)
        }
    }

    /**
     * Empties both lists before the request, so a failed or empty reply leaves no ranges from the
     * previous date in noonList or afternoonList.
     */
    private fun getTimeData(weeks: String) {
        noonList.clear()
        afternoonList.clear()
        val params = HttpParams()
        params.put("businessId", typeId)
        // Only a teamTypeId of exactly "5" sends type "2"; anything else, including "", sends "1".
        if ("5" == teamTypeId) {
            params.put("type", "2")
        } else {
            params.put("type", "1")
        }
        params.put("weeks", weeks)
        AsyncEasyHttp.create(this).post("patient/orders/businesses/times")
            .params(params)
            .loading(LoadingDialog(this))
            .execute(object : AsyncEasyHttp.EasyHttpCallBack {
                override fun loginCallBack() {
                }

                override fun success(result: String) {
                    val data = JsonUtil.toObject(result, ServiceTimeModel::class.java)
                    // An empty data list shows the no_time view and hides both range sections.
                    if (data.data.isEmpty()) {
                        findViewById<RelativeLayout>(R.id.no_time).visibility = View.VISIBLE
                        findViewById<LinearLayout>(R.id.noon).visibility = View.GONE
                        findViewById<LinearLayout>(R.id.afternoon).visibility = View.GONE
                    } else {
                        findViewById<RelativeLayout>(R.id.no_time).visibility = View.GONE
                        data.data.forEach {
                            // Items whose oneDay equals this literal go to the noon grid. Any
                            // other value, including null, goes to the afternoon grid.
                            if ("上午" == it.oneDay)
                                noonList.add(it)
                            else
                                afternoonList.add(it)
                        }
                        // Each section is shown only when its list has items, so a day with only
                        // afternoon ranges hides the noon section.
                        if (noonList.size > 0) {
                            findViewById<LinearLayout>(R.id.noon).visibility = View.VISIBLE
                            noonAdapter.initData(noonList)
                        } else {
                            findViewById<LinearLayout>(R.id.noon).visibility = View.GONE
                        }
                        if (afternoonList.size > 0) {
                            findViewById<LinearLayout>(R.id.afternoon).visibility = View.VISIBLE
                            afternoonAdapter.initData(afternoonList)
                        } else {
                            findViewById<LinearLayout>(R.id.afternoon).visibility = View.GONE
                        }
                    }
                }

                // Unlike an empty list in success, this path hides no_time as well, so nothing in
                // the range area is shown.
                override fun noDataSuccess(result: String) {
                    findViewById<RelativeLayout>(R.id.no_time).visibility = View.GONE
                    findViewById<LinearLayout>(R.id.noon).visibility = View.GONE
                    findViewById<LinearLayout>(R.id.afternoon).visibility = View.GONE
                }

                // A failed request hides the same three views as noDataSuccess. The lists were
                // already cleared before the call.
                override fun fail(ex: Exception) {
                    findViewById<RelativeLayout>(R.id.no_time).visibility = View.GONE
                    findViewById<LinearLayout>(R.id.noon).visibility = View.GONE
                    findViewById<LinearLayout>(R.id.afternoon).visibility = View.GONE
                }
            })
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only result code 200 is passed up; the activity then finishes, so the screen that
        // launched it gets 200 too. Any other result keeps this screen open.
        if (200 == resultCode) {
            setResult(200)
            finish()
        }
    }

}
