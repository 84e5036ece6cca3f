package com.calnofen.patient.ui.login

import android.view.View
import com.calnofen.patient.BaseModelActivity
import com.calnofen.patient.MyApplication
import com.calnofen.patient.R
import com.landetia.utils.ToastUtil
import com.tencent.mm.opensdk.modelmsg.SendAuth

/**
 * 登录：微信登录或手机号登录
 */
class WXLoginActivity : BaseModelActivity() {

    override fun setContentView(): Int {
        return R.layout.activity_wx_login
    }

    override fun initView() {
        super.initView()
        findViewById<View>(R.id.wx_login_btn).setOnClickListener(this)
        findViewById<View>(R.id.phone_login_txt).setOnClickListener(this)
    }

    override fun onMultiClick(v: View) {
        super.onMultiClick(v)
        when (v.id) {
            R.id.wx_login_btn -> wxLogin()
        }
    }

    /**
     * 微信授权登录，结果由微信回调 WXEntryActivity
     */
    private fun wxLogin() {
        val req = SendAuth.Req()
        req.scope = "snsapi_userinfo"
        req.state = "wx_login"
        if (!MyApplication.api.sendReq(req)) {
            ToastUtil.showShort("请先安装微信客户端")
        }
    }
}
