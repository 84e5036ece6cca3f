/*
 * Receives the WeChat SDK's callback after an authorization request, exchanges the returned code
 * at Api.PARAMS_WX_LOGIN, stores the login and broadcasts WX_LOGIN_ACTION for the screen waiting
 * on it. MyApplication.api.handleIntent hands each incoming intent to onReq or onResp on this
 * activity. Every path ends in finish, so the activity shows nothing of its own and closes once
 * the result is handled.
 */
package com.calnofen.patient.wxapi

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import com.calnofen.patient.Constants
import com.calnofen.patient.MyApplication
import com.calnofen.patient.logic.network.Api
import com.calnofen.patient.logic.network.AsyncEasyHttp
import com.calnofen.patient.model.BaseModel
import com.calnofen.patient.model.WxLoginModel
import com.calnofen.patient.util.UserHelper
import com.landetia.utils.JsonUtil
import com.landetia.utils.ToastUtil
import com.tencent.mm.opensdk.constants.ConstantsAPI
import com.tencent.mm.opensdk.modelbase.BaseReq
import com.tencent.mm.opensdk.modelbase.BaseResp
import com.tencent.mm.opensdk.modelmsg.SendAuth
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler
import com.zhouyou.http.model.HttpParams

/**
 * 微信登录结果回调：用微信返回的 code 登录，保存登录信息后通知登录页（WX_LOGIN_ACTION）继续
 */
class WXEntryActivity : Activity(), IWXAPIEventHandler {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        MyApplication.api.handleIntent(intent, this)
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        // setIntent makes the newest intent the one the activity reports, because an open instance
        // can receive another intent.
        setIntent(intent)
        MyApplication.api.handleIntent(intent, this)
    }

    override fun onReq(req: BaseReq) {
    }

    override fun onResp(resp: BaseResp) {
        // Only a successful authorization goes on; a denied or cancelled one, or any other
        // response type, closes the screen without a broadcast.
        if (resp.type == ConstantsAPI.COMMAND_SENDAUTH && resp.errCode == BaseResp.ErrCode.ERR_OK) {
            login((resp as SendAuth.Resp).code)
        } else {
            finish()
        }
    }

    private fun login(code: String) {
        val params = HttpParams()
        params.put("code", code)
        AsyncEasyHttp.create(this)
            .post(Api.PARAMS_WX_LOGIN)
            .params(params)
            .execute(object : AsyncEasyHttp.EasyHttpCallBack {
                override fun success(result: String) {
                    // The login is saved before the broadcast, so the receiver can read it at
                    // once.
                    UserHelper.saveLogin(JsonUtil.toObject(result, WxLoginModel::class.java).data)
                    sendBroadcast(Intent(Constants.REGISTER_ACTION.WX_LOGIN_ACTION))
                    finish()
                }

                override fun noDataSuccess(result: String) {
                    ToastUtil.showShort(JsonUtil.toObject(result, BaseModel::class.java).message)
                    finish()
                }

                override fun fail(ex: Exception) {
                    ToastUtil.showShort("网络异常，请稍后重试")
                    finish()
                }

                override fun loginCallBack() {
                }
            })
    }
}
