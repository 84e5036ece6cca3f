/*
 * Starts login either with a WeChat authorization request or by opening the phone binding page.
 * The WeChat result does not come back to this screen directly. Instead, a broadcast on the login
 * action, received while the screen exists, picks the next page from the saved user status and
 * closes this one.
 */
package com.calnofen.patient.ui.login

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.view.View
import com.calnofen.patient.BaseModelActivity
import com.calnofen.patient.Constants
import com.calnofen.patient.MyApplication
import com.calnofen.patient.R
import com.calnofen.patient.ui.MainActivity
import com.calnofen.patient.util.PreferenceManager
import com.landetia.utils.ToastUtil
import com.tencent.mm.opensdk.modelmsg.SendAuth

/**
 * 登录：微信登录或手机号登录
 */
class WXLoginActivity : BaseModelActivity() {

    /**
     * 微信登录成功（WXEntryActivity 已保存登录）：资料已填写的进入首页，否则绑定手机号
     */
    private val wxLoginReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            // Only STATUS_AGREE goes to the home page; any other stored value, or none, goes to
            // phone binding first.
            if (Constants.UserStatus.STATUS_AGREE == PreferenceManager.getString(Constants.ACacheKey.USER_STATUS)) {
                startActivity<MainActivity>()
            } else {
                startActivity<BindPhoneActivity>()
            }
            finish()
        }
    }

    override fun setContentView(): Int {
        return R.layout.activity_wx_login
    }

    override fun initView() {
        super.initView()
        findViewById<View>(R.id.wx_login_btn).setOnClickListener(this)
        findViewById<View>(R.id.phone_login_txt).setOnClickListener(this)
        // Registered here and unregistered in onDestroy, so the receiver lives exactly as long as
        // the screen.
        registerReceiver(wxLoginReceiver, IntentFilter(Constants.REGISTER_ACTION.WX_LOGIN_ACTION))
    }

    override fun onDestroy() {
        unregisterReceiver(wxLoginReceiver)
        super.onDestroy()
    }

    override fun onMultiClick(v: View) {
        super.onMultiClick(v)
        when (v.id) {
            R.id.wx_login_btn -> wxLogin()
            // Phone login opens binding without finishing this screen, so going back returns here.
            R.id.phone_login_txt -> startActivity<BindPhoneActivity>()
        }
    }

    /**
     * 微信授权登录，结果由微信回调 WXEntryActivity
     */
    private fun wxLogin() {
        val req = SendAuth.Req()
        // scope and state travel with the authorization request. When sendReq returns false the
        // request was not handed on, and the toast asks for WeChat to be installed.
        req.scope = "snsapi_userinfo"
        req.state = "wx_login"
        if (!MyApplication.api.sendReq(req)) {
            ToastUtil.showShort("请先安装微信客户端")
        }
    }
}
