/*
 * Lets a user reserve the time slot for one vaccine dose and then moves on to the reservation code
 * screen. On start it reads the reserving user's id and the dose number from the intent extras,
 * and getInfo posts the id to reserve/query/vaccination to load the site and expiry details into
 * info. Tapping the time field opens VaccineDateSelectActivity with the site id and allocate time,
 * and the chosen time comes back through onActivityResult into reserveTime. submit sends info's
 * id, its site id and reserveTime to reserve/time. On success it opens VaccineCodeActivity,
 * returns result code 200 and finishes.
 */
package com.calnofen.patient.ui.find

import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.view.View

import com.landetia.utils.ToastUtil
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.calnofen.patient.BaseModelActivity
import com.calnofen.patient.R
import com.calnofen.patient.logic.network.AsyncEasyHttp
import com.calnofen.patient.model.PageBaseModel
import com.calnofen.patient.model.VaccineInfo
import com.calnofen.patient.ui.mine.VaccineContactActivity
import com.calnofen.patient.widget.BaseNetView
import com.calnofen.patient.widget.LoadingDialog
import com.zhouyou.http.model.HttpParams
import kotlinx.android.synthetic.main.activity_vaccine_time_select.*
import com.landetia.Constant

class VaccineTimeSelectActivity : BaseModelActivity() {
    /**
     * Taken from the "key id" extra; it is sent in the query and forwarded to the code screen
     * after a successful submit.
     */
    private var reserveUserId: String? = null
    /**
     * Holds the result of the last successful query, or null before loading and when the response
     * has no data; the time picker and submit both depend on it.
     */
    private var info: VaccineInfo? = null
    /**
     * Set only from the date screen's result, and submit refuses to post while it is empty.
     */
    private var reserveTime: String? = null

    /**
     * The default of 1 only survives when there are no extras at all, because getInt returns 0 for
     * a missing key.
     */
    private var number = 1

    override fun initView() {
        super.initView()
        loading_view.setStatue(BaseNetView.LOADING)
        // Retry from the error view re-runs the same query.
        loading_view.setReLoadDataListener(object : BaseNetView.ReLoadDataListener {
            override fun reLoadData() {
                getInfo()
            }
        })
        val extras = intent.extras
        if (null != extras) {
            reserveUserId = extras.getString("key id")
            if (reserveUserId == null || TextUtils.isEmpty(reserveUserId)) {
                finish()
            }
            number = extras.getInt("value vaccine number")
            title_txt.text = String.format(getString(R.string.vaccine_times_order), number)
            // The query starts only when extras exist; without them the loading view stays in its
            // loading state.
            getInfo()
        }
    }

    override fun initData() {
        super.initData()
        vaccine_time.setOnClickListener(this)
        submit_btn.setOnClickListener(this)
        user_help.setOnClickListener(this)
    }

    override fun onMultiClick(v: View) {
        super.onMultiClick(v)
        when (v.id) {
            R.id.user_help -> {
                startActivityForResult(Intent(this, VaccineContactActivity::class.java), Constant.RequestCode.REQUEST_CODE_NEW)
            }
            R.id.vaccine_time -> {
                // Taps are ignored until the query has filled info.
                if (info == null) {
                    return
                } else {
                    val bundle = Bundle()
                    bundle.putString("key site id", info?.siteId.toString())
                    bundle.putString("key reserve time", info?.allocateTime)
                    val intent = Intent(this, VaccineDateSelectActivity::class.java)
                    intent.putExtras(bundle)
                    // Request code 1 is the one that onActivityResult checks before it reads the
                    // chosen time.
                    startActivityForResult(intent, 1)
                }
            }
            R.id.submit_btn -> {
                submit()
            }
        }
    }

    /**
     * 查询信息
     */
    private fun getInfo() {
        // On success it hides the loading view, parses the body as PageBaseModel<VaccineInfo>,
        // stores the data and shows the expiry, site name and address. noDataSuccess and fail
        // switch the loading view to error states that offer a reload.
        val params = HttpParams()
        params.put("reserveUserId", reserveUserId)
        AsyncEasyHttp.create(this).post("reserve/query/vaccination").params(params).execute(object : AsyncEasyHttp.EasyHttpCallBack {
            override fun success(result: String) {
                loading_view.setStatue(BaseNetView.GONE)
                val typeToken = object : TypeToken<PageBaseModel<VaccineInfo>>() {}
                val data = Gson().fromJson<PageBaseModel<VaccineInfo>>(result, typeToken.type)
                if (data.data != null) {
                    info = data.data
                    expiration_time.text = "预约失效时间：" + data.data.invalidTime
                    vaccine_site_name.text = data.data.siteName
                    vaccine_site_address.text = data.data.address
                } else {
                    // When data is missing, info is cleared so that later taps treat it as not
                    // loaded; the text views keep their earlier content.
                    info = null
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

    override fun setContentView(): Int {
        return R.layout.activity_vaccine_time_select
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only result code 200 from the date screen (request code 1) updates the time; every other
        // result is ignored.
        when (resultCode) {
            200 -> {
                if (1 == requestCode) {
                    reserveTime = data?.getStringExtra("key reserve time").toString()
                    if (TextUtils.isEmpty(reserveTime)) {
                        // An empty returned time puts the placeholder label back.
                        vaccine_time.text = "选择日期"
                    } else {
                        vaccine_time.text = reserveTime;
                    }
                }
            }
        }
    }

    private fun submit() {
        if (info == null) {
            finish()
        }
        // A time must be chosen before anything is posted.
        if (TextUtils.isEmpty(reserveTime)) {
            ToastUtil.showShort("请选择接种时间")
            return
        }
        val params = HttpParams().apply {
            put("vaccinationId", info?.id.toString())
            put("siteId", info?.siteId.toString())
            put("reserveTime", reserveTime)
        }
        // A loading dialog is passed so it can be shown while the request is in flight.
        AsyncEasyHttp.create(this).loading(LoadingDialog(this)).post("reserve/time").params(params).execute(object : AsyncEasyHttp.EasyHttpCallBack {
            override fun success(result: String) {
                val bundle = Bundle()
                bundle.putString("key id", reserveUserId)
                val intent = Intent(this@VaccineTimeSelectActivity, VaccineCodeActivity::class.java).apply {
                    putExtras(bundle)
                }
                startActivityForResult(intent, Constant.RequestCode.REQUEST_CODE_NEW)
                ToastUtil.showShort("预约成功！")
                // Result code 200 tells the caller that the reservation succeeded before this
                // screen closes.
                setResult(200)
                finish()

            }

            override fun noDataSuccess(result: String) {
                // Failure paths only show a toast, so the screen stays open for another attempt.
                ToastUtil.showShort("信息提交失败，请稍后重试！")
            }

            override fun fail(ex: Exception) {
                ToastUtil.showShort("网络异常，请稍后重试！")
            }

            override fun loginCallBack() {

            }
        })
    }
}
