/*
 * Shows one vaccination appointment (its time, site name, address and a QR code image), fetched by
 * posting the reserveUserId from the launching intent to reserve/query/vaccination. initView puts
 * loading_view into LOADING and registers a reload listener that re-runs getInfo. It then reads
 * the id and either finishes the screen or sends the request. The callback moves loading_view to
 * GONE, ERROR_DATA or ERROR_NETWORK, and a reload repeats the same request with the stored id.
 * initData routes the close and help buttons to onMultiClick.
 */
package com.calnofen.patient.ui.find

import android.content.Intent
import android.text.TextUtils
import android.view.View
import com.landetia.utils.glide.GlideUtil
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.calnofen.patient.BaseModelActivity
import com.calnofen.patient.R
import com.calnofen.patient.logic.network.AsyncEasyHttp
import com.calnofen.patient.model.PageBaseModel
import com.calnofen.patient.model.VaccineInfo
import com.calnofen.patient.ui.mine.VaccineContactActivity
import com.calnofen.patient.widget.BaseNetView
import com.zhouyou.http.model.HttpParams
import kotlinx.android.synthetic.main.activity_vaccine_code.*
import com.landetia.Constant

class VaccineCodeActivity : BaseModelActivity() {

    /**
     * Set only from the intent in initView; getInfo and every reload send this same value.
     */
    private var reserveUserId: String? = null

    override fun initView() {
        super.initView()
        loading_view.setStatue(BaseNetView.LOADING)
        loading_view.setReLoadDataListener(object : BaseNetView.ReLoadDataListener {
            override fun reLoadData() {
                getInfo()
            }
        })

        // With no extras at all, no request is made and the view stays at its initial LOADING.
        intent.extras?.let {
            reserveUserId = it.getString("key id")
            // A null or empty id closes the screen, and return@let skips getInfo so no request
            // goes out without an id.
            if (reserveUserId == null || TextUtils.isEmpty(reserveUserId)) {
                finish()
                return@let
            }
            getInfo()
        }
    }

    override fun initData() {
        super.initData()
        close_btn.setOnClickListener(this)
        user_help.setOnClickListener(this)
    }


    override fun onMultiClick(v: View) {
        super.onMultiClick(v)
        when (v.id) {
            R.id.close_btn -> finish()
            R.id.user_help -> {//疫苗联系人
                // Opens the vaccine contact screen with Constant.RequestCode.REQUEST_CODE_NEW as
                // the request code.
                startActivityForResult(Intent(this, VaccineContactActivity::class.java), Constant.RequestCode.REQUEST_CODE_NEW)
            }
        }
    }

    private fun getInfo() {
        val params = HttpParams()
        params.put("reserveUserId", reserveUserId)

        AsyncEasyHttp.create(this).post("reserve/query/vaccination").params(params)
            .execute(object : AsyncEasyHttp.EasyHttpCallBack {
                override fun success(result: String) {
                    // GONE is set before parsing, so a response whose data is null keeps
                    // GONE with the fields left unfilled.
                    loading_view.setStatue(BaseNetView.GONE)
                    // The TypeToken keeps the VaccineInfo type argument that a plain class literal
                    // would lose to erasure, so Gson builds data as a VaccineInfo.
                    val type = object : TypeToken<PageBaseModel<VaccineInfo>>() {}.type
                    val model = Gson().fromJson<PageBaseModel<VaccineInfo>>(result, type)
                    if (model.data != null) {
                        val data = model.data
                        vaccine_time.text = data.reserveTime
                        vaccine_site_name.text = data.siteName
                        vaccine_site_address.text = data.address
                        GlideUtil.glideImg(qr_code, data.qrCodeUrl)
                    }
                }

                override fun noDataSuccess(result: String) {
                    // The failure paths only change loading_view; the text fields and QR image
                    // keep whatever they showed before.
                    loading_view.setStatue(BaseNetView.ERROR_DATA)
                }

                override fun fail(ex: Exception) {
                    loading_view.setStatue(BaseNetView.ERROR_NETWORK)

                }


                override fun loginCallBack() {

                }

            })
    }

    override fun setContentView(): Int = R.layout.activity_vaccine_code
}
