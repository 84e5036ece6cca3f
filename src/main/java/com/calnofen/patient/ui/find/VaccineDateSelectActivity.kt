/*
 * Lets the user pick a vaccination date at one site. The site id and allocate time come from the
 * launching intent and are posted to reserve/query/calendar, and the returned VaccineCalendar days
 * fill a three-column grid. Tapping a day in state 2 hands its date back to the caller and closes
 * the screen, while states 3 and 4 only show a dialog. getList reads the fields that initView
 * fills and the adapter that initData creates, so both must be in place before it runs. The reload
 * listener repeats the same request.
 */
package com.calnofen.patient.ui.find

import android.content.Intent
import android.text.TextUtils
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.landetia.adapter.BaseRecyclerAdapter
import com.landetia.adapter.BaseRecyclerHolder
import com.landetia.utils.TimeUtil
import com.landetia.views.decoration.DividerGridItemDecoration
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.calnofen.patient.BaseModelActivity
import com.calnofen.patient.R
import com.calnofen.patient.logic.network.AsyncEasyHttp
import com.calnofen.patient.model.PageBaseModel
import com.calnofen.patient.model.VaccineCalendar
import com.calnofen.patient.widget.AlertDialog
import com.calnofen.patient.widget.BaseNetView
import com.zhouyou.http.model.HttpParams
import kotlinx.android.synthetic.main.activity_vaccine_date_select.*

class VaccineDateSelectActivity : BaseModelActivity() {

    // Both fields start empty and are the only inputs to getList; with no extras at all they stay
    // empty.
    private var siteId: String = ""
    private var allocateTime: String = ""
    // Created in initData. The success path of getList writes into it, so it has to exist before
    // the first request.
    private lateinit var adapter: BaseRecyclerAdapter<VaccineCalendar>

    override fun initView() {
        super.initView()
        loading_view.setStatue(BaseNetView.LOADING)
        loading_view.setReLoadDataListener(object : BaseNetView.ReLoadDataListener {
            override fun reLoadData() {
                getList()
            }
        })

        intent.extras?.let {
            // The default-value form of getString returns an empty string when the key is absent,
            // so these fields never hold null.
            siteId = it.getString("key site id", "")
            allocateTime = it.getString("key reserve time", "")
            if (TextUtils.isEmpty(allocateTime) || TextUtils.isEmpty(siteId)) {
                finish()
            }
        }
    }

    override fun initData() {
        super.initData()
        adapter = object : BaseRecyclerAdapter<VaccineCalendar>(
            this,
            mutableListOf<VaccineCalendar>(),
            R.layout.item_vaccine_calendar
        ) {
            override fun convert(
                holder: BaseRecyclerHolder,
                bean: VaccineCalendar,
                position: Int,
                isScrolling: Boolean
            ) {
                // Each cell shows the raw date string and a label that TimeUtil.getWeekDay builds
                // from the weekDay value.
                holder.setText(R.id.day_txt, bean.date)
                val weekDay = bean.weekDay
                holder.setText(R.id.week_txt, TimeUtil.getWeekDay(weekDay))
                // Each handled state sets both markers, so a recycled row never keeps a marker
                // from its previous bean. State 2 hides both, 3 shows only number_over, and 4
                // shows only vacation_signal. Any other state hides both, as 2 does.
                when (bean.state) {
                    2 -> {
                        holder.getView<TextView>(R.id.number_over).visibility = View.GONE
                        holder.getView<TextView>(R.id.vacation_signal).visibility = View.GONE
                    }
                    3 -> {
                        holder.getView<TextView>(R.id.number_over).visibility = View.VISIBLE
                        holder.getView<TextView>(R.id.vacation_signal).visibility = View.GONE
                    }
                    4 -> {
                        holder.getView<TextView>(R.id.number_over).visibility = View.GONE
                        holder.getView<TextView>(R.id.vacation_signal).visibility = View.VISIBLE
                    }
                    else -> {
                        holder.getView<TextView>(R.id.number_over).visibility = View.GONE
                        holder.getView<TextView>(R.id.vacation_signal).visibility = View.GONE
                    }
                }

            }
        }

        // Adds the divider decoration only when the recycler has none, so a second initData call
        // does not stack a second set of dividers.
        if (recycler.getItemDecorationCount() <= 0) {
            val decoration = DividerGridItemDecoration.Builder().fistDivider(true).lastDivider(true)
                .build()
            recycler.addItemDecoration(decoration)
        }
        // With three columns, seven returned days, for example, lay out as rows of 3, 3 and 1.
        recycler.layoutManager = GridLayoutManager(this, 3)
        recycler.adapter = adapter
        // The request starts only after the adapter is assigned and attached, because success
        // passes the list to the adapter.
        getList()
        adapter.setOnItemClickListener(object : BaseRecyclerAdapter.OnItemClickListener<VaccineCalendar> {
            override fun onItemClick(
                parent: RecyclerView,
                view: View,
                calendar: VaccineCalendar,
                position: Int
            ) {
                // The tap rules follow the cell markers: only state 2 is selectable. A state other
                // than 2, 3 or 4 does nothing on tap, even though its cell looks the same as a
                // state 2 cell.
                when (calendar.state) {
                    2 -> {
                        val intent = Intent()
                        intent.putExtra("key reserve time", calendar.date)
                        // The result code is the literal 200, not Activity.RESULT_OK (-1), so the
                        // caller must match 200 to read the chosen date under "key reserve time".
                        setResult(200, intent)
                        finish()
                    }
                    3 -> {

                        // The message says that appointments for this date are full.
                        AlertDialog(this@VaccineDateSelectActivity).builder().setGone()
                            .setMsg("当前日期预约人数已满")
                            .setPositiveButton("确定", null).show()
                    }
                    4 -> {

                        // The message says that holidays cannot be booked.
                        AlertDialog(this@VaccineDateSelectActivity).builder().setGone()
                            .setMsg("假期不可预约")
                            .setPositiveButton("确定", null).show()
                    }

                }
            }
        })
    }

    private fun getList() {
        val params = HttpParams()
        params.put("siteId", siteId)
        params.put("allocateTime", allocateTime)
        AsyncEasyHttp.create(this).post("reserve/query/calendar")
            .params(params)
            .execute(object : AsyncEasyHttp.EasyHttpCallBack {
                override fun success(result: String) {
                    loading_view.setStatue(BaseNetView.GONE)
                    // The TypeToken carries List<VaccineCalendar>, so Gson builds data as calendar
                    // entries instead of untyped maps.
                    val type = object : TypeToken<PageBaseModel<List<VaccineCalendar>>>() {

                    }.type
                    val model = Gson().fromJson<PageBaseModel<List<VaccineCalendar>>>(
                        result,
                        type
                    )
                    // An empty list shows NO_DATA rather than an empty grid. noDataSuccess uses
                    // ERROR_DATA, fail uses ERROR_NETWORK, and the reload listener re-runs getList.
                    if (model.data.isEmpty()) {
                        loading_view.setStatue(BaseNetView.NO_DATA)
                    } else {
                        // Only a non-empty list reaches the adapter, and by then the view is
                        // already set to GONE above.
                        adapter.initData(model.data)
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


    override fun setContentView(): Int = R.layout.activity_vaccine_date_select
}
