/*
 * Receives the WeChat SDK's callback after a payment, broadcasts WX_PAY_ACTION and closes.
 */
package com.calnofen.patient.wxapi

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import com.calnofen.patient.Constants
import com.calnofen.patient.MyApplication
import com.tencent.mm.opensdk.constants.ConstantsAPI
import com.tencent.mm.opensdk.modelbase.BaseReq
import com.tencent.mm.opensdk.modelbase.BaseResp
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler

/**
 * 微信支付结果回调：通知等待支付结果的页面去查询订单支付状态
 */
class WXPayEntryActivity : Activity(), IWXAPIEventHandler {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        MyApplication.api.handleIntent(intent, this)
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        // Keeps getIntent on the latest intent before handing it to the SDK.
        setIntent(intent)
        MyApplication.api.handleIntent(intent, this)
    }

    override fun onReq(req: BaseReq) {
    }

    override fun onResp(resp: BaseResp) {
        // The broadcast goes out for any result code, whether success, failure or cancel, so the
        // receiver has to query the order itself; other response types only close the screen.
        if (resp.type == ConstantsAPI.COMMAND_PAY_BY_WX) {
            sendBroadcast(Intent(Constants.REGISTER_ACTION.WX_PAY_ACTION))
        }
        finish()
    }
}
