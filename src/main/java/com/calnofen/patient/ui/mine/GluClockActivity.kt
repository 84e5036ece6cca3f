/*
 * Shows an on/off status from `gluPrompt/status` in a switch and lets the user change it.
 * `initView` shows the loading view and fetches the status, and a successful reply sets the switch
 * on when the data is 1. Tapping the switch toggles it first, and `submit` then posts the new
 * state as "1" or "0". When the update fails or returns no data, the switch is flipped back so it
 * again shows the state before the tap.
 */
package com.calnofen.patient.ui.mine

import android.view.View
import com.landetia.utils.JsonUtil
import com.landetia.utils.ToastUtil
import com.calnofen.patient.BaseModelActivity
import com.calnofen.patient.R
import com.calnofen.patient.logic.network.AsyncEasyHttp
import com.calnofen.patient.model.BaseModel
import com.calnofen.patient.model.GluClockState
import com.calnofen.patient.widget.BaseNetView
import com.calnofen.patient.widget.LoadingDialog
import com.kyleduo.switchbutton.SwitchButton
import com.zhouyou.http.model.HttpParams

class GluClockActivity : BaseModelActivity() {

    override fun setContentView(): Int {
        return R.layout.activity_glu_clock
    }

    override fun initView() {
        super.initView()
        findViewById<BaseNetView>(R.id.loading_view).setStatue(BaseNetView.LOADING)
        findViewById<BaseNetView>(R.id.loading_view)
            .setReLoadDataListener(object : BaseNetView.ReLoadDataListener {
                // Unlike the first load, a reload does not set LOADING before fetching.
                override fun reLoadData() {
                    getInfo()
                }
            })

        getInfo()

    }

    override fun initData() {
        super.initData()
        // The switch has already toggled itself when this click arrives, so `submit` sends the new
        // state rather than the old one.
        findViewById<SwitchButton>(R.id.open_default_btn).setOnClickListener(this)
    }

    override fun onMultiClick(v: View) {
        super.onMultiClick(v)
        when (v.id) {
            R.id.open_default_btn -> {
                submit()
            }
        }
    }

    private fun getInfo() {
        AsyncEasyHttp.create(this)
                .post("gluPrompt/status")
                .execute(object : AsyncEasyHttp.EasyHttpCallBack {
                    override fun success(data: String) {
                        findViewById<BaseNetView>(R.id.loading_view).setStatue(BaseNetView.GONE)
                        val result = JsonUtil.toObject(data, GluClockState::class.java)
                        // A reply that does not parse or is not marked successful hides the
                        // loading view but leaves the switch unchanged.
                        if (result != null && result.isSuccess) {
                            // A null `data` compares as false, so the switch shows off; only a
                            // value of exactly 1 turns it on.
                            findViewById<SwitchButton>(R.id.open_default_btn).isChecked = 1 == result.data?.toInt()
                        }
                    }

                    override fun noDataSuccess(result: String) {
                        findViewById<BaseNetView>(R.id.loading_view).setStatue(BaseNetView.ERROR_DATA)
                    }

                    override fun fail(e: Exception) {
                        findViewById<BaseNetView>(R.id.loading_view).setStatue(BaseNetView.ERROR_NETWORK)
                    }

                    override fun loginCallBack() {
                    }
                })
    }

    private fun submit() {
        val httpParams = HttpParams()
        // Reads the post-tap state, e.g. a switch tapped from off to on sends "1".
        if (findViewById<SwitchButton>(R.id.open_default_btn).isChecked) {
            httpParams.put("status", "1")
        } else {
            httpParams.put("status", "0")
        }
        AsyncEasyHttp.create(this)
                .loading(LoadingDialog(this))
                .params(httpParams)
                .post("gluPrompt/update")
                .execute(object : AsyncEasyHttp.EasyHttpCallBack {
                    override fun success(data: String) {
                        // The `!!` throws if the reply does not parse into `BaseModel`.
                        val result = JsonUtil.toObject(data, BaseModel::class.java)!!
                        ToastUtil.showShort(result.message)
                    }

                    override fun noDataSuccess(result: String) {
                        val baseModel = JsonUtil.toObject(result, BaseModel::class.java)!!
                        ToastUtil.showShort(baseModel.message)
                        // Undoes the tap so the switch matches the server state again, e.g. a
                        // failed on request turns it back off.
                        findViewById<SwitchButton>(R.id.open_default_btn).isChecked = !findViewById<SwitchButton>(R.id.open_default_btn).isChecked
                    }

                    override fun fail(e: Exception) {
                        ToastUtil.showShort("网络异常，请稍后重试")
                        // Same rollback as above, covering network errors.
                        findViewById<SwitchButton>(R.id.open_default_btn).isChecked = !findViewById<SwitchButton>(R.id.open_default_btn).isChecked
                    }

                    override fun loginCallBack() {
                    }
                })
    }
}
