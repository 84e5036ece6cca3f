/*
 * Shows the user's vaccine reservation status and offers one action button that fits it.
 * checkStatus posts to the status endpoint when the screen opens and on every reload. It stores
 * the returned data in resultInfo and sets the button's visibility and label. A tap then opens the
 * screen for the stored status. When a screen started with request code 1 or 2 returns result 200,
 * this screen closes.
 */
package com.calnofen.patient.ui.find

import android.content.Intent
import android.os.Bundle
import android.view.View

import com.landetia.utils.JsonUtil
import com.calnofen.patient.BaseModelActivity
import com.calnofen.patient.R
import com.calnofen.patient.logic.network.AsyncEasyHttp
import com.calnofen.patient.model.VaccineStatus
import com.calnofen.patient.ui.mine.VaccineContactActivity
import com.calnofen.patient.widget.BaseNetView
import kotlinx.android.synthetic.main.activity_vaccine_book.*
import com.landetia.Constant

class VaccineBookActivity : BaseModelActivity() {

    /**
     * Data from the last status response; it is null when there is none, which also hides the
     * button and makes taps do nothing.
     */
    private var resultInfo: VaccineStatus.DataBean? = null

    override fun initData() {
        super.initData()

        loading_view.setReLoadDataListener(object :BaseNetView.ReLoadDataListener{
            override fun reLoadData() {
                checkStatus()
            }
        })
        checkStatus()

        // Registers the activity itself as the listener; the handling for btn_commit lives in
        // onMultiClick below.
        btn_commit.setOnClickListener(this)
    }

    private fun checkStatus() {
        val asyncHttpUtils = AsyncEasyHttp.create(this)
        val httpApiPath = "reserve/query/status"
        asyncHttpUtils.post(httpApiPath)
                .execute(object : AsyncEasyHttp.EasyHttpCallBack {
                    override fun success(result: String) {
                        loading_view.setStatue(BaseNetView.GONE)
                        val vaccineStatus = JsonUtil.toObject(result, VaccineStatus::class.java)
                        // A response that fails to parse or carries no data hides and disables the
                        // button and drops any status kept from an earlier check.
                        if (vaccineStatus == null || vaccineStatus.data == null) {
                            resultInfo = null
                            btn_commit.isClickable = false
                            btn_commit.visibility = View.GONE
                        } else {
                            resultInfo = vaccineStatus.data
                            btn_commit.isClickable = true
                            btn_commit.visibility = View.VISIBLE
                            // the button label follows the reservation status
                            when (vaccineStatus.data.status) {
                                // Statuses 0 to 4 each get their own label; any other value keeps
                                // the text from the layout or from a previous check.
                                0 -> {
                                    btn_commit.text = "立即预约"
                                }
                                1 -> {
                                    btn_commit.text = "查看预约结果"
                                }
                                2 -> {
                                    btn_commit.text = "立即预约接种时间"
                                }
                                3 -> {
                                    btn_commit.text = "查看接种二维码"
                                }
                                4 -> {
                                    btn_commit.text = "接种反馈"
                                }
                            }
                        }
                    }

                    override fun noDataSuccess(result: String) {
                        // An empty result counts as a data error here and leaves the button as it
                        // was.
                        loading_view.setStatue(BaseNetView.ERROR_DATA)
                    }


                    override fun fail(ex: Exception) {
                        loading_view.setStatue(BaseNetView.ERROR_NETWORK)
                    }

                    override fun loginCallBack() {}
                })
    }

    override fun onMultiClick(v: View) {
        super.onMultiClick(v)
        when (v.id) {
            R.id.btn_commit -> {
                // Taps before the first successful check, or after one that returned no data, are
                // ignored.
                resultInfo ?: return
                when (resultInfo!!.status) {
                    0 -> {
                        startActivityForResult(Intent(this, VaccineInfoInputActivity::class.java), 1)
                    }
                    1 -> {
                        // With status 1 and a number above 1 (for example 2), it goes to the
                        // waiting screen and closes this one; with a number of 1 or less, it opens
                        // the booking screen and keeps this one open.
                        if (resultInfo!!.number.toInt() > 1) {
                            val intent = Intent(this, VaccineWaitingActivity::class.java)
                            val extra = Bundle()
                            extra.putInt("value vaccine number", resultInfo!!.number)
                            intent.putExtras(extra)
                            startActivityForResult(intent, Constant.RequestCode.REQUEST_CODE_NEW)
                            finish()
                        } else {
                            startActivityForResult(Intent(this, VaccineBookingActivity::class.java), Constant.RequestCode.REQUEST_CODE_NEW)
                        }
                    }
                    2 -> {
                        val intent = Intent(this, VaccineTimeSelectActivity::class.java)
                        val bundle = Bundle()
                        // The time picker gets the reservation user id and the number; the QR code
                        // screen below only gets the id.
                        bundle.putString("key id", resultInfo!!.reserveUserId)
                        bundle.putInt("value vaccine number", resultInfo!!.number)
                        intent.putExtras(bundle)
                        // Request code 2, like 1 for the info form, is one of the two codes
                        // onActivityResult checks.
                        startActivityForResult(intent, 2)
                    }
                    3 -> {
                        val intent = Intent(this, VaccineCodeActivity::class.java)
                        val bundle = Bundle()
                        bundle.putString("key id", resultInfo!!.reserveUserId)
                        intent.putExtras(bundle)
                        startActivityForResult(intent, Constant.RequestCode.REQUEST_CODE_NEW)
                    }
                    4 -> {
                        startActivityForResult(Intent(this, VaccineContactActivity::class.java), Constant.RequestCode.REQUEST_CODE_NEW)
                    }
                }
            }
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // && binds tighter than ||, so the screen closes when request 1 or request 2 returns
        // result 200; a 200 from the info form closes it, while other codes or results leave it
        // open.
        if (1 == requestCode && 200==resultCode || 2==requestCode && 200 == resultCode) {
            finish()
        }
    }

    override fun setContentView() = R.layout.activity_vaccine_book
}
